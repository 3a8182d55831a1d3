package com.st.stm32cube.common.ecosystemintegration.core;

import java.util.Locale;

/**
 * The ARM CPU cores of the STM32 targets.
 */
public enum CpuCoreEnum {
	Cortex_A35("arm cortex-a35", "CA35", ArmArchitectureEnum.A, false), //$NON-NLS-1$ //$NON-NLS-2$
	Cortex_A7("arm cortex-a7", "CA7", ArmArchitectureEnum.A, false), //$NON-NLS-1$ //$NON-NLS-2$
	Cortex_M0("arm cortex-m0", "CM0", ArmArchitectureEnum.M, false), //$NON-NLS-1$ //$NON-NLS-2$
	Cortex_M0plus("arm cortex-m0+", "CM0PLUS", ArmArchitectureEnum.M, false), //$NON-NLS-1$ //$NON-NLS-2$
	Cortex_M3("arm cortex-m3", "CM3", ArmArchitectureEnum.M, false), //$NON-NLS-1$ //$NON-NLS-2$
	Cortex_M4("arm cortex-m4", "CM4", ArmArchitectureEnum.M, false), //$NON-NLS-1$ //$NON-NLS-2$
	Cortex_M7("arm cortex-m7", "CM7", ArmArchitectureEnum.M, false), //$NON-NLS-1$ //$NON-NLS-2$
	Cortex_M33("arm cortex-m33", "CM33", ArmArchitectureEnum.M, true), //$NON-NLS-1$ //$NON-NLS-2$
	Cortex_M55("arm cortex-m55", "CM55", ArmArchitectureEnum.M, true), //$NON-NLS-1$ //$NON-NLS-2$
	Cortex_M85("arm cortex-m85", "CM85", ArmArchitectureEnum.M, true); //$NON-NLS-1$ //$NON-NLS-2$

	/** Name of the core in the targets database. */
	private final String key;

	/** Short name, used as folder and project suffix. */
	private final String shortName;

	/** ARM architecture profile. */
	private final ArmArchitectureEnum armArchitecture;

	/** Whether the core implements the TrustZone security extension. */
	private final boolean isTrustZoneSupported;

	private CpuCoreEnum(String key, String shortName, ArmArchitectureEnum armArchitecture, boolean isTrustZoneSupported) {
		this.key = key;
		this.shortName = shortName;
		this.armArchitecture = armArchitecture;
		this.isTrustZoneSupported = isTrustZoneSupported;
	}

	/**
	 * Gets the core from its name in the targets database, e.g. "arm cortex-m4" (case insensitive).
	 *
	 * @param cpuCore the name of the core
	 * @return the core
	 * @throws IllegalArgumentException if the core is unknown
	 */
	public static CpuCoreEnum fromString(String cpuCore) throws IllegalArgumentException {
		if (cpuCore != null) {
			String _cpuCore = cpuCore.trim().toLowerCase(Locale.ENGLISH);
			for (CpuCoreEnum candidate : values()) {
				if (candidate.key.equals(_cpuCore)) {
					return candidate;
				}
			}
		}
		throw new IllegalArgumentException("Unknown CPU core: " + cpuCore); //$NON-NLS-1$
	}

	/**
	 * @return the short name of the core, e.g. "CM4"
	 */
	public String getShortName() {
		return this.shortName;
	}

	/**
	 * @return the ARM architecture profile of the core
	 */
	public ArmArchitectureEnum getArmArchitecture() {
		return this.armArchitecture;
	}

	/**
	 * @return true if the core implements TrustZone
	 */
	public boolean isTrustZoneSupported() {
		return this.isTrustZoneSupported;
	}
}
