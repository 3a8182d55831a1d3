package com.st.stm32cube.ide.mcu.resources.registry;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;

import org.eclipse.core.resources.IProject;

/**
 * ResourcesGenerator provider, contributed to the extension point
 * {@code com.st.stm32cube.ide.mcu.resources.resourcesgenerator}.
 */
public interface IMCUResourcesGeneratorProvider {

	/**
	 * @param project
	 *            the project
	 * @param board
	 *            the board (or the generic board of the MCU) of the project
	 * @param buildType
	 *            the build type of the project
	 * @return the provider's generator for the project, or null if the provider does not serve it
	 */
	IMxUResourcesGenerator getResourcesGenerator(IProject project, Board board, BuildSetupUtilities.BuildType buildType);
}
