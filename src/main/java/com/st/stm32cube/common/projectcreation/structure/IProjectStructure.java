package com.st.stm32cube.common.projectcreation.structure;

import java.util.Set;

/**
 * An advanced project structure: a root project whose application projects are the contexts of a structure of the
 * MCU (e.g. boot loader, application, external memory loader), each one in its own sub-folder.
 */
public interface IProjectStructure {

	/**
	 * @return the name of the MCU structure; null when it is not known (e.g. recovered from an existing project)
	 */
	String getName();

	/**
	 * @return the contexts the project is made of; empty for all the enabled contexts of the MCU structure
	 */
	Set<IProjectStructureEnum> getProjectStructureEnumSet();

	/**
	 * @return the natures the structure adds to the root project
	 */
	Iterable<String> getNatureSet();
}
