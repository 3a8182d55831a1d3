/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.core.settings.model.ICConfigurationDescription): only the members this
 * project uses.
 */
package org.eclipse.cdt.core.settings.model;

import java.util.Map;

/**
 * Settings view of a build configuration.
 */
public interface ICConfigurationDescription {

	String getId();

	String getName();

	/** @param refs the referenced configurations: project name to configuration id */
	void setReferenceInfo(Map<String, String> refs);
}
