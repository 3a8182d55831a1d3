package com.st.stm32cube.common.projectcreation.structure;

/**
 * A context of a project structure. Its text ({@link #toString()}) is the sub-folder and the project name suffix of
 * the context's project.
 */
public interface IProjectStructureEnum {

	/**
	 * Gets the sub-project description of a context
	 *
	 * @param projectStructureEnum the context, or null
	 * @return the sub-project description of the context; null for a null context
	 */
	static ProjectStructureNatureAbstract getSubProjectStructureFromEnum(IProjectStructureEnum projectStructureEnum) {
		if (projectStructureEnum == null) {
			return null;
		}
		return projectStructureEnum.getProjectStructureNature();
	}

	/**
	 * @return the sub-project description (name and natures) of the context
	 */
	ProjectStructureNatureAbstract getProjectStructureNature();

	/**
	 * @return true when the context is a TrustZone secure application
	 */
	boolean isSecure();

	/**
	 * @return the context this context refers to (the secure context of a non-secure application), or null
	 */
	IProjectStructureEnum getProjectStructureRef();
}
