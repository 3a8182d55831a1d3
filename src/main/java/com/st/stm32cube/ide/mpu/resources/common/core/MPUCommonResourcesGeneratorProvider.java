/*
 * Chooses a resources generator for a project by its natures: when the project has either of two
 * MPU natures and lacks the non-managed makefile nature, a new MPUCommonResourcesGenerator is
 * built from the project, build type and board; otherwise null is returned.
 */
package com.st.stm32cube.ide.mpu.resources.common.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.registry.IMCUResourcesGeneratorProvider;
import com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature;
import com.st.stm32cube.ide.mpu.resources.common.MPUResourcesPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 *
 * Only MPU nature
 *
 */
public class MPUCommonResourcesGeneratorProvider implements IMCUResourcesGeneratorProvider{

	/**
	 * MPU
	 */
	@Override
	public IMxUResourcesGenerator getResourcesGenerator(IProject project, Board board, BuildSetupUtilities.BuildType buildType) {
		// The nature lookups can throw CoreException, so all checks share one handler.
		try {		
			// Compatible nature with this generator
			if (( ProjectUtilities.hasProjectNature(project, MPUEmbeddedMCUProjectNature.NATURE_ID)) || (ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mpu.MPUProjectNature"))) { //$NON-NLS-1$
				// Incompatible nature with this generator
				if (!ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUNonManagedMakefileProjectNature")) { //$NON-NLS-1$
					// Compatible MPU
					return new MPUCommonResourcesGenerator(project, buildType, board);
				}
			}
			
		} catch (CoreException e) {
			// A failed lookup is logged and then falls through to the null result, as for a nature
			// mismatch.
			MCULoggerPlugin.logException(MPUResourcesPlugin.getUniqueIdentifier(), e);
		}


		// Reached on a nature mismatch or a lookup failure, so callers get null in both cases and
		// cannot tell them apart.
		return null;
	}
	


}
