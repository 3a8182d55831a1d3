package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructureEnum;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureServices;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Structure;

import java.util.HashSet;
import java.util.Set;

/**
 * Generator of the default CPU core modes of a target, i.e. of the application projects a new project of the target is
 * made of:
 * <ul>
 * <li>with a project structure: one mode per enabled context of the structure;</li>
 * <li>a multi-core Cortex-A CPU: one symmetric (SMP) mode, which runs a rich OS;</li>
 * <li>any other core: one mode per core (AMP for a multi-core CPU), with a Secure and a NonSecure mode when the CPU
 * supports TrustZone and TrustZone is not disabled, a NonSecure mode otherwise.</li>
 * </ul>
 */
public class DefaultCpuCoreModesGenerator {

	/** The MCU of the target */
	private final Mcu mcu;

	/**
	 * Constructor
	 *
	 * @param target the target (MCU or board)
	 */
	DefaultCpuCoreModesGenerator(ITargetObject target) {
		this.mcu = target.getMcu();
	}

	/**
	 * Gets the default CPU core modes
	 *
	 * @param trustZoneDisabled true when the end user disabled TrustZone
	 * @param multiCpuDisabled true when the end user disabled the multi-CPU mode: the projects of all the CPUs then share
	 *        the root project, which does not change the modes
	 * @param projectStructure the project structure, or null
	 * @return the default CPU core modes
	 */
	public Set<CpuCoreMode> getDefaults(Boolean trustZoneDisabled, Boolean multiCpuDisabled,
			IProjectStructure projectStructure) {
		if (projectStructure != null) {
			return getStructureDefaults(projectStructure);
		}
		Set<CpuCoreMode> coreModeSet = new HashSet<>();
		for (Cpu cpu : mcu.getCpus()) {
			if (cpu.isMultiCore() && cpu.getCpuCore().getArmArchitecture().isAArchitecture()) {
				// One rich OS application for all the cores
				coreModeSet.add(new CpuCoreMode(cpu.getCores().iterator().next(), CpuCoreSecureModeEnum.NonSecure,
						CpuCoreSymmetryModeEnum.SMP, null, null));
				continue;
			}
			CpuCoreSymmetryModeEnum symmetryMode = cpu.isMultiCore() ? CpuCoreSymmetryModeEnum.AMP : null;
			for (Core core : cpu.getCores()) {
				if (cpu.isTrustZoneSupported() && !trustZoneDisabled.booleanValue()) {
					coreModeSet.add(new CpuCoreMode(core, CpuCoreSecureModeEnum.Secure, symmetryMode, null, null));
				}
				coreModeSet.add(new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure, symmetryMode, null, null));
			}
		}
		return coreModeSet;
	}

	/**
	 * Gets the modes of the contexts of a project structure: the enabled contexts of the MCU structure named by the
	 * project structure (or of the first MCU structure holding all its contexts), restricted to the contexts of the
	 * project structure when it lists some.
	 */
	private Set<CpuCoreMode> getStructureDefaults(IProjectStructure projectStructure) {
		Set<CpuCoreMode> coreModeSet = new HashSet<>();
		Structure structure = getStructure(projectStructure);
		if (structure == null || structure.getContexts() == null) {
			return coreModeSet;
		}
		for (Structure.Context context : structure.getContexts()) {
			IProjectStructureEnum structureMode = ProjectStructureServices.getProjectStructureEnumFromName(context.getValue());
			if (context.isDisabled() || structureMode == null) {
				continue;
			}
			if (!projectStructure.getProjectStructureEnumSet().isEmpty()
					&& !projectStructure.getProjectStructureEnumSet().contains(structureMode)) {
				continue;
			}
			Cpu cpu = mcu.getCpu(context.getCpu());
			if (cpu == null) {
				continue;
			}
			Core core = (context.getCore() == null) ? null : cpu.getCore(context.getCore());
			if (core == null) {
				core = cpu.getCores().iterator().next();
			}
			coreModeSet.add(new CpuCoreMode(core, structureMode));
		}
		return coreModeSet;
	}

	private Structure getStructure(IProjectStructure projectStructure) {
		if (mcu.getStructures() == null) {
			return null;
		}
		for (Structure structure : mcu.getStructures()) {
			if (projectStructure.getName() != null) {
				if (projectStructure.getName().equalsIgnoreCase(structure.getName())) {
					return structure;
				}
			} else if (structure.getContexts() != null) {
				Set<IProjectStructureEnum> structureModeSet = new HashSet<>();
				for (Structure.Context context : structure.getContexts()) {
					structureModeSet.add(ProjectStructureServices.getProjectStructureEnumFromName(context.getValue()));
				}
				if (structureModeSet.containsAll(projectStructure.getProjectStructureEnumSet())) {
					return structure;
				}
			}
		}
		return null;
	}
}
