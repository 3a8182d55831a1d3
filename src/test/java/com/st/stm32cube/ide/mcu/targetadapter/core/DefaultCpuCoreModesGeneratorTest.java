package com.st.stm32cube.ide.mcu.targetadapter.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Fpu;
import com.st.stm32cube.ide.mcu.productdb.core.FpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Serie;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Default CPU core modes of single-core, multi-CPU, TrustZone and MPU targets: the modes the project tree is made of,
 * and their lookup by modes built elsewhere (scratch file adapter, build inputs).
 */
public class DefaultCpuCoreModesGeneratorTest {

	/** Builds an MCU whose CPUs have the given cores (one array of core types per CPU, ids numbered in order) */
	private static Mcu mcu(String name, CpuCoreEnum[]... cpuCores) {
		// Answers "STM32" to every method. A method returning anything but a String would throw
		// ClassCastException.
		ITargetPart family = (ITargetPart) Proxy.newProxyInstance(ITargetPart.class.getClassLoader(),
				new Class<?>[] { ITargetPart.class }, (proxy, method, args) -> "STM32"); //$NON-NLS-1$
		Mcu mcu = new Mcu(name, new Serie("STM32", family)); //$NON-NLS-1$
		// Core ids run on across CPUs, so they do not repeat in the MCU: for MP157, the Cortex-A7
		// cores are 0 and 1 and the Cortex-M4 core is 2.
		int coreId = 0;
		for (int cpuId = 0; cpuId < cpuCores.length; cpuId++) {
			Cpu cpu = new Cpu(String.valueOf(cpuId));
			List<Core> cores = new ArrayList<>();
			for (CpuCoreEnum cpuCore : cpuCores[cpuId]) {
				cores.add(new Core(String.valueOf(coreId), String.valueOf(coreId), cpuCore, new Fpu(FpuCoreEnum.None)));
				coreId++;
			}
			// addCores links each core back to its CPU, which the lookups by CPU below use.
			cpu.addCores(cores);
			mcu.addCpus(cpu);
		}
		return mcu;
	}

	private static Set<CpuCoreMode> defaults(Mcu mcu, boolean trustZoneDisabled) {
		return DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(mcu).getDefaults(trustZoneDisabled,
				false, null);
	}

	/**
	 * The first core of the CPU.
	 */
	private static Core core(Mcu mcu, String cpuId) {
		return mcu.getCpu(cpuId).getCores().iterator().next();
	}

	@Test
	public void singleCoreGivesOneNonSecureMode() {
		Mcu mcu = mcu("STM32F407VGTx", new CpuCoreEnum[] { CpuCoreEnum.Cortex_M4 }); //$NON-NLS-1$
		Set<CpuCoreMode> modes = defaults(mcu, false);
		// Equal to the mode the scratch file adapter and the build inputs build for the core
		assertEquals(new HashSet<>(Arrays.asList(new CpuCoreMode(core(mcu, "0"), CpuCoreSecureModeEnum.NonSecure))), modes); //$NON-NLS-1$
		CpuCoreMode mode = modes.iterator().next();
		// A single core has no symmetry, external memory or project structure mode.
		assertNull(mode.getSymmetryMode());
		assertNull(mode.getExtMemMode());
		assertNull(mode.getProjectStructureMode());
	}

	@Test
	public void dualCpuGivesOneModePerCpu() {
		Mcu mcu = mcu("STM32H745ZITx", new CpuCoreEnum[] { CpuCoreEnum.Cortex_M7 }, //$NON-NLS-1$
				new CpuCoreEnum[] { CpuCoreEnum.Cortex_M4 });
		assertEquals(new HashSet<>(Arrays.asList(new CpuCoreMode(core(mcu, "0"), CpuCoreSecureModeEnum.NonSecure), //$NON-NLS-1$
				new CpuCoreMode(core(mcu, "1"), CpuCoreSecureModeEnum.NonSecure))), defaults(mcu, false)); //$NON-NLS-1$
	}

	@Test
	public void trustZoneGivesSecureAndNonSecureUnlessDisabled() {
		Mcu mcu = mcu("STM32L552ZETxQ", new CpuCoreEnum[] { CpuCoreEnum.Cortex_M33 }); //$NON-NLS-1$
		Core core = core(mcu, "0"); //$NON-NLS-1$
		Set<CpuCoreMode> modes = defaults(mcu, false);
		// Both modes are on the same core; only the secure mode tells them apart.
		assertEquals(new HashSet<>(Arrays.asList(new CpuCoreMode(core, CpuCoreSecureModeEnum.Secure),
				new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure))), modes);
		// The secure project of a non-secure one is found by copying its mode
		CpuCoreMode nonSecure = new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure);
		// Copying the non-secure mode with Secure must give a mode equal to the secure default.
		assertEquals(true, modes.contains(new CpuCoreMode(nonSecure, CpuCoreSecureModeEnum.Secure)));
		// With TrustZone disabled, only the non-secure mode is left.
		assertEquals(new HashSet<>(Arrays.asList(nonSecure)), defaults(mcu, true));
	}

	@Test
	public void multiCoreCortexAGivesOneSymmetricMode() {
		Mcu mcu = mcu("STM32MP157CACx", new CpuCoreEnum[] { CpuCoreEnum.Cortex_A7, CpuCoreEnum.Cortex_A7 }, //$NON-NLS-1$
				new CpuCoreEnum[] { CpuCoreEnum.Cortex_M4 });
		Set<CpuCoreMode> modes = defaults(mcu, false);
		// Two modes, not three: the two Cortex-A7 cores share one mode.
		assertEquals(2, modes.size());
		Cpu cortexA = mcu.getCpu("0"); //$NON-NLS-1$
		for (CpuCoreMode mode : modes) {
			if (mode.getCore().getCpu().equals(cortexA)) {
				// The rich OS project: the mode the scratch file adapter builds for the first core of the CPU
				assertEquals(CpuCoreSymmetryModeEnum.SMP, mode.getSymmetryMode());
				assertEquals(new CpuCoreMode(core(mcu, "0"), CpuCoreSecureModeEnum.NonSecure), mode); //$NON-NLS-1$
			} else {
				// The Cortex-M4 CPU has no symmetry mode.
				assertNull(mode.getSymmetryMode());
			}
		}
		// One project for the CPU, not one per core under a CPU project
		assertEquals(CpuCoreSymmetryModeEnum.SMP, CpuMode.getSymetry(cortexA, modes));
	}
}
