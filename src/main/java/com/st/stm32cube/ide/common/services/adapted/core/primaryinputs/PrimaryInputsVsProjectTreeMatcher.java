package com.st.stm32cube.ide.common.services.adapted.core.primaryinputs;

import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;

/**
 * Helper entry point for adapters: finds the project of the project tree
 * matching a configuration of the primary inputs.
 *
 */
public class PrimaryInputsVsProjectTreeMatcher {

	/**
	 * Search for correct project inside of the project tree for one of the
	 * configurations inputs. In device tree only mode, the rich OS application
	 * project is returned; otherwise the project matching the core mode of the
	 * configuration.
	 * 
	 * @param primaryInputsIdeAdapter the inputs give prescription on the adapted
	 *                                configuration
	 * @param configName              config targeted
	 * @param projectTree             the project tree to search into
	 * @return the project inside project tree for the config inputs
	 */
	@SuppressWarnings("static-method")
	public static IProject getProject(IPrimaryInputsIdeAdapter primaryInputsIdeAdapter, String configName,
			HierarchicalProjectTree projectTree) {

		// Device tree only: rich OS application project
		if (primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			return projectTree.getRichOSApplicationProject();
		}

		// get coreMode dedicated to the configuration
		CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(configName);

		// get project dedicated to this coreMode
		return projectTree.getProject(coreMode.getCore().getCpu(), coreMode);
	}
}
