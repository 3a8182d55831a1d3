/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo): only the members this project uses.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Managed build information of a project.
 */
public interface IManagedBuildInfo {

	/** @return the active build configuration */
	IConfiguration getDefaultConfiguration();

	IManagedProject getManagedProject();
}
