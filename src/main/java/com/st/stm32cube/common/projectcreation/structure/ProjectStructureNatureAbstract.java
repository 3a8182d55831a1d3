package com.st.stm32cube.common.projectcreation.structure;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Description of the sub-project of a project structure context: its name and the natures it is given.
 */
public abstract class ProjectStructureNatureAbstract {

	/** Name of the context */
	private final String name;

	/** Nature identifying the sub-project of the context */
	private final String nature;

	/** Natures of the features enabled in the sub-project */
	private final Collection<String> enabledNatures;

	/**
	 * Constructor
	 *
	 * @param name name of the context
	 * @param nature nature identifying the sub-project of the context
	 * @param enabledNatures natures of the features enabled in the sub-project
	 */
	protected ProjectStructureNatureAbstract(String name, String nature, String... enabledNatures) {
		this.name = name;
		this.nature = nature;
		this.enabledNatures = Collections.unmodifiableCollection(Arrays.asList(enabledNatures));
	}

	/**
	 * @return the name of the context
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the nature identifying the sub-project of the context
	 */
	public String getNature() {
		return nature;
	}

	/**
	 * @return the natures of the features enabled in the sub-project (may be empty)
	 */
	public Collection<String> getEnabledNatures() {
		return enabledNatures;
	}
}
