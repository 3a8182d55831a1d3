/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.core.model.CoreModel): only the members this project uses.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Entry point to the C/C++ project descriptions.
 */
public class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();

	private final ICProjectDescriptionManager manager = new ICProjectDescriptionManager() {

		@Override
		public ICProjectDescription getProjectDescription(IProject project, boolean write) {
			return ManagedBuildInfo.get(project);
		}

		@Override
		public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) {
			return new ManagedBuildInfo(project);
		}

		@Override
		public void setProjectDescription(IProject project, ICProjectDescription description, boolean force,
				IProgressMonitor monitor) throws CoreException {
			ManagedBuildInfo.put(project, (ManagedBuildInfo) description);
		}
	};

	private CoreModel() {
	}

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return manager;
	}

	/** @return the description of the project, <code>null</code> when it has none */
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return manager.getProjectDescription(project, write);
	}

	/** Stores the description as the project's one and writes it in the project's .cproject file. */
	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		manager.setProjectDescription(project, description, false, null);
	}
}
