package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.BootPathSymbol;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileParserIdeAdapter;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Interface to .cubescratch file parser.
 */
public interface ICubeScratchFileParser {

    // project inputs
    public String getRootProjectName();

    /**
     * Project-wide value: it takes no configuration, so one answer covers all configurations.
     */
    public String getWorkspacePath();

    public String getWorkspaceType();

    /**
     * Keyed by project name rather than by configuration, so the value is shared by every
     * configuration of that project.
     */
    public String getProjectNature(String projectName);

    public String getLocalCmsisRepository();

    public String getReferenceHalDriversRepository();

    // configs inputs
    public String getToolChain();

    public String getToolVersion();

    public String getFileVersion();

    /**
     * Methods taking a CubeScratchFileConfig answer for that one configuration only; the same
     * getter can return different values for different configurations.
     */
    public Set<String> getFilesToRemove(CubeScratchFileConfig config);

    public Map<String, String> getSourceEntries(CubeScratchFileConfig config);

    public Set<String> getSourceEntriesToRemove(CubeScratchFileConfig config);

    public Set<String> getAIncludesToRemove(CubeScratchFileConfig config);

    public Set<String> getCIncludesToRemove(CubeScratchFileConfig config);

    public Set<String> getProjects();

    /**
     * Returned as a Set, so configurations come back without duplicates and in no order guaranteed
     * by the type.
     */
    public Set<CubeScratchFileConfig> getConfigs();

    public String getDevice(CubeScratchFileConfig config);

    public Set<ScratchMemory> getMemories(CubeScratchFileConfig config);

    /**
     * Boxed Boolean: auto-unboxing a null result throws NullPointerException, so test for null
     * before using it in a condition. The same holds for isAddOTA, isAddBootInfo, isMmtEnabled and
     * isOpenAMPEnabled.
     */
    public Boolean isRemoveIsrVector(CubeScratchFileConfig config);

    public Boolean isAddOTA(CubeScratchFileConfig config);

    public Boolean isAddBootInfo(CubeScratchFileConfig config);

    public String getCpuCore(CubeScratchFileConfig config);

    public String getFpu(CubeScratchFileConfig config);

    public String getBoard(CubeScratchFileConfig config);

    public String getDebugProbe(CubeScratchFileConfig config);

    public String getOptimization(CubeScratchFileConfig config);

    /**
     * Primitive boolean, unlike the boxed flags around it, so it can never be null.
     */
    public boolean isDebugBuildConfigOptimizationForced(CubeScratchFileConfig config);

    public String getIcFloc(CubeScratchFileConfig config);

    public String getUsedFreeRTOS(CubeScratchFileConfig config);

    public Set<String> getADefinesToRemove(CubeScratchFileConfig config);

    public Set<String> getCDefinesToRemove(CubeScratchFileConfig config);

    /**
     * Defines and includes are returned as Collection, not Set, so the type does not rule out
     * duplicates; the matching "ToRemove" getters return Set.
     */
    public Collection<String> getADefines(CubeScratchFileConfig config);

    public Set<String> getLinkedLibrariesToRemove(CubeScratchFileConfig config);

    public Collection<String> getCDefines(CubeScratchFileConfig config);

    public Collection<String> getAIncludes(CubeScratchFileConfig config);

    public Collection<String> getCIncludes(CubeScratchFileConfig config);

    /**
     * Heap size, stack size and stack address are returned as String, not numbers; callers that
     * need arithmetic must parse them.
     */
    public String getHeapSize(CubeScratchFileConfig config);

    public String getStackSize(CubeScratchFileConfig config);

    public String getStackAddress(CubeScratchFileConfig config);

    public Set<String> getExcludedFileSet(CubeScratchFileConfig config);

    public String getStartupFile(CubeScratchFileConfig config);

    public Map<String, String> getLinkedFiles(CubeScratchFileConfig config);

    /**
     * Return list of linked libraries relative path. Project root is not included.
     *
     * @param config configuration
     * @return list of linked libraries relative path. Project root is not included.
     */
    public Collection<String> getLinkedLibraries(CubeScratchFileConfig config);

    public String getCpuClock(CubeScratchFileConfig config);

    /**
     * Deprecated; new code should not depend on it.
     */
    @Deprecated
    public Boolean isUseDebug(CubeScratchFileConfig config);

    public boolean isUnderRoot();

    public boolean isStaticLibraryProject();

    public String getIocFileName();

    public String getTrustZoneUsage();

    public String getTrustZoneLibrary(CubeScratchFileConfig config);

    public String getTrustZoneLibraryPath(CubeScratchFileConfig config);

    /**
     * Keyed by project name, like getProjectNature and isProjectExcluded.
     */
    public String getSecure(String projectName);

    public String getMainSourceRepository(CubeScratchFileConfig config);

    public String getSourceStructure(CubeScratchFileConfig config);

    public Set<String> getLinkerScriptFiles(CubeScratchFileConfig config);

    public Set<String> getLinkerAdditionalLibraries(CubeScratchFileConfig config);

    public String getManifestVersion();

    /**
     * Return the repository providing device tree
     * @return Path to device tree repository
     */
    public String getDeviceTreeRepository();

    /**
     * Return the repository providing ExtMemLoader Device Tree binary parts
     * @return Path to ExtMemLoader Device Tree binary parts repository
     */
    public String getExtMemLoaderDeviceTreeRepository();

    /**
     * Tell if project contains Device Tree sources only.
     * @return true if project contains Device Tree sources only
     */
    public boolean isDeviceTreeOnly();

	/**
	 * Return definition for startup thread-safe locking strategy.
     *
	 * @param config
	 * @return the thread-safe locking strategy
	 */
	public String getThreadSafeStrategy(CubeScratchFileConfig config);

	/**
	 * Return definition for startup thread-safe glue source file.
	 * 
	 * @param config
	 * @return path of the thread-safe glue source file
	 */
	public String getThreadSafeLockGlueSourceFile(CubeScratchFileConfig config);

	/**
	 * Return definition for startup thread-safe glue header file.
	 * 
	 * @param config
	 * @return path of the thread-safe glue header file
	 */
	public String getThreadSafeLockGlueHeaderFile(CubeScratchFileConfig config);

	/**
	 * Return definition for startup end-user thread-safe glue header file.
	 * 
	 * @param config
	 * @return path of the thread-safe end-user glue header file
	 */
	public String getThreadSafeEndUserLockGlueHeaderFile(CubeScratchFileConfig config);

    /**
     * Return a boolean flag to tell if the linker script need to be re-generated.
     * @return true if the linker script update is forced
     */
    boolean isLinkerScriptUpdateForced(CubeScratchFileConfig config);

    /**
     * Return a boolean flag meaning that when we re-generate a linker script file,
     * we must first delete the old one to make sure the new one will be identical.
     * @return true if the linker script must be re-initialized
     */
    boolean isReInitLinkerScript(CubeScratchFileConfig config);



    /**
     * The post-build command is a single String while the pre-build command is a Map of String to
     * String; the two results are not interchangeable.
     */
    public String getPostBuildCommand(CubeScratchFileConfig config);

    public Map<String, String> getPreBuildCommand(CubeScratchFileConfig config);

    public boolean isProjectExcluded(String projectName);

    public String getOutputFilesFormat(CubeScratchFileConfig config);

    public String getProjectType();

    /**
     * The only getter here that takes the IDE adapter as input.
     */
    public IProjectStructure getProjectStructureObject(CubeScratchFileParserIdeAdapter adapter);

    public String getProjectContext(CubeScratchFileConfig config);

    public String getBootMode(CubeScratchFileConfig config);

    /**
     * Return SymbolName, Address and folder
     */
    public Set<BootPathSymbol> getBootPathSymbol(CubeScratchFileConfig config);

    /**
     * Return true if Multi-Memory mode is to be enabled on project, false otherwise
     */
    Boolean isMmtEnabled(CubeScratchFileConfig config);

    Boolean isOpenAMPEnabled(CubeScratchFileConfig config);

    String getMmtDefaultSuffixSection(CubeScratchFileConfig config);

}
