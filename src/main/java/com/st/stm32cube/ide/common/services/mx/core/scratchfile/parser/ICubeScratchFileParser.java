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

    public String getWorkspacePath();

    public String getWorkspaceType();

    public String getProjectNature(String projectName);

    public String getLocalCmsisRepository();

    public String getReferenceHalDriversRepository();

    // configs inputs
    public String getToolChain();

    public String getToolVersion();

    public String getFileVersion();

    public Set<String> getFilesToRemove(CubeScratchFileConfig configName);

    public Map<String, String> getSourceEntries(CubeScratchFileConfig configName);

    public Set<String> getSourceEntriesToRemove(CubeScratchFileConfig configName);

    public Set<String> getAIncludesToRemove(CubeScratchFileConfig configName);

    public Set<String> getCIncludesToRemove(CubeScratchFileConfig configName);

    public Set<String> getProjects();

    public Set<CubeScratchFileConfig> getConfigs();

    public String getDevice(CubeScratchFileConfig configName);

    public Set<ScratchMemory> getMemories(CubeScratchFileConfig configName);

    public Boolean isRemoveIsrVector(CubeScratchFileConfig configName);

    public Boolean isAddOTA(CubeScratchFileConfig configName);

    public Boolean isAddBootInfo(CubeScratchFileConfig configName);

    public String getCpuCore(CubeScratchFileConfig configName);

    public String getFpu(CubeScratchFileConfig configName);

    public String getBoard(CubeScratchFileConfig configName);

    public String getDebugProbe(CubeScratchFileConfig configName);

    public String getOptimization(CubeScratchFileConfig configName);

    public boolean isDebugBuildConfigOptimizationForced(CubeScratchFileConfig configName);

    public String getIcFloc(CubeScratchFileConfig configName);

    public String getUsedFreeRTOS(CubeScratchFileConfig configName);

    public Set<String> getADefinesToRemove(CubeScratchFileConfig configName);

    public Set<String> getCDefinesToRemove(CubeScratchFileConfig configName);

    public Collection<String> getADefines(CubeScratchFileConfig configName);

    public Set<String> getLinkedLibrariesToRemove(CubeScratchFileConfig configName);

    public Collection<String> getCDefines(CubeScratchFileConfig configName);

    public Collection<String> getAIncludes(CubeScratchFileConfig configName);

    public Collection<String> getCIncludes(CubeScratchFileConfig configName);

    public String getHeapSize(CubeScratchFileConfig configName);

    public String getStackSize(CubeScratchFileConfig configName);

    public String getStackAddress(CubeScratchFileConfig configName);

    public Set<String> getExcludedFileSet(CubeScratchFileConfig configName);

    public String getStartupFile(CubeScratchFileConfig configName);

    public Map<String, String> getLinkedFiles(CubeScratchFileConfig configName);

    /**
     * Return list of linked libraries relative path. Project root is not included.
     *
     * @param configName configuration
     * @return list of linked libraries relative path. Project root is not included.
     */
    public Collection<String> getLinkedLibraries(CubeScratchFileConfig configName);

    public String getCpuClock(CubeScratchFileConfig configName);

    @Deprecated
    public Boolean isUseDebug(CubeScratchFileConfig configName);

    public boolean isUnderRoot();

    public boolean isStaticLibraryProject();

    public String getIocFileName();

    public String getTrustZoneUsage();

    public String getTrustZoneLibrary(CubeScratchFileConfig configName);

    public String getTrustZoneLibraryPath(CubeScratchFileConfig configName);

    public String getSecure(String fileName);

    public String getMainSourceRepository(CubeScratchFileConfig configName);

    public String getSourceStructure(CubeScratchFileConfig configName);

    public Set<String> getLinkerScriptFiles(CubeScratchFileConfig configName);

    public Set<String> getLinkerAdditionalLibraries(CubeScratchFileConfig configName);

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
	 * @param configName
	 * @return the thread-safe locking strategy
	 */
	public String getThreadSafeStrategy(CubeScratchFileConfig configName);

	/**
	 * Return definition for startup thread-safe glue source file.
	 * 
	 * @param configName
	 * @return path of the thread-safe glue source file
	 */
	public String getThreadSafeLockGlueSourceFile(CubeScratchFileConfig configName);

	/**
	 * Return definition for startup thread-safe glue header file.
	 * 
	 * @param configName
	 * @return path of the thread-safe glue header file
	 */
	public String getThreadSafeLockGlueHeaderFile(CubeScratchFileConfig configName);

	/**
	 * Return definition for startup end-user thread-safe glue header file.
	 * 
	 * @param configName
	 * @return path of the thread-safe end-user glue header file
	 */
	public String getThreadSafeEndUserLockGlueHeaderFile(CubeScratchFileConfig configName);

    /**
     * Return a boolean flag to tell if the linker script need to be re-generated.
     * @return true if the linker script update is forced
     */
    boolean isLinkerScriptUpdateForced(CubeScratchFileConfig configName);

    /**
     * Return a boolean flag meaning that when we re-generate a linker script file,
     * we must first delete the old one to make sure the new one will be identical.
     * @return true if the linker script must be re-initialized
     */
    boolean isReInitLinkerScript(CubeScratchFileConfig configName);



    public String getPostBuildCommand(CubeScratchFileConfig configName);

    public Map<String, String> getPreBuildCommand(CubeScratchFileConfig configName);

    public boolean isProjectExcluded(String projectName);

    public String getOutputFilesFormat(CubeScratchFileConfig configName);

    public String getProjectType();

    public IProjectStructure getProjectStructureObject(CubeScratchFileParserIdeAdapter adapter);

    public String getProjectContext(CubeScratchFileConfig configName);

    public String getBootMode(CubeScratchFileConfig configName);

    /**
     * Return SymbolName, Address and folder
     */
    public Set<BootPathSymbol> getBootPathSymbol(CubeScratchFileConfig configName);

    /**
     * Return true if Multi-Memory mode is to be enabled on project, false otherwise
     */
    Boolean isMmtEnabled(CubeScratchFileConfig configName);

    Boolean isOpenAMPEnabled(CubeScratchFileConfig configName);

    String getMmtDefaultSuffixSection(CubeScratchFileConfig configName);

}
