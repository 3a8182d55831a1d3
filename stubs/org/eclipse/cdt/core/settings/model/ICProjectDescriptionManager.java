/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager): only the members this
 * project uses.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Gives, creates and stores the project descriptions.
 */
public interface ICProjectDescriptionManager {

	/** @return the description of the project, <code>null</code> when it has none */
	ICProjectDescription getProjectDescription(IProject project, boolean write);

	/** @return a new description without configurations, stored by {@link #setProjectDescription} */
	ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException;

	/** Stores the description as the project's one and writes it in the project's .cproject file. */
	void setProjectDescription(IProject project, ICProjectDescription description, boolean force, IProgressMonitor monitor)
			throws CoreException;
}
