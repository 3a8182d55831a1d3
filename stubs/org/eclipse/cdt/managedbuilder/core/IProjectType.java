/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core.IProjectType): only the members this project uses.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A kind of managed project (executable, static library...) defined by a tool chain.
 */
public interface IProjectType {

	String getId();
}
