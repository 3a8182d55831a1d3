package com.st.stm32cube.ide.mcu.targetadapter.core;

/**
 * The TrustZone security modes of a CPU core.
 */
public enum CpuCoreSecureModeEnum {
	NonSecure, Secure;

	/**
	 * Inverse of {@link #toString()}.
	 *
	 * @param secureMode the text of a mode
	 * @return the mode, or null if the text is empty or unknown
	 */
	public static CpuCoreSecureModeEnum fromString(String secureMode) {
		for (CpuCoreSecureModeEnum candidate : values()) {
			if (candidate.toString().equals(secureMode)) {
				return candidate;
			}
		}
		return null;
	}
}
