/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.core.IConfiguration): only the members this project uses.
 * Source entries and excluded paths are kept as project-relative path strings.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/**
 * A build configuration of a managed project (e.g. Debug, Release).
 */
public interface IConfiguration {

	String getId();

	String getName();

	/** @return the project owning the configuration */
	IResource getOwner();

	IToolChain getToolChain();

	String getPrebuildStep();

	void setPrebuildStep(String step);

	String getPostbuildStep();

	void setPostbuildStep(String step);

	void setArtifactExtension(String extension);

	String getBuildArtefactType();

	void setBuildArtefactType(String type) throws BuildException;

	void setManagedBuildOn(boolean on) throws BuildException;

	void setParallelBuildOn(boolean on);

	void setAutoDiscoveryEnabled(boolean enabled);

	/** @return the source folders and files (project-relative paths) */
	String[] getSourceEntries();

	void setSourceEntries(String[] entries);

	/** @return the paths excluded from the build (project-relative paths) */
	String[] getExcludedPaths();

	void setExcludedPaths(String[] paths);
}
