package com.st.stm32cube.common.projectcreation.registry;

/**
 * Provider of the natures an add-on gives to the new projects of some targets.
 *
 */
public interface IMCUProjectCreationNatureProvider {

	/**
	 * @param targetName name of the target (board name, or MCU name for a generic board)
	 * @return the natures to add to a new project of the target; null when the add-on does not handle the target
	 */
	String[] getProjectNature(String targetName);
}
