/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.core.settings.model.ICProjectDescription): only the members this project
 * uses.
 */
package org.eclipse.cdt.core.settings.model;

/**
 * Settings of a C/C++ project: its build configurations.
 */
public interface ICProjectDescription {

	ICConfigurationDescription[] getConfigurations();

	void setActiveConfiguration(ICConfigurationDescription configuration);
}
