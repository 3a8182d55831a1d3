/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core.BuildException): only the members this project uses.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Checked exception raised when a build setting cannot be read or written.
 */
public class BuildException extends Exception {

	private static final long serialVersionUID = 1L;

	public BuildException(String message) {
		super(message);
	}
}
