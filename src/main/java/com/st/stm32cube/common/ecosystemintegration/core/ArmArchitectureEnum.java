package com.st.stm32cube.common.ecosystemintegration.core;

/**
 * The ARM architecture profiles of the CPU cores.
 */
public enum ArmArchitectureEnum {
	/** Micro-controller profile (Cortex-M). */
	M,
	/** Application profile (Cortex-A). */
	A;

	/**
	 * @return true for the micro-controller profile (Cortex-M)
	 */
	public boolean isMArchitecture() {
		return this == M;
	}

	/**
	 * @return true for the application profile (Cortex-A)
	 */
	public boolean isAArchitecture() {
		return this == A;
	}
}
