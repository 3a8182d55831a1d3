/*
 * Parses the FPU kind named in a scratch file into no FPU, single precision or double precision.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import java.util.Locale;

public enum ScratchFpuCoreEnum {
	none, SP, DP;

	/**
	 * Matching ignores letter case, so "Sp" and "SP" both give SP. Null or any other text throws.
	 */
	public static ScratchFpuCoreEnum fromString(String fpuCoreStr) throws IllegalArgumentException {
		if (fpuCoreStr != null) {
			switch (fpuCoreStr.toLowerCase(Locale.ENGLISH)) {
			case "none":
				return ScratchFpuCoreEnum.none;
			case "sp":
				return ScratchFpuCoreEnum.SP;
			case "dp":
				return ScratchFpuCoreEnum.DP;
			default:
				break;
			}
		}
		throw new IllegalArgumentException("Unknown FPU core: " + fpuCoreStr);
	}
}
