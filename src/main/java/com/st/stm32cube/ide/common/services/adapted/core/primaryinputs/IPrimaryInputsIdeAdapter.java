/*
 * Supplies the inputs an adapter hands to the IDE services: global values, plus per-configuration
 * values keyed by a configuration name string. The link script update process calls
 * isDeviceTreeOnly first, then getBoard or getMcu and the project settings to build the project
 * tree. After that it calls getCoreMode and the heap, stack, memory, boot and feature getters once
 * for each distinct configuration name.
 */
package com.st.stm32cube.ide.common.services.adapted.core.primaryinputs;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.ide.common.services.project.ProjectStructureEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Interface for the Adaptation layer in ORM For the Primary Inputs inside the
 * ORM ecosystem
 *
 */
public interface IPrimaryInputsIdeAdapter {


	/**
	 * Used with the workspace path to find the project tree, and reported in the error returned
	 * when that tree is not found.
	 */
	String getRootProjectName();

	String getRootProjectRepository();

	String getWorkspacePath();

	Set<String> getFilesToRemove(String primaryInputsConfig);

	Map<String, String> getSourceEntries(String primaryInputsConfig);

	Set<String> getSourceEntriesToRemove(String primaryInputsConfig);

	Set<String> getAIncludesToRemove(String primaryInputsConfig);

	Set<String> getCIncludesToRemove(String primaryInputsConfig);

	Set<String> getLinkedLibrariesToRemove(String primaryInputsConfig);

	Set<String> getConfigs();

	/* Inputs for the tool driver interface in ORM */

	Mcu getMcu();

	/**
	 * May return null; the link update then builds a Board from getMcu instead.
	 */
	Board getBoard();

	// Memory Getter for Link Script generation in ORM
	Set<Memory> getMemories(String primaryInputsConfig);

	Set<String> getADefinesToRemove(String primaryInputsConfig);

	Set<String> getCDefinesToRemove(String primaryInputsConfig);

	Collection<String> getADefines(String primaryInputsConfig);

	Collection<String> getCDefines(String primaryInputsConfig);

	Collection<String> getAIncludes(String primaryInputsConfig) throws CoreException;

	Collection<String> getCIncludes(String primaryInputsConfig) throws CoreException;

	/**
	 * The link update reads this with Integer.decode, so hex works: "0x400" becomes 1024. A null
	 * or empty string leaves the heap size unset.
	 */
	String getHeapSize(String primaryInputsConfig);

	/**
	 * Decoded the same way as the heap size; a null or empty string leaves the stack size unset.
	 */
	String getStackSize(String primaryInputsConfig);

	// Get the Stack Address, if any
	String getStackAddress(String primaryInputsConfig);

	Set<String> getExcludedFileSet(String primaryInputsConfig) throws CoreException;

	File getStartupFile(String primaryInputsConfig);

	Map<String, String> getLinkedFiles(String primaryInputsConfig);

	Collection<String> getLinkedLibraries(String primaryInputsConfig) throws CoreException;

	/**
	 * The default returns null, not an empty collection, so callers must check for null unless an
	 * implementation overrides it.
	 */
	default Collection<String> getLinkedLibrariesFromPaths(Collection<String> linkedPaths, String primaryInputsConfig) throws CoreException { return null; };

	Boolean getLinkerGroupUsage(String primaryInputsConfig) throws CoreException;

	@Deprecated
	Set<String> getLinkedSecureAdditionalObjects(String primaryInputsConfig, String filesAllocationInFlashVrom);

	/* Global inputs for the ORM ecosystem */

	ProjectLanguageEnum getProjectLanguage();

	/**
	 * When this is StaticLibrary, the link update returns success without touching any linker
	 * script.
	 */
	BuildSetupUtilities.BuildType getProjectBuildType();

	String getCmsisRepository();

	String getReferenceHalDriversRepository();

	/* Run RCP service inputs from API or from wizards */

	CpuCoreMode getCoreMode(String primaryInputsConfig);

	BuildOptimizationLevelEnum getOptimizationLevel(String primaryInputsConfig);

	boolean isDebugBuildConfigOptimizationForced(String primaryInputsConfig);

	ProjectStructureEnum getProjectStructure();

	/**
	 * The link update passes the negation of this value to the link script generator as its
	 * TrustZone flag.
	 */
	boolean isTargetTrustZoneDisabled();

	boolean isTargetMultiCpuDisabled();

	String getSecureLibrary(String primaryInputsConfig);

	boolean isUnderRootProjectMode();

	File getIocFile();

	File getInFlashLinkScriptFile(String primaryInputsConfig);

	File getInRamLinkScriptFile(String primaryInputsConfig);

	String getManifestVersion();

	// Generated device tree repository (a folder)
	File getCADeviceTreeRepository();

	// Generated Ext Mem Loader repository (a folder)
	File getExtMemLoaderDeviceTreeRepository();

	/**
	 * When true, the link update returns success at once, and the project matcher returns the rich
	 * OS application project without reading any core mode.
	 */
	boolean isDeviceTreeOnly();

	/* Build Config inputs: Thread Safe libs */
	ThreadSafeStrategyEnum getThreadSafeStrategy(String primaryInputsConfig);

	File getThreadSafeLockGlueSourceFile(String primaryInputsConfig);

	File getThreadSafeLockGlueHeaderFile(String primaryInputsConfig);

	File getThreadSafeEndUserLockGlueHeaderFile(String primaryInputsConfig);

	/**
	 * Read for each configuration and passed to the link script generator as its overwrite flag.
	 */
	boolean isLinkerScriptUpdateForced(String primaryInputsConfig);

	boolean isReInitLinkerScrip(String primaryInputsConfig);

	String getPostBuildCmd(String primaryInputsConfig);

	Map<String, String> getPreBuildCmd(String primaryInputsConfig);

	boolean isProjectExcluded(String projectName);

	String getCpuClock(String primaryInputsConfig);

	String getOutputFilesFormat(String primaryInputsConfig);

	boolean isRemoveIsrVector(String primaryInputsConfig);

	String getProjectType();

	boolean isAddOTA(String primaryInputsConfig);

	boolean isAddBootInfo(String primaryInputsConfig);

	/**
	 * The default ignores the given set, so getProjectsToCreate will not return it unless both
	 * methods are overridden.
	 */
	default void setProjectsToCreate(Set<IProject> projects) {
		// do nothing
	}

	@SuppressWarnings("static-method")
	default Set<IProject> getProjectsToCreate() {
		// Each call returns a new empty set, so changes made to the returned set are not kept.
		return new HashSet<>();
	}

	/**
	 * Passed unchanged into the inputs used to build the hierarchical project tree.
	 */
	IProjectStructure getProjectStructureObject();

	String getBootMode(String primaryInputsConfig);
	
    /**
     * The returned map is handed unchanged to the link inputs as the boot path symbol.
     */
    Map<String, String> getBootPathSymbol(String primaryInputsConfig);
    
	boolean isMmtEnabled(String primaryInputsConfig);

	boolean isOpenAMPEnabled(String primaryInputsConfig);

	String getMmtDefaultSuffixSection(String primaryInputsConfig);

    Collection<String> getLinkerAdditionalLibraries(String config);
}
