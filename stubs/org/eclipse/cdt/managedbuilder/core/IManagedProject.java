/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core.IManagedProject): only the members this project uses.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed build part of a project: its build configurations.
 */
public interface IManagedProject {

	IConfiguration[] getConfigurations();
}
