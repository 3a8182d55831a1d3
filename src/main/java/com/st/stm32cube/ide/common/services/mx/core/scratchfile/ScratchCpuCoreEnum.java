/*
 * Turns a CPU core name read from a scratch file into an IDE core constant. Each constant wraps
 * the matching CpuCoreEnum value, and toCpuCoreEnum hands that value back to callers.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

import java.util.Locale;

public enum ScratchCpuCoreEnum {

	/**
	 * The trailing numbers follow declaration order, so they equal ordinal(); inserting or
	 * reordering constants shifts them.
	 */
	Cortex_A35(CpuCoreEnum.Cortex_A35),		  /*0*/
	Cortex_A7(CpuCoreEnum.Cortex_A7),		  /*1*/
	Cortex_M0(CpuCoreEnum.Cortex_M0),	      /*2*/
	Cortex_M0plus(CpuCoreEnum.Cortex_M0plus), /*3*/
	Cortex_M3(CpuCoreEnum.Cortex_M3),		  /*4*/
	Cortex_M4(CpuCoreEnum.Cortex_M4),		  /*5*/
	Cortex_M7(CpuCoreEnum.Cortex_M7),		  /*6*/
	Cortex_M33(CpuCoreEnum.Cortex_M33),		  /*7*/
	Cortex_M55(CpuCoreEnum.Cortex_M55),		  /*8*/
	Cortex_M85(CpuCoreEnum.Cortex_M85),		  /*9*/
	;

	private CpuCoreEnum cpuCore;

	private ScratchCpuCoreEnum(CpuCoreEnum cpuCore) {
		this.cpuCore = cpuCore;
	}

	/**
	 * Accepts only full names that start with "arm ", in any letter case. For example, "ARM
	 * Cortex-M0+" becomes Cortex_M0plus, but "Cortex-M4" without the prefix is rejected. Null or
	 * any unlisted name falls through to the IllegalArgumentException.
	 */
	public static ScratchCpuCoreEnum fromString(String cpuCoreStr) throws IllegalArgumentException {

		if (cpuCoreStr != null) {
			// Lowercasing with Locale.ENGLISH keeps the comparison independent of the default
			// locale, whose casing rules could otherwise change letters such as "I".
			switch (cpuCoreStr.toLowerCase(Locale.ENGLISH)) {
			case "arm cortex-m0":
				return ScratchCpuCoreEnum.Cortex_M0;
			case "arm cortex-m0+":
				return ScratchCpuCoreEnum.Cortex_M0plus;
			case "arm cortex-m3":
				return ScratchCpuCoreEnum.Cortex_M3;
			case "arm cortex-m4":
				return ScratchCpuCoreEnum.Cortex_M4;
			case "arm cortex-m7":
				return ScratchCpuCoreEnum.Cortex_M7;
			case "arm cortex-m33":
				return ScratchCpuCoreEnum.Cortex_M33;
			case "arm cortex-m55":
				return ScratchCpuCoreEnum.Cortex_M55;
			case "arm cortex-m85":
				return ScratchCpuCoreEnum.Cortex_M85;
			case "arm cortex-a35":
				return ScratchCpuCoreEnum.Cortex_A35;
			case "arm cortex-a7":
				return ScratchCpuCoreEnum.Cortex_A7;
			default:
				break;
			}
		}
		throw new IllegalArgumentException("Unknown CPU core: " + cpuCoreStr);
	}

	public CpuCoreEnum toCpuCoreEnum() {
		return this.cpuCore;
	}
}
