/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.internal.core.ManagedProject): only the members this
 * project uses.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;

/**
 * The managed project of a project description: the configurations created on it are added to the description.
 */
public class ManagedProject implements IManagedProject {

	private final ManagedBuildInfo info;

	public ManagedProject(ICProjectDescription description) {
		// Other description types throw ClassCastException here, unlike CDT.
		this.info = (ManagedBuildInfo) description;
	}

	@Override
	public IConfiguration[] getConfigurations() {
		return info.getConfigurations();
	}

	ManagedBuildInfo getInfo() {
		return info;
	}
}
