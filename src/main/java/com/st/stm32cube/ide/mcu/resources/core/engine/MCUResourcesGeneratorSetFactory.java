package com.st.stm32cube.ide.mcu.resources.core.engine;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.registry.IMCUResourcesGeneratorProvider;
import com.st.stm32cube.ide.mcu.resources.registry.MCUResourcesRegistry;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Creates the resources generators of a project: one from each registered provider that serves the project.
 */
public class MCUResourcesGeneratorSetFactory {

	private MCUResourcesGeneratorSetFactory() {
	}

	/**
	 * @param project
	 *            the project
	 * @param board
	 *            the board (or the generic board of the MCU) of the project
	 * @param buildType
	 *            the build type of the project
	 * @return every non-null generator of the registered providers (empty if none serves the project)
	 */
	public static Set<IMxUResourcesGenerator> createResourcesGeneratorSet(IProject project, Board board,
			BuildSetupUtilities.BuildType buildType) {
		Set<IMxUResourcesGenerator> resourcesGeneratorSet = new HashSet<>();
		for (IMCUResourcesGeneratorProvider resourcesProvider : MCUResourcesRegistry.getInstance()
				.getResourcesGeneratorProviderSet()) {
			IMxUResourcesGenerator resourcesGenerator = resourcesProvider.getResourcesGenerator(project, board, buildType);
			if (resourcesGenerator != null) {
				resourcesGeneratorSet.add(resourcesGenerator);
			}
		}
		return resourcesGeneratorSet;
	}
}
