package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

/**
 * <h3>Description:</h3>
 * The TrustZone enumeration used to differentiate different "enable and disable" states.
 */
public enum ScratchTargetAdapterEnum {
  /** TrustZone enabled. */
  TZ_ENABLED("1"),

  /** TrustZone disabled. */
  TZ_DISABLED("0");



  /**
   * <h3>Description:</h3>
   * Method to get the TrustZone enumerator from the given key.
   * @param key The key to convert into the enum.
   * @return The correspondent enum.
   * @throws IllegalArgumentException If the key doesn't match a value.
   */
  public static ScratchTargetAdapterEnum fromKey(String key) throws IllegalArgumentException {
    for (ScratchTargetAdapterEnum scratchTargetAdapter : ScratchTargetAdapterEnum.values()) {
      if (scratchTargetAdapter.key.equals(key)) {
        return scratchTargetAdapter;
      }
    }
    throw new IllegalArgumentException("Unknown STM32CubeMX scratch file cpu mode key: " + key);
  }

  ScratchTargetAdapterEnum(String key) {
    this.key = key;
  }

  public String getKey() {
    return this.key;
  }

  /** Target adapter key. */
  private String key;
}
