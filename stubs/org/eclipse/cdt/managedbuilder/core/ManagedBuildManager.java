/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core.ManagedBuildManager): only the members this project
 * uses.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Access to the managed build information of the projects and to the tool chain definitions.
 */
public class ManagedBuildManager {

	private ManagedBuildManager() {
	}

	/**
	 * @return the managed build information of the resource's project, <code>null</code> when the project has no
	 *         build configurations (no .cproject file)
	 */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		return ManagedBuildInfo.get(resource.getProject());
	}

	/**
	 * @return the tool chain definition of that id
	 */
	public static IToolChain getExtensionToolChain(String id) {
		return new ToolChain(id);
	}

	/**
	 * @return the project type definition of that id
	 */
	public static IProjectType getProjectType(String id) {
		return () -> id;
	}

	/**
	 * @return the configurations the tool chain defines for the project type: "Debug" (id
	 *         <code>&lt;project type id&gt;.debug</code>) and "Release" (<code>&lt;project type id&gt;.release</code>),
	 *         with tool chains <code>&lt;tool chain id&gt;.debug/.release</code>
	 */
	public static IConfiguration[] getExtensionConfigurations(IToolChain toolChain, IProjectType projectType) {
		return new IConfiguration[] {
				new Configuration(projectType.getId() + ".debug", "Debug", new ToolChain(toolChain.getId() + ".debug")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new Configuration(projectType.getId() + ".release", "Release", new ToolChain(toolChain.getId() + ".release")) }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Writes the build information of the project to its .cproject file.
	 *
	 * @return <code>false</code> when the project has no build information or the file cannot be written
	 */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		ManagedBuildInfo info = ManagedBuildInfo.get(project);
		if (info == null) {
			return false;
		}
		try {
			info.save();
		} catch (CoreException e) {
			return false;
		}
		return true;
	}
}
