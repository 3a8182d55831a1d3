package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;

import java.util.HashSet;
import java.util.Set;

/**
 * Modes of a CPU, derived from the modes of its cores.
 */
public class CpuMode {

	private CpuMode() {
		// Static helpers only
	}

	/**
	 * Gets the symmetry mode of a CPU within a set of core modes: when the modes use several cores of the CPU, each core
	 * runs its own application (AMP); otherwise one application runs on the CPU (SMP).
	 *
	 * @param cpu the CPU
	 * @param coreModes the core modes of the target
	 * @return the symmetry mode of the CPU
	 */
	public static CpuCoreSymmetryModeEnum getSymetry(Cpu cpu, Set<CpuCoreMode> coreModes) {
		Set<Core> usedCoreSet = new HashSet<>();
		for (CpuCoreMode coreMode : coreModes) {
			if (cpu.equals(coreMode.getCore().getCpu())) {
				usedCoreSet.add(coreMode.getCore());
			}
		}
		if (usedCoreSet.size() > 1) {
			return CpuCoreSymmetryModeEnum.AMP;
		}
		return CpuCoreSymmetryModeEnum.SMP;
	}
}
