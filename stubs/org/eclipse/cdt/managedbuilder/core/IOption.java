/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core.IOption): only the members this project uses.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build option of a tool chain, identified by the id of the option it derives from (its super class id).
 * Its value is a string or a list of strings.
 */
public interface IOption {

	/** @return the string value, <code>null</code> when not set */
	String getStringValue() throws BuildException;

	/** @return the list value, empty when not set */
	String[] getStringListValue() throws BuildException;

	/** @return the boolean value, <code>false</code> when not set */
	boolean getBooleanValue() throws BuildException;

	void setValue(String value) throws BuildException;

	void setValue(String[] value) throws BuildException;

	void setValue(boolean value) throws BuildException;
}
