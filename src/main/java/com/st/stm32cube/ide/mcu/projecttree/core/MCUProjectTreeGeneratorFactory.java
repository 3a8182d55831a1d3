package com.st.stm32cube.ide.mcu.projecttree.core;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import org.eclipse.core.resources.IProject;

/**
 * Creates the project tree generator of a project.
 */
public class MCUProjectTreeGeneratorFactory {

	private MCUProjectTreeGeneratorFactory() {
	}

	/**
	 * @param project
	 *            the project
	 * @param target
	 *            the board or MCU of the project
	 * @return the project tree generator of the project
	 */
	public static MCUProjectTreeGenerator createProjectTreeGenerator(IProject project, ITargetObject target) {
		return new MCUProjectTreeGenerator(project);
	}
}
