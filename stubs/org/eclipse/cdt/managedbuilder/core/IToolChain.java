/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core.IToolChain): only the members this project uses.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The tool chain of a build configuration; it holds the build options.
 */
public interface IToolChain {

	/** @return the tool chain id; the id of the tool chain definition it derives from is its prefix */
	String getId();

	/**
	 * @param optionId id of the option definition
	 * @return the option of this tool chain deriving from that definition (every definition of the tool chain has one)
	 */
	IOption getOptionBySuperClassId(String optionId);
}
