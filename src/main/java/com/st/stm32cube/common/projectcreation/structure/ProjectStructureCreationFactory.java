package com.st.stm32cube.common.projectcreation.structure;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Factory of project structures.
 */
public class ProjectStructureCreationFactory {

	private ProjectStructureCreationFactory() {
		// Static factory only
	}

	/**
	 * Recovers the project structure of an existing root project from the natures of the workspace projects located
	 * under it
	 *
	 * @param rootProject the root project
	 * @return the project structure; null when no project under the root one is a project structure context
	 */
	public static IProjectStructure createProjectStructureFromIProject(IProject rootProject) {
		if (rootProject == null || rootProject.getLocation() == null) {
			return null;
		}
		IPath rootLocation = rootProject.getLocation();
		Set<IProjectStructureEnum> projectStructureEnumSet = new HashSet<>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (!project.isOpen() || project.equals(rootProject) || project.getLocation() == null
					|| !rootLocation.isPrefixOf(project.getLocation())) {
				continue;
			}
			for (ProjectStructureContextEnum context : ProjectStructureContextEnum.values()) {
				try {
					if (project.hasNature(context.getProjectStructureNature().getNature())) {
						projectStructureEnumSet.add(context);
					}
				} catch (CoreException e) {
					// Not accessible: not part of the structure
				}
			}
		}
		if (projectStructureEnumSet.isEmpty()) {
			return null;
		}
		return new ProjectStructure(null, projectStructureEnumSet);
	}
}
