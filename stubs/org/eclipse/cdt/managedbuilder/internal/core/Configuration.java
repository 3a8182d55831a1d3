/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.internal.core.Configuration): only the members this project
 * uses. One object serves as the managed build configuration and as its settings description.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A build configuration: its tool chain (options), build properties, source entries, excluded paths and references.
 */
public class Configuration implements IConfiguration, ICConfigurationDescription {

	private static final Random RANDOM = new Random();

	private final String id;

	private final String name;

	private final ToolChain toolChain;

	private IProject project;

	/** Build properties by .cproject attribute name (prebuildStep, postbuildStep, artifactExtension...). */
	final Map<String, String> attributes = new LinkedHashMap<>();

	final List<String> sourceEntries = new ArrayList<>();

	final List<String> excludedPaths = new ArrayList<>();

	final Map<String, String> references = new LinkedHashMap<>();

	/**
	 * A configuration as defined by a tool chain (not part of a project).
	 */
	public Configuration(String id, String name, ToolChain toolChain) {
		this.id = id;
		this.name = name;
		this.toolChain = toolChain;
	}

	/**
	 * A new configuration of a project, copied from a base configuration, and added to the managed project
	 * (replacing a configuration of the same name).
	 */
	public Configuration(ManagedProject managedProject, Configuration base, String name) {
		int suffix = RANDOM.nextInt(Integer.MAX_VALUE);
		this.id = base.getId() + "." + suffix; //$NON-NLS-1$
		this.name = name;
		this.toolChain = new ToolChain(base.toolChain, base.toolChain.getId() + "." + suffix); //$NON-NLS-1$
		this.attributes.putAll(base.attributes);
		this.sourceEntries.addAll(base.sourceEntries);
		this.excludedPaths.addAll(base.excludedPaths);
		managedProject.getInfo().addConfiguration(this);
	}

	void setProject(IProject project) {
		this.project = project;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IResource getOwner() {
		// Null until setProject is called, even after the copying constructor; in CDT a project
		// configuration's owner is its project.
		return project;
	}

	@Override
	public IToolChain getToolChain() {
		return toolChain;
	}

	ToolChain getToolChainImpl() {
		return toolChain;
	}

	@Override
	public String getPrebuildStep() {
		return attributes.getOrDefault("prebuildStep", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setPrebuildStep(String step) {
		attributes.put("prebuildStep", step); //$NON-NLS-1$
	}

	@Override
	public String getPostbuildStep() {
		return attributes.getOrDefault("postbuildStep", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setPostbuildStep(String step) {
		attributes.put("postbuildStep", step); //$NON-NLS-1$
	}

	@Override
	public void setArtifactExtension(String extension) {
		attributes.put("artifactExtension", extension); //$NON-NLS-1$
	}

	@Override
	public String getBuildArtefactType() {
		return attributes.get("buildArtefactType"); //$NON-NLS-1$
	}

	@Override
	public void setBuildArtefactType(String type) {
		attributes.put("buildArtefactType", type); //$NON-NLS-1$
	}

	@Override
	public void setManagedBuildOn(boolean on) {
		attributes.put("managedBuildOn", Boolean.toString(on)); //$NON-NLS-1$
	}

	@Override
	public void setParallelBuildOn(boolean on) {
		attributes.put("parallelBuildOn", Boolean.toString(on)); //$NON-NLS-1$
	}

	@Override
	public void setAutoDiscoveryEnabled(boolean enabled) {
		attributes.put("autoDiscoveryEnabled", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	@Override
	public String[] getSourceEntries() {
		return sourceEntries.toArray(new String[0]);
	}

	@Override
	public void setSourceEntries(String[] entries) {
		sourceEntries.clear();
		sourceEntries.addAll(List.of(entries));
	}

	@Override
	public String[] getExcludedPaths() {
		return excludedPaths.toArray(new String[0]);
	}

	@Override
	public void setExcludedPaths(String[] paths) {
		excludedPaths.clear();
		excludedPaths.addAll(List.of(paths));
	}

	@Override
	public void setReferenceInfo(Map<String, String> refs) {
		references.clear();
		references.putAll(refs);
	}
}
