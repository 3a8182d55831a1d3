package com.st.stm32cube.common.projectcreation.structure;

/**
 * Services on the project structure contexts.
 */
public class ProjectStructureServices {

	private ProjectStructureServices() {
		// Static helpers only
	}

	/**
	 * Gets a context from its name (case insensitive)
	 *
	 * @param context the name of the context, e.g. "Appli"
	 * @return the context; null when the name is null or unknown
	 */
	public static IProjectStructureEnum getProjectStructureEnumFromName(String context) {
		for (ProjectStructureContextEnum candidate : ProjectStructureContextEnum.values()) {
			if (candidate.toString().equalsIgnoreCase(context)) {
				return candidate;
			}
		}
		return null;
	}
}
