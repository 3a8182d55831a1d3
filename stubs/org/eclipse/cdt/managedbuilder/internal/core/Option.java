/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.internal.core.Option): only the members this project uses.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * A build option value: a string (booleans are kept as "true"/"false") or a list of strings.
 */
public class Option implements IOption {

	private final String superClassId;

	/** String, String[] or <code>null</code> when not set. */
	private Object value;

	public Option(String superClassId) {
		this.superClassId = superClassId;
	}

	/** @return the id of the option definition this option derives from */
	public String getSuperClassId() {
		return superClassId;
	}

	/** @return the raw value: a String, a String[] or <code>null</code> */
	public Object getValue() {
		return value;
	}

	@Override
	public String getStringValue() throws BuildException {
		if (value instanceof String[]) {
			throw new BuildException("Option " + superClassId + " is a list option"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (String) value;
	}

	@Override
	public String[] getStringListValue() throws BuildException {
		if (value instanceof String) {
			throw new BuildException("Option " + superClassId + " is not a list option"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value == null ? new String[0] : ((String[]) value).clone();
	}

	@Override
	public boolean getBooleanValue() throws BuildException {
		return Boolean.parseBoolean(getStringValue());
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void setValue(String[] value) {
		this.value = value.clone();
	}

	@Override
	public void setValue(boolean value) {
		this.value = Boolean.toString(value);
	}
}
