package com.st.stm32cube.common.projectcreation.structure;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A project structure made of contexts of an MCU structure.
 */
public class ProjectStructure implements IProjectStructure {

	/** Name of the MCU structure, or null */
	private final String name;

	/** Contexts of the project; empty for all the enabled contexts */
	private final Set<IProjectStructureEnum> projectStructureEnumSet;

	/**
	 * Constructor
	 *
	 * @param name name of the MCU structure, or null when not known
	 * @param projectStructureEnums contexts of the project; empty for all the enabled contexts of the MCU structure
	 */
	public ProjectStructure(String name, Collection<IProjectStructureEnum> projectStructureEnums) {
		this.name = name;
		this.projectStructureEnumSet = new HashSet<>(projectStructureEnums);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Set<IProjectStructureEnum> getProjectStructureEnumSet() {
		return projectStructureEnumSet;
	}

	/**
	 * The structure is recorded by the natures of the sub-projects: the root project gets none.
	 */
	@Override
	public Iterable<String> getNatureSet() {
		return Collections.emptySet();
	}
}
