package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import java.util.Locale;

/**
 * <h3>Description:</h3>
 * Enum type for the CubeScratchFile workspace type.
 */
public enum ScratchWorkspaceTypeEnum {
  /** Type for a single project workspace type. */
  SINGLE_PROJECT,

  /** Type for a multi project workspace type. */
  MULTI_PROJECT;

  /**
   * <h3>Description:</h3>
   * Method to get the workspace enumerator from the given key.
   * @param workspace The key to convert into the enum.
   * @return The correspondent enum.
   * @throws IllegalArgumentException If the key doesn't match a value.
   */
  public static ScratchWorkspaceTypeEnum fromKey(String workspace) throws IllegalArgumentException {
    if (workspace != null) {
      switch (workspace.toLowerCase(Locale.ENGLISH)) {
      case "single-project":
        return ScratchWorkspaceTypeEnum.SINGLE_PROJECT;
      case "multi-project":
        return ScratchWorkspaceTypeEnum.MULTI_PROJECT;
      default:
        break;
      }
    }

    throw new IllegalArgumentException("Unknown workspace type: " + workspace);
  }

  @Override
  public String toString() {
    switch (this) {
    case SINGLE_PROJECT:
      return "Single-project";
    case MULTI_PROJECT:
      return "Multi-project";
    default:
      return super.toString();
    }
  }
}
