/*
 * Picks the common MCU resources generator for a project only when it has the single- or multi-CPU
 * MCU nature, lacks the non-managed makefile nature, and its board has no A-architecture core;
 * otherwise it returns null.
 */
package com.st.stm32cube.ide.mcu.resources.common.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.resources.common.MCUResourcesPlugin;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.registry.IMCUResourcesGeneratorProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** Basic MCU {@link IMCUResourcesGeneratorProvider} */
public class MCUCommonResourcesGeneratorProvider implements IMCUResourcesGeneratorProvider {

	@Override
	public IMxUResourcesGenerator getResourcesGenerator(IProject project, Board board, BuildSetupUtilities.BuildType buildType) {

		try {
			if ((ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUSingleCpuProjectNature")) || //$NON-NLS-1$
			    (ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUMultiCpuProjectNature"))) { //$NON-NLS-1$
				// Non-managed makefile projects are excluded even when an MCU nature is present.
				if (ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUNonManagedMakefileProjectNature")) { //$NON-NLS-1$
					return null;
				}
				// We return that provider only if no CPU nor CPU Core is A architecture
				for (Cpu cpu : board.getCpus()) {
				  // One A-architecture core anywhere rejects the whole board, while a board with
				  // no CPUs passes.
				  if (cpu.getCpuCore().getArmArchitecture().isAArchitecture()) {
				    return null;
				  }
				}
				return new MCUCommonResourcesGenerator(project, buildType, board);
			}
		} catch (CoreException e) {
			// Errors are logged, not thrown, so callers get the same null as for an unsupported
			// project.
			MCULoggerPlugin.logException(MCUResourcesPlugin.getUniqueIdentifier(), e);
		}
		return null;
	}

}
