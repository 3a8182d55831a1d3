package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * <p>
 * Data structure to store inputs for build setup.
 * </p>
 */
public class BuildInputs {
	/**
	 * ENUM describing build input version, to manage inputs conversion.
	 */
	enum BuildInputsRevisionId {
		/**
		 * These id strings are stored in project files and compared exactly, so they must not
		 * change.
		 */
		revA106("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.6"),
		revA105("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.5"),
		revA104("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.4"),
		revA103("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.3"),
		revA102("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.2"),
		revA101("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.1"),
		revA100("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.0");

		private final String id;


		private BuildInputsRevisionId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		/**
		 * This must return the newest revision. convert chains steps only up to revA106, so a new
		 * revision needs a new constant, a converter step and an update here.
		 */
		public static BuildInputsRevisionId getActiveId() {
			return revA106;
		}
	}

	/**
	 * Name of secure library file as required by post build command to copy secure library
	 */
	public static final String SECURE_LIBRARY_FILE = "secure_nsclib.o";

	/**
	 * The symbol employed in the toString method to separate fields.
	 * Older toString representations are converted to newer ones when created via {@link #fromString(IProject, String)} method.
	 * Pay attention to not change buildInputs structure of fields with historically representation of serialization format !!
	 */
	private static final String TO_STRING_FIELD_SEPARATOR = " || ";

	/**
	 * The symbol employed in the toString method to separate items of array fields.
	 * Older toString representations are converted to newer ones when created via {@link #fromString(IProject, String)} method.
	 * Pay attention to not change buildInputs structure of fields with historically representation of serialization format !!
	 */
	private static final String TO_STRING_FIELD_ITEMS_SEPARATOR = " | ";

	/**
	 * The symbol employed in the toString method, for preBuildCmd separation.
	 * Per serial representation of pre build commands is :: separated: "oldBuildCmd::newBuildCmd"
	 * Older toString representations are converted to newer ones when created via {@link #fromString(IProject, String)} method.
	 * Pay attention to not change buildInputs structure of fields with historically representation of serialization format !!
	 */
	private static final String TO_STRING_FIELD_CMD_SEPARATOR = "::";

	/**
	 * Project that is built. Must not be <code>null</code>.
	 */
	private IProject project;

	/**
	 * Build setup type. Must not be <code>null</code>.
	 */
	private BuildType buildType;

	/**
	 * Toolchain id.
	 */
	private String internalToolChainId;

	/**
	 * Target (MCU or Board) for which BuildInputs structure is constructed. Must not be <code>null</code>.
	 */
	private ITargetPart target;

	/**
	 * CPU core mode for which BuildInputs structure is constructed; can be <code>null</code>
	 */
	private CpuCoreMode coreMode;

	private Mcu mcu;

	private Board board;

	/**
	 * Link script path.
	 */
	private String linkScript;

	/**
	 * Toolchain name prefix used for the build setup.
	 */
	private String prefix;

	/**
	 * Toolchain path used for the build setup.
	 */
	private String path;

	/**
	 * Build setup configuration name. Must not be <code>null</code>.
	 */
	private String configName;

	/**
	 * Debug/Release build flag.
	 */
	private boolean isDebug;

	/**
	 * Use Managed Makefile Flag.
	 */
	private boolean isManagedMakefile;

	/**
	 * Track added and removed C include paths.
	 */
	private Collection<String> cIncludePathSet;

	/**
	 * Track added and removed ASM include paths.
	 */
	private Collection<String> asmIncludePathSet;

	/**
	 * Track added and removed paths to exclude.
	 */
	private Set<String> excludePathSet;

	/**
	 * Track added and removed C symbols.
	 */
	private Collection<String> cSymbolSet;

	/**
	 * Track added and removed ASM symbols.
	 */
	private Collection<String> asmSymbolSet;

	/**
	 * Track added source files and folders entries.
	 */
	private Set<String> sourceEntrySet;

	/**
	 * Track added source files and folders entries.
	 */
	private Set<String> commonSourceEntrySet;

	/**
	 * Track added link library paths.
	 */
	private Collection<String> linkedLibraryPathSet;

	/**
	 * Track added secure source link library paths.
	 */
	private Set<String> linkedSecureAdditionalObjectPathSet;

	/**
	 * Track added source link library paths.
	 */
	private Set<String> linkedAdditionalObjectPathSet;

	/**
	 * Track added project references.
	 */
	private Collection<IProject> projectReferencesSet;

	/**
	 * Track removed C include paths.
	 */
	private Set<String> cIncludePathUselessSet;

	/**
	 * Track removed ASM include paths.
	 */
	private Set<String> asmIncludePathUselessSet;

	/**
	 * Track removed paths to exclude.
	 */
	private Set<String> excludePathUselessSet;

	/**
	 * Track removed C symbols.
	 */
	private Set<String> cSymbolUselessSet;

	/**
	 * Track removed ASM symbols.
	 */
	private Set<String> asmSymbolUselessSet;

	/**
	 * Track removed source files and folders entries.
	 */
	private Set<String> sourceEntryUselessSet;

	/**
	 * Track removed link library paths.
	 */
	private Set<String> linkedLibraryPathUselessSet;

	/**
	 * Desired build optimization level; <code>null</code> uses the default of the selected toolchain.
	 */
	private BuildOptimizationLevelEnum optimizationLevel;

	/**
	 * Path to User custom Secure library
	 */
	private String secureLibrary;

	/**
	 * Collection of sourceEntrySet eventually stored in the previous version of the .project file
	 */
	private Set<String> currentSourceEntrySet;

	/**
	 * Collection of commonSourceEntrySet eventually stored in the previous version of the .project file
	 */
	private Set<String> currentCommonSourceEntrySet;

	/**
	 * Thread safety management options
	 */
	private ThreadSafeStrategyEnum threadSafeStrategy;

	/**
	 * Flag indicating usage of linker library group
	 */
	private Boolean linkerGroupUsage;

	/**
	 * String with command to execute in the post build action
	 */
	private String postBuildCmd;

	/**
	 * Map with the command to execute in the pre build step
	 */
	private Map<String, String> preBuildCmd;

	/**
	 * Desired build output files formats
	 */
	private String outputFilesFormat;

	/**
	 * This flag will be set only for BOOT MODE builds.
	 * Default will be false.
	 */
	boolean isBootModeActive;

	/**
	 * Prevent use of default constructor
	 */
	@SuppressWarnings("unused")
	private BuildInputs() {
		// No code
	}

	/**
	 * Overloaded constructor to create and setup new build inputs for given
	 * project, with default setup (prefix, path, cores).
	 * @param project Eclipse project
	 * @param configName build configuration name
	 * @param isDebug : <code>true</code> build in debug configuration, <code>false</code> in release
	 * @param buildType build type
	 * @param internalToolChainId toolchain identification string as from toolchain JSON manifest.
	 * @param target MCU or board target, must not be <code>null</code>
	 * @throws CoreException when project is not valid (not exist, does not support GNU language)
	 *
	 */
	public BuildInputs(IProject project, String configName, boolean isDebug, BuildType buildType, String internalToolChainId, ITargetPart target) throws CoreException {
		this.project = project;
		this.configName = configName;
		this.isDebug = isDebug;
		this.buildType = buildType;
		this.internalToolChainId = internalToolChainId;
		this.target = target;
		this.coreMode=null;
		this.cIncludePathSet = new ArrayList<>();
		this.asmIncludePathSet = new ArrayList<>();
		this.excludePathSet = new HashSet<>();
		this.cSymbolSet = new ArrayList<>();
		this.asmSymbolSet = new ArrayList<>();
		this.sourceEntrySet = new HashSet<>();
		this.commonSourceEntrySet = new HashSet<>();
		this.linkedLibraryPathSet = new ArrayList<>();
		this.linkedSecureAdditionalObjectPathSet = new HashSet<>();
		this.linkedAdditionalObjectPathSet = new HashSet<>();
		this.projectReferencesSet = new ArrayList<>();
		this.cIncludePathUselessSet = new HashSet<>();
		this.asmIncludePathUselessSet = new HashSet<>();
		this.excludePathUselessSet = new HashSet<>();
		this.cSymbolUselessSet = new HashSet<>();
		this.asmSymbolUselessSet = new HashSet<>();
		this.sourceEntryUselessSet = new HashSet<>();
		this.linkedLibraryPathUselessSet = new HashSet<>();
		this.currentSourceEntrySet = new HashSet<>();
		this.currentCommonSourceEntrySet = new HashSet<>();
		this.postBuildCmd = "";
		this.preBuildCmd = null;
		this.outputFilesFormat = "";

		// Project check
		if(project == null){
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.Inputs_Error_Project_NotSpecified_Text));
		}
		// All checks run before setTargetDetails because it dereferences target. Each failure
		// throws a CoreException with an ERROR status.
		if(! project.exists()){
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					String.format(UiMessages.Inputs_Error_Project_NotExist_Text, project.getName())));
		}
		if(ProjectUtilities.getProjectLanguage(project) == null){
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.Inputs_Error_Project_LanguageNotSupported_Text));
		}
		// configName
		if(configName == null || configName.isEmpty()){
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.Inputs_Error_Config_NotSpecifiedName_Text));
		}
		// build type
		if(buildType == null){
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.Inputs_Error_Build_NotSpecifiedType_Text));
		}
		// target
		if(target == null){
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.Inputs_Error_Target_NotSpecified_Text));
		}
		// setTargetDetails must follow the null check on target.
		setTargetDetails();
		setBuildSetupDefaults();
	}

	/**
	 * Set in BuildInputs target-related details (mcu, board, coreMode) derived from the specified target
	 */
	private void setTargetDetails() {
		// A Board target supplies its MCU, and an Mcu target is used directly.
		if (target instanceof Board) {
			this.board = (Board)target;
			this.mcu = board.getMcu();
		} else if (target instanceof Mcu) {
			this.mcu = (Mcu)target;
		} // else leave both mcu & board to null
		// For a single-CPU MCU, the core mode is the first core of the first CPU, always
		// NonSecure. Multi-CPU targets keep coreMode null until setCoreMode is called.
		if (!mcu.isMultiCpu()) {
			// With single-core MCU, we can automatically derive its core & security mode
			this.coreMode = new CpuCoreMode(mcu.getCpus().iterator().next().getCores().iterator().next(), CpuCoreSecureModeEnum.NonSecure);
		}
		// An MCU target is wrapped in a board built from it, so board is non-null for Mcu and
		// Board targets. toString relies on this.
		if (board == null && mcu != null) {
			//
			// "Generic Board" case: the board bound to the specified MCU holds all MCU pins available on board
			//
			this.board = new Board(mcu);
		}
	}

	/**
	 * Set default build setup parameters.
	 *
	 */
	private void setBuildSetupDefaults() {
		// toolchain prefix
		this.prefix = "arm-none-eabi-";
		// toolchain path
		this.path = String.format("${%s}", "gnu_tools_for_stm32_compiler_path");
		// optimization level
		this.optimizationLevel = null; // to use automatic default of the selected toolchain
		// Serialized by name at index 24. An unparsable value read back keeps this default.
		this.threadSafeStrategy = ThreadSafeStrategyEnum.None;
	}

	/**
	 * Set build setup configuration name.
	 *
	 * @param name
	 *            configuration name
	 */
	public void setConfigName(String name) {
		this.configName = name;
	}

    /**
     * Set optimization level. See {@link BuildOptimizationLevelEnum}.
     *
     * @param optimizationLevel {@link BuildOptimizationLevelEnum}
     */
	public void setOptimizationLevel(BuildOptimizationLevelEnum optimizationLevel) {
		this.optimizationLevel = optimizationLevel;
	}

	/**
	 * @return the selected optimization level (can be <code>null</code> if no particular option is selected)
	 */
	public BuildOptimizationLevelEnum getOptimizationLevel() {
		return optimizationLevel;
	}

	/**
	 * Set coreMode
	 * @param coreMode
	 */
	public void setCoreMode(CpuCoreMode coreMode) {
		this.coreMode = coreMode;
	}

	/**
	 * Set toolchain prefix.
	 *
	 * @param prefix
	 *            toolchain prefix
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Set toolchain path.
	 *
	 * @param path
	 *            set toolchain path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Set MCU or board link script.
	 *
	 * @param linkScript
	 *            set link script path
	 */
	public void setLinkScript(String linkScript) {
		this.linkScript = linkScript;
	}

	/**
	 * Set an Managed Makefile.
	 *
	 * @param isManagedMakefile
	 *            set Managed Makefile flag
	 */
	public void setManagedMakefile(boolean isManagedMakefile) {
		this.isManagedMakefile = isManagedMakefile;
	}


	//
	// PUBLIC setters of build setup inputs:
	//

	/**
	 * Add set of include paths to projects C include paths.
	 *
	 * @param paths
	 *            list of include paths
	 */
	public void addCIncludePaths(Collection<String> paths){
		// Kept as an ordered list with a contains check, so insertion order is preserved and
		// duplicates are skipped after separator conversion. Order matters for include search.
		for(String path : paths){
			String _path = pathDescriptionMultiPlatformAdapter(path);
			if (! this.cIncludePathSet.contains(_path)) {
				this.cIncludePathSet.add(_path);
			}
		}
	}

	/**
	 * Add set of libraries paths to project libs paths.
	 *
	 * @param paths
	 *            list of libraries paths
	 */
	public void addLinkedLibraryPaths(Collection<String> paths){
		for(String path : paths){
			String _path = pathDescriptionMultiPlatformAdapter(path);
			if (! this.linkedLibraryPathSet.contains(_path)) {
				this.linkedLibraryPathSet.add(_path);
			}
		}
	}

	/**
	 * Add set of additional linked secure object paths to local secure project objects paths.
	 *
	 * @param paths
	 *            list of additional linked secure object paths
	 */
	public void addLinkedSecureAdditionalObjectPaths(Collection<String> paths){
		// These are sets, so duplicates are ignored and order is not kept.
		this.linkedSecureAdditionalObjectPathSet.addAll(pathDescriptionMultiPlatformAdapter(paths));
	}

	/**
	 * Add set of additional linked object paths to local project objects paths.
	 *
	 * @param paths
	 *            list of additional linked object paths
	 */
	public void addLinkedAdditionalObjectPaths(Collection<String> paths){
		this.linkedAdditionalObjectPathSet.addAll(pathDescriptionMultiPlatformAdapter(paths));
	}

	/**
	 * Add set of project references to project paths.
	 *
	 * @param references
	 *            list of additional project references
	 */
	public void addProjectReferences(Collection<IProject> references){
		this.projectReferencesSet.addAll(references);
	}

	/**
	 * Add set of include paths to projects assembler include paths.
	 *
	 * @param paths
	 *            list of include paths
	 */
	public void addASMIncludePaths(Collection<String> paths){
		for(String path : paths){
			String _path = pathDescriptionMultiPlatformAdapter(path);
			if (! this.asmIncludePathSet.contains(_path)) {
				this.asmIncludePathSet.add(_path);
			}
		}
	}

	/**
	 * Add set of paths to be excluded from build.
	 *
	 * @param paths
	 *            list of exclude paths
	 */
	public void addExcludePaths(Collection<String> paths){
		this.excludePathSet.addAll(pathDescriptionMultiPlatformAdapter(paths));
	}

	/**
	 * Add list of C symbols to project settings.
	 *
	 * @param symbols
	 *            list of C symbols
	 */
	public void addCSymbols(Collection<String> symbols){
		for(String symbol : symbols) {
			if (!this.cSymbolSet.contains(symbol)) {
				this.cSymbolSet.add(symbol);
			}
		}
	}

	/**
	 * Add list of Assembler symbols to project settings.
	 *
	 * @param symbols
	 *            list of ASM symbols
	 */
	public void addASMSymbols(Collection<String> symbols){
		for(String symbol : symbols) {
			if (!this.asmSymbolSet.contains(symbol)) {
				this.asmSymbolSet.add(symbol);
			}
		}
	}

	/**
	 * Add list of source file or folder entries to project settings
	 *
	 * @param targetSourceEntries
	 * @param sourceEntries
	 *            list of source file/folder entries
	 */
	private void addSourceEntries(Set<String> targetSourceEntries, Collection<String> sourceEntries){
		targetSourceEntries.addAll(pathDescriptionMultiPlatformAdapter(sourceEntries));
	}


	/**
	 * Add list of source file or folder entries to project settings
	 *
	 * @param sourceEntries
	 *            list of source file/folder entries
	 */
	public void addSourceEntries(Collection<String> sourceEntries) {
		addSourceEntries(this.sourceEntrySet, pathDescriptionMultiPlatformAdapter(sourceEntries));
	}

	/**
	 * Add list of current source file or folder entries in the project(previously stored via .project file).
	 * It is use to discriminate between the current version of the project (added entries) and the expected
	 * version requested by the build process.
	 *
	 * @param sourceEntries
	 *            list of current source file/folder entries
	 */
	private void addCurrentSourceEntries(Collection<String> sourceEntries) {
		addSourceEntries(this.currentSourceEntrySet, pathDescriptionMultiPlatformAdapter(sourceEntries));
	}

	/**
	 * Add list of current common source file or folder entries in the project(previously stored via .project file).
	 * It is use to discriminate between the current version of the project (added entries) and the expected
	 * version requested by the build process.
	 *
	 * @param sourceEntries
	 *            list of current common source file/folder entries
	 */
	private void addCurrentCommonSourceEntries(Collection<String> sourceEntries) {
		addSourceEntries(this.currentCommonSourceEntrySet, pathDescriptionMultiPlatformAdapter(sourceEntries));
	}
	
	/**
	 * Add list of common source file or folder entries to project settings
	 *
	 * @param sourceEntries
	 *            list of common source file/folder entries
	 * @deprecated use addSourceEntries instead
	 */
    @Deprecated
	public void addCommonSourceEntries(Collection<String> sourceEntries){
		addSourceEntries(this.commonSourceEntrySet, pathDescriptionMultiPlatformAdapter(sourceEntries));
	}

	//
	// PUBLIC removers to remove from project
	//

	/**
	 * Remove list of include paths of project paths.
	 *
	 * @param paths
	 *            list of include paths
	 */
	public void removeCIncludePaths(Collection<String> paths){
		// Removed paths are recorded in the useless set so that callers can strip them from
		// existing settings. Adding a path again later does not remove it from the useless set, so
		// it can appear in both.
		this.cIncludePathSet.removeAll(pathDescriptionMultiPlatformAdapter(paths));
		this.cIncludePathUselessSet.addAll(pathDescriptionMultiPlatformAdapter(paths));
	}

	/**
	 * Remove list of library paths of project libs paths.
	 *
	 * @param paths
	 *            list of library paths
	 */
	public void removeLinkedLibraryPaths(Collection<String> paths){
		this.linkedLibraryPathSet.removeAll(pathDescriptionMultiPlatformAdapter(paths));
		this.linkedLibraryPathUselessSet.addAll(pathDescriptionMultiPlatformAdapter(paths));
	}

	/**
	 * Remove list of secure additional object paths of local secure project objects paths.
	 *
	 * @param paths
	 *            list of secure additional object paths
	 */
	public void removeLinkedSecureAdditionalObjectPaths(Collection<String> paths){
		// No useless set is kept for secure or plain additional objects. Removal only drops them
		// here.
		this.linkedSecureAdditionalObjectPathSet.removeAll(pathDescriptionMultiPlatformAdapter(paths));
	}

	/**
	 * Remove list of additional object paths of local project objects paths.
	 *
	 * @param paths
	 *            list of additional object paths
	 */
	public void removeLinkedAdditionalObjectPaths(Collection<String> paths){
		this.linkedAdditionalObjectPathSet.removeAll(pathDescriptionMultiPlatformAdapter(paths));
	}

	/**
	 * Remove set of project references of project paths.
	 *
	 * @param references
	 *            list of project references
	 */
	public void removeProjectReferences(Collection<IProject> references){
		this.projectReferencesSet.removeAll(references);
	}

	/**
	 * Remove list of include paths of project paths.
	 *
	 * @param paths
	 *            list of include paths
	 */
	public void removeASMIncludePaths(Collection<String> paths){
		this.asmIncludePathSet.removeAll(pathDescriptionMultiPlatformAdapter(paths));
		this.asmIncludePathUselessSet.addAll(pathDescriptionMultiPlatformAdapter(paths));
	}

	/**
	 * Remove list of exclude paths.
	 *
	 * @param paths
	 *            list of exclude paths
	 */
	public void removeExcludePaths(Collection<String> paths){
		this.excludePathSet.removeAll(pathDescriptionMultiPlatformAdapter(paths));
		this.excludePathUselessSet.addAll(pathDescriptionMultiPlatformAdapter(paths));
	}
	/**
	 * Remove list of C symbols.
	 *
	 * @param symbols
	 *            list of C symbols
	 */
	public void removeCSymbols(Collection<String> symbols){
		// Symbols are compared as given, with no path conversion.
		this.cSymbolSet.removeAll(symbols);
		this.cSymbolUselessSet.addAll(symbols);
	}

	/**
	 * Remove list of Assembler symbols.
	 *
	 * @param symbols
	 *            list of ASM symbols
	 */
	public void removeASMSymbols(Collection<String> symbols){
		this.asmSymbolSet.removeAll(symbols);
		this.asmSymbolUselessSet.addAll(symbols);
	}

	//
	// PUBLIC getters
	//

	/**
	 * @return project for current build input.
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * @return selected build setup type.
	 */
	public BuildType getBuildType() {
		return buildType;
	}

	/**
	 * @return MCU for current build setup inputs or null if it is not known.
	 */
	public Mcu getMcu() {
		return mcu;
	}

	/**
	 * @return linker script for the build type
	 */
	public String getLinkScript() {
		return pathDescriptionMultiPlatformAdapter(linkScript);
	}

	/**
	 * @return board for current build setup inputs or null if it is not known.
	 */
	public Board getBoard() {
		return board;
	}

	/**
	 * @return coreMode for target for which BuildInputs was built
	 */
	public CpuCoreMode getCoreMode() {
		return coreMode;
	}

	/**
	 * @return toolchain build setup name prefix.
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @return toolchain build setup path.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return C include path list.
	 */
	public Collection<String> getCIncludePathSet() {
		// The returned value is a converted copy, so changing it does not affect these inputs.
		return pathDescriptionMultiPlatformAdapter(cIncludePathSet);
	}

	/**
	 * @return linked library path list.
	 */
	public Collection<String> getLinkedLibraryPathSet() {
		return pathDescriptionMultiPlatformAdapter(linkedLibraryPathSet);
	}

	/**
	 * @return linked secure additional object path list.
	 */
	public Set<String> getLinkedSecureAdditionalObjectPathSet() {
		return pathDescriptionMultiPlatformAdapter(linkedSecureAdditionalObjectPathSet);
	}

	/**
	 * @return linked additional object path list.
	 */
	public Set<String> getLinkedAdditionalObjectPathSet() {
		return pathDescriptionMultiPlatformAdapter(linkedAdditionalObjectPathSet);
	}

	/**
	 * @return project references list.
	 */
	public Collection<IProject> getProjectReferencesSet() {
		return projectReferencesSet;
	}

	/**
	 * @return path to User custom Secure library
	 */
	public String getSecureLibrary() {
		return this.secureLibrary;
	}

	/**
	 * set the path to User custom Secure library
	 * @param secureLibrary Path to User custom Secure library
	 */
	public void setSecureLibrary(String secureLibrary) {
		this.secureLibrary = secureLibrary;
	}

	/**
	 * @return assembler include path list.
	 */
	public Collection<String> getASMIncludePathSet() {
		return pathDescriptionMultiPlatformAdapter(asmIncludePathSet);
	}

	/**
	 * @return exclude path list.
	 */
	public Set<String> getExcludePathSet() {
		return pathDescriptionMultiPlatformAdapter(excludePathSet);
	}

	/**
	 * @return C symbol list.
	 */
	public Collection<String> getCSymbolSet() {
		// Returns the internal list itself, unlike the path getters, which return copies.
		return cSymbolSet;
	}

	/**
	 * @return assembler symbol list.
	 */
	public Collection<String> getASMSymbolSet() {
		return asmSymbolSet;
	}

	/**
	 * @return source entries list.
	 */
	public Set<String> getSourceEntrySet() {
		return pathDescriptionMultiPlatformAdapter(sourceEntrySet);
	}

	/**
	 * @return current source entries list.
	 */
	public Set<String> getCurrentSourceEntrySet() {
		return pathDescriptionMultiPlatformAdapter(currentSourceEntrySet);
	}

	/**
	 * @return common source entries list.
	 * @deprecated common source entries are no longer used
	 */
	@Deprecated
	public Set<String> getCommonSourceEntrySet() {
		return pathDescriptionMultiPlatformAdapter(commonSourceEntrySet);
	}

	/**
	 * @return list of removed or unused C include paths.
	 */
	public Set<String> getCIncludePathUselessSet() {
		return pathDescriptionMultiPlatformAdapter(cIncludePathUselessSet);
	}

	/**
	 * @return list of removed or unused linked library paths.
	 */
	public Set<String> getLinkedLibraryPathUselessSet() {
		return pathDescriptionMultiPlatformAdapter(linkedLibraryPathUselessSet);
	}

	/**
	 * @return list of removed or unused assembler include paths.
	 */
	public Set<String> getASMIncludePathUselessSet() {
		return pathDescriptionMultiPlatformAdapter(asmIncludePathUselessSet);
	}

	/**
	 * @return list of removed or unused exclude paths.
	 */
	public Set<String> getExcludePathUselessSet() {
		return pathDescriptionMultiPlatformAdapter(excludePathUselessSet);
	}

	/**
	 * @return list of removed or unused C symbols.
	 */
	public Set<String> getCSymbolUselessSet() {
		return cSymbolUselessSet;
	}

	/**
	 * @return list of removed or unused assembler symbols.
	 */
	public Set<String> getASMSymbolUselessSet() {
		return asmSymbolUselessSet;
	}

	/**
	 * Set thread safety management options.
	 *
	 * @param threadStrategy
	 *            thread safety management options.
	 */
	public void setThreadSafeStrategy(ThreadSafeStrategyEnum threadStrategy) {
		this.threadSafeStrategy = threadStrategy;
	}

	/**
	 * @return thread safety management options.
	 */
	public ThreadSafeStrategyEnum getThreadSafeStrategy() {
		return threadSafeStrategy;
	}

	public void setLinkerGroupUsage(Boolean linkerGroupUsage) {
		this.linkerGroupUsage = linkerGroupUsage;
	}

	public Boolean getLinkerGroupUsage() {
		return linkerGroupUsage;
	}


	/**
	 * @return list of removed or unused source entries.
	 */
	public Set<String> getSourceEntryUselessSet() {
		// Computed on each call as current minus expected. Example: current {a, b} and expected
		// {b, c} give {a}. The sourceEntryUselessSet field is not used here.
		Set<String>  sourceEntryUselessSet = new HashSet<>();
		sourceEntryUselessSet.addAll(this.currentSourceEntrySet);
		sourceEntryUselessSet.removeAll(this.sourceEntrySet);
		return pathDescriptionMultiPlatformAdapter(sourceEntryUselessSet);
	}

	/**
	 * @return list of removed or unused common source entries.
	 */
	public Set<String> getCommonSourceEntryUselessSet() {
		Set<String>  commonSourceEntryUselessSet = new HashSet<>();
		commonSourceEntryUselessSet.addAll(this.currentCommonSourceEntrySet);
		commonSourceEntryUselessSet.removeAll(this.commonSourceEntrySet);
		return pathDescriptionMultiPlatformAdapter(commonSourceEntryUselessSet);
	}

	//
	// Service facing:
	//
	/**
	 * @return configuration name
	 */
	public String getConfigName() {
		return configName;
	}
	/**
	 * @return toolchain identifier.
	 */
	public String getInternalToolchainId() {
		return internalToolChainId;
	}

	/**
	 * @return {@code true} if Managed Makefile shall be created/updated
	 */
	public boolean isManagedMakefile() {
		return isManagedMakefile;
	}

	/**
	 * @return toolchain identifier.
	 */
	public String setInternalToolchainId(String id) {
		// Returns the value just stored.
		return (this.internalToolChainId = id);
	}

	/**
	 * @return true if build type is debug.
	 */
	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * @return the <b>postBuildCmd</b>
	 */
	public String getPostBuildCmd() {
		return postBuildCmd;
	}

	/**
	 * @param postBuildCmd the <b>postBuildCmd</b> to set
	 */
	public void setPostBuildCmd(String postBuildCmd) {
		// Null is mapped to "" because toString passes this value to addToStringField, which calls
		// isEmpty on it.
		this.postBuildCmd = (postBuildCmd != null) ? postBuildCmd : "";
	}

	/**
	 * Build output files format
	 * @return build output files format
	 */
	public String getOutputFilesFormat() {
		// A null or empty format falls back to ".hex" only for MCU names containing STM32WB0, in
		// any case. The fallback is returned, not stored, so toString persists ".hex" explicitly
		// for those MCUs.
		if (this.outputFilesFormat == null || this.outputFilesFormat.isEmpty()) {
			String _mcu = this.mcu.getName();
            if (_mcu.toUpperCase().contains("STM32WB0")) {
        		/*
        		 * Default build outputs files format for STM32WB0 is .hex
        		 */
                return ".hex";
            }
		}
		return this.outputFilesFormat;
	}

	/**
	 *
	 * @param output : required outputs format
	 */
	public void setOutputFilesFormat(String output) {
		// Null is stored as "" so that getOutputFilesFormat and toString can call isEmpty on it.
		this.outputFilesFormat = (output != null) ? output : "";
	}
	/**
	 * Returns a string representation of this object, whose value is a string of
	 * data constructed from the various fields of this instance.
	 * This data can be used then to recreate the build with the {@link #fromString(IProject, String)} function.
	 * @return pathnames merged in a buildInputs vector of string
	 */
	@Override
	public String toString() {
		String buildInputsStr = "";
		// The revision id must stay the first field. fromString compares index 0 with the active
		// id to decide whether conversion is needed.
		buildInputsStr = addToStringField(buildInputsStr, BuildInputsRevisionId.getActiveId().getId());
		buildInputsStr = addToStringField(buildInputsStr, getConfigName());
		buildInputsStr = addToStringField(buildInputsStr, isDebug());
		buildInputsStr = addToStringField(buildInputsStr, getBuildType().toString());
		buildInputsStr = addToStringField(buildInputsStr, getInternalToolchainId());
		// When the board is generic, only the MCU name is stored. fromString resolves either kind
		// of name through getTarget, which rebuilds the generic board from the MCU.
		if (board.isGeneric()) {
			// mcu based generation
			buildInputsStr = addToStringField(buildInputsStr, getMcu().getName());
		} else {
			// board based generation
			buildInputsStr = addToStringField(buildInputsStr, getBoard().getName());
		}
		// coreMode must be set before serializing. It is derived only for single-core MCUs, and
		// for others it stays null until setCoreMode is called.
		buildInputsStr = addToStringField(buildInputsStr, getCoreMode().getCore().getCpu().getId());
		buildInputsStr = addToStringField(buildInputsStr, getCoreMode().getCore().getId().toString());
		buildInputsStr = addToStringField(buildInputsStr, getPrefix());
		buildInputsStr = addToStringField(buildInputsStr, getPath());
		buildInputsStr = addToStringField(buildInputsStr, getCIncludePathSet());
		buildInputsStr = addToStringField(buildInputsStr, getASMIncludePathSet());
		buildInputsStr = addToStringField(buildInputsStr, getExcludePathSet());
		buildInputsStr = addToStringField(buildInputsStr, getCSymbolSet());
		buildInputsStr = addToStringField(buildInputsStr, getASMSymbolSet());
		buildInputsStr = addToStringField(buildInputsStr, getSourceEntrySet());
		buildInputsStr = addToStringField(buildInputsStr, getCommonSourceEntrySet());
		buildInputsStr = addToStringField(buildInputsStr, getLinkedLibraryPathSet());
		buildInputsStr = addToStringField(buildInputsStr, getLinkScript());
		buildInputsStr = addToStringField(buildInputsStr, this.isManagedMakefile);
		// The secure mode field is written only when it is non-null. fromString always reads it at
		// index 20.
		if (getCoreMode().getSecureMode() != null) {
			buildInputsStr = addToStringField(buildInputsStr, getCoreMode().getSecureMode().toString());
		}
		buildInputsStr = addToStringField(buildInputsStr, optimizationLevel == null ? "" : optimizationLevel.toString());
		buildInputsStr = addToStringField(buildInputsStr, getSecureLibrary() == null ? "" : getSecureLibrary());
		buildInputsStr = addToStringField(buildInputsStr, getLinkedSecureAdditionalObjectPathSet());
		buildInputsStr = addToStringField(buildInputsStr, threadSafeStrategy.toString());
		buildInputsStr = addToStringField(buildInputsStr, linkerGroupUsage == null ? "" : linkerGroupUsage.toString());
		buildInputsStr = addToStringField(buildInputsStr, getPostBuildCmd());
		buildInputsStr = addToStringField(buildInputsStr, getOutputFilesFormat());
		// Only the first entry of the map, in its iteration order, is written, as "key::value".
		// Any other entries are not serialized.
		buildInputsStr = addToStringField(buildInputsStr, (getPreBuildCmd() == null || getPreBuildCmd().isEmpty()) ? "" : // just to avoid addToStringField exception
				(getPreBuildCmd().keySet().iterator().next() + TO_STRING_FIELD_CMD_SEPARATOR + getPreBuildCmd().get(getPreBuildCmd().keySet().iterator().next())));
		return buildInputsStr;
	}

	private String addToStringField(String buildInputsStr, boolean field) {
		if (buildInputsStr.isEmpty()) {
			// no parentheses
			return Boolean.valueOf(field).toString();
		} else {
			return buildInputsStr + TO_STRING_FIELD_SEPARATOR + Boolean.valueOf(field).toString();
		}
	}

	/**
	 *
	 * @param buildInputsStr
	 * @param field        : string field to be appended between a pair of parentheses (FIELD_SEPARATOR)
	 * @return
	 */
	private String addToStringField(String buildInputsStr, String field) {
		// An empty string appends only a separator, which leaves an empty slot between two
		// separators. The first field is the revision id, which is never empty, so the output
		// never starts with a separator.
		if (field.isEmpty()) {
			return buildInputsStr + TO_STRING_FIELD_SEPARATOR; // parentheses (FIELD_SEPARATOR, FIELD_SEPARATOR)
		} else {
			if (buildInputsStr.isEmpty()) {
				// no parentheses
				return field;
			} else {
				return buildInputsStr + TO_STRING_FIELD_SEPARATOR + field;
			}
		}
	}

	/**
	 *
	 * @param buildInputsStr
	 * @param field : array field to be appended between a pair of parentheses (FIELD_SEPARATOR).
	 * 						  Each array element is separated by ITEMS_FIELD_SEPARATOR symbol
	 * @return
	 */
	private String addToStringField(String buildInputsStr, Collection<String> field) {
		// A single item is written like a plain string field, and several items are joined with "
		// | ". Neither separator may occur inside an item, because fromString splits on them. " ||
		// " does not contain " | ", so fields are split first and items never leak across fields.
		String _buildInputsStr = "";
		if (field.isEmpty()) {
			return buildInputsStr + TO_STRING_FIELD_SEPARATOR; // parentheses (FIELD_SEPARATOR, FIELD_SEPARATOR)
		} else if (field.size() == 1) {
			return addToStringField(buildInputsStr, field.iterator().next());
		} else {
			for(String fieldItem : field){
				if (_buildInputsStr.isEmpty()) {
					_buildInputsStr = fieldItem;
				} else {
					_buildInputsStr += TO_STRING_FIELD_ITEMS_SEPARATOR + fieldItem;
				}
			}
			if (buildInputsStr.isEmpty()) {
				// no parentheses
				buildInputsStr = _buildInputsStr;
			} else {
				buildInputsStr += TO_STRING_FIELD_SEPARATOR + _buildInputsStr;
			}
			return buildInputsStr;
		}
	}

	/**
	 * Create build inputs of the given project from their string representation
	 * @param project
	 * @param buildInputsStr
	 * @return
	 * @throws CoreException
	 */

	public static BuildInputs fromString(IProject project, String buildInputsStr) throws CoreException {
		// The limit of -1 keeps trailing empty strings, so an empty last field written as a bare "
		// || " still takes its own slot. Example: "a ||  || b" gives ["a", "", "b"], and "a || "
		// gives ["a", ""]. Without it, trailing empty fields would be dropped and the fixed
		// indices below could fail.
		String[] buildInputsFields = buildInputsStr.split(Pattern.quote(TO_STRING_FIELD_SEPARATOR), -1);
		/* Fields are separated by "||", the individual list members
		 * inside a field are separated by "|".
		 */
		if (! BuildInputsRevisionId.getActiveId().getId().equals(buildInputsFields[0])) {
			/*
			 * Here is where converter is applied.
			 * Multiple conversion steps are managed: for each possible previous BuildInputs format
			 * the converter is able to convert from that old version to the next one.
			 * Conversion starts from the suspected most aged revision till the current one, step by step.
			 * During each conversion step, the BuildInputs format is updated with expected one.
			 *
			 * This is based on the way buildInputsFields[0] reference is built and is managed for new BuildInputs.
			 *
			 * In case of adding/deleting fields in the BuildInputs stream the subsequent rules has to be properly applied !
			 *
			 * - REMOVING a field from the serialization field array does NOT require a format increase and
			 *   ALL the possible previews BuildInputs formats have to be converted to the one without the removed field;
			 *
			 * - ADDING a field in any position into the serialization field array require a
			 *   buildInputsRevisionId format increase (BuildInputsRevisionId data structure) and
		     *   ALL the possible previews BuildInputs formats have to be converted to the last one.
			 *
			 */
			buildInputsFields = convert(buildInputsFields);
		}
		BuildInputs buildInputs = null;
		try {
			buildInputs = new BuildInputs
					(project,
					 buildInputsFields[1], Boolean.parseBoolean(buildInputsFields[2]), BuildType.valueOf(buildInputsFields[3]), buildInputsFields[4],
					 // As Target is an interface, the abstract field is not serialized
					  MCUProductDbResources.getInstance().getTarget(buildInputsFields[5]));
			// The same target name is looked up again to resolve the CPU at index 6 and the core
			// at index 7.
			Cpu cpu = MCUProductDbResources.getInstance().getTarget(buildInputsFields[5]).getCpu(buildInputsFields[6]);
			Core core = cpu.getCore(buildInputsFields[7]);
			buildInputs.setPrefix(buildInputsFields[8]);
			buildInputs.setPath(buildInputsFields[9]);

			// addFields with ITEMS
			buildInputs.addCIncludePaths(getFieldItems(buildInputsFields[10]));
			buildInputs.addASMIncludePaths(getFieldItems(buildInputsFields[11]));
			buildInputs.addExcludePaths(getFieldItems(buildInputsFields[12]));
			buildInputs.addCSymbols(getFieldItems(buildInputsFields[13]));
			buildInputs.addASMSymbols(getFieldItems(buildInputsFields[14]));
			// CurrentSourceEntries are necessary to remove/reset source entries from local copy of .project file
			buildInputs.addCurrentSourceEntries(getFieldItems(buildInputsFields[15]));
			buildInputs.addCurrentCommonSourceEntries(getFieldItems(buildInputsFields[16]));
			buildInputs.addLinkedLibraryPaths(getFieldItems(buildInputsFields[17]));
			buildInputs.setLinkScript(buildInputsFields[18]);
			buildInputs.setManagedMakefile(Boolean.parseBoolean(buildInputsFields[19]));
			CpuCoreSecureModeEnum _coreSecureMode = CpuCoreSecureModeEnum.fromString(buildInputsFields[20]);
			// An unknown or empty secure mode falls back to NonSecure, so coreMode is always set
			// after parsing.
			buildInputs.setCoreMode(_coreSecureMode == null ? new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure) : new CpuCoreMode(core, _coreSecureMode));
			try {
				buildInputs.setOptimizationLevel(BuildOptimizationLevelEnum.fromString(buildInputsFields[21]));
			} catch (IllegalArgumentException e) {
				// leave default option of automatic selection
			}
			buildInputs.setSecureLibrary(buildInputsFields[22]); // can handle empty string
			buildInputs.addLinkedSecureAdditionalObjectPaths(getFieldItems(buildInputsFields[23]));
			try {
				buildInputs.setThreadSafeStrategy(ThreadSafeStrategyEnum.fromString(buildInputsFields[24]));
			} catch (IllegalArgumentException e) {
				// leave default thread safe strategy
			}
			// An empty field means the choice is unset and is kept as null, not false.
			buildInputs.setLinkerGroupUsage(buildInputsFields[25].isEmpty() ? null : Boolean.parseBoolean(buildInputsFields[25]));
			buildInputs.setPostBuildCmd(buildInputsFields[26]);
			buildInputs.setOutputFilesFormat(buildInputsFields[27]);
			// Formats without a pre build command field get an empty one
			buildInputs.setPreBuildCmd(buildInputsFields.length >= 29 ? buildInputsFields[28] : TO_STRING_FIELD_CMD_SEPARATOR);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// A record with too few fields, for example a truncated one, is reported as unresolved
			// defaults.
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.BuildSetupService_Error_UnresolvedDefaults_Text, e));
		}
		catch(CoreException e){
			throw e;
		}

		return buildInputs;
	}

	/**
	 * Convert from the old BuilInput format (taken as serialization format described inside the .project file element <buildGnuCInputs>)
	 * to the current serialization format. The BuilInput converted structure is a vector of string, with the best possible initialization
	 * @param buildInputsFields
	 * @return buildInputs serialization vector of string adapted for the current revision
	 */
	private static String[] convert(String[] buildInputsFields) {
		// The steps run in sequence, and each one rewrites index 0 to the next id, so a 1.0.0
		// record passes through every step up to 1.0.6. An id that matches no step passes through
		// unchanged and is parsed as it is.
		String[] _buildInputsFields =  buildInputsFields;
		if (BuildInputsRevisionId.revA100.getId().equals(_buildInputsFields[0])) {
			_buildInputsFields = convertFromRevA100ToRevA101(_buildInputsFields);
		}
		if (BuildInputsRevisionId.revA101.getId().equals(_buildInputsFields[0])) {
			_buildInputsFields = convertFromRevA101ToRevA102(_buildInputsFields);
		}
		if (BuildInputsRevisionId.revA102.getId().equals(_buildInputsFields[0])) {
			_buildInputsFields = convertFromRevA102ToRevA103(_buildInputsFields);
		}
		if (BuildInputsRevisionId.revA103.getId().equals(_buildInputsFields[0])) {
			_buildInputsFields = convertFromRevA103ToRevA104(_buildInputsFields);
		}
		if (BuildInputsRevisionId.revA104.getId().equals(_buildInputsFields[0])) {
			_buildInputsFields = convertFromRevA104ToRevA105(_buildInputsFields);
		}
		if (BuildInputsRevisionId.revA105.getId().equals(_buildInputsFields[0])) {
			_buildInputsFields = convertFromRevA105ToRevA106(_buildInputsFields);
		}
		return _buildInputsFields;
	}

	/**
	 * Covert from buildInputs format conforming to revA 1.0.0 to the next one, buildInputs conforming to revA 1.0.1
	 *
	 * @param buildInputsFields BuildInputs to be changed
	 * @return string list converted from old BuildInputs format
	 */
	private static String[] convertFromRevA100ToRevA101(String[] buildInputsFields) {
		List<String> buildInputsFieldList = new ArrayList<>();
		buildInputsFieldList.addAll(Arrays.asList(buildInputsFields));
		buildInputsFieldList.add("");
		buildInputsFieldList.add("");
		// Each step stamps the next revision id so that the following step in convert recognizes
		// it.
		buildInputsFieldList.set(0, BuildInputsRevisionId.revA101.getId());
		String _buildInputsStr = "";
		List<String> _buildInputs = new ArrayList<>();
		// This reads the original array, not the list. Indices 14 and 15 here sit before the core
		// field inserted at 7 in the 1.0.2 to 1.0.3 step, so they become 15 and 16, the source and
		// common source entries. Their items are merged into 14 and 15 is cleared. Duplicates are
		// collapsed later when the items go into a set.
		_buildInputs.addAll(getFieldItems(buildInputsFields[14]));
		_buildInputs.addAll(getFieldItems(buildInputsFields[15]));
		for(String fieldItem : _buildInputs){
			if (_buildInputsStr.isEmpty()) {
				_buildInputsStr = fieldItem;
			} else {
				_buildInputsStr += TO_STRING_FIELD_ITEMS_SEPARATOR + fieldItem;
			}
		}
		buildInputsFieldList.set(14, _buildInputsStr);
		buildInputsFieldList.set(15, "");
		return buildInputsFieldList.toArray(new String[0]);
	}

	/**
	 * Covert from buildInputs format conforming to revA 1.0.1 to the next one, buildInputs conforming to revA 1.0.2
	 *
	 * @param buildInputsFields BuildInputs to be changed
	 * @return string list converted from old BuildInputs format
	 */
	private static String[] convertFromRevA101ToRevA102(String[] buildInputsFields) {
		List<String> buildInputsFieldList = new ArrayList<>();
		buildInputsFieldList.addAll(Arrays.asList(buildInputsFields));
		// This appends empty slots for the secure library and the secure additional objects.
		buildInputsFieldList.add("");
		buildInputsFieldList.add("");
		buildInputsFieldList.set(0, BuildInputsRevisionId.revA102.getId());
		return buildInputsFieldList.toArray(new String[0]);
	}

	/**
	 * Covert from buildInputs format conforming to revA 1.0.2 to the next one, buildInputs conforming to revA 1.0.3
	 *
	 * @param buildInputsFields BuildInputs to be changed
	 * @return string list converted from old BuildInputs format
	 */
	private static String[] convertFromRevA102ToRevA103(String[] buildInputsFields) {
		List<String> buildInputsFieldList = new ArrayList<>();
		// This inserts "0" as the core id at index 7, because earlier records hold only the CPU id
		// at index 6. Only indices 7 to 22 are copied, so a 1.0.2 record is expected to have 23
		// fields and comes out with 24. Extra fields are dropped, and missing ones become null
		// because copyOfRange pads with null.
		buildInputsFieldList.addAll(Arrays.asList(Arrays.copyOfRange(buildInputsFields, 0, 7)));
		buildInputsFieldList.add("0");
		buildInputsFieldList.addAll(Arrays.asList(Arrays.copyOfRange(buildInputsFields, 7, 23)));
		buildInputsFieldList.set(0, BuildInputsRevisionId.revA103.getId());
		return buildInputsFieldList.toArray(new String[0]);
	}

	/**
	 * Covert from buildInputs format conforming to revA 1.0.3 to the next one, buildInputs conforming to revA 1.0.4
	 *
	 * @param buildInputsFields BuildInputs to be changed
	 * @return string list converted from old BuildInputs format
	 */
	private static String[] convertFromRevA103ToRevA104(String[] buildInputsFields) {
		List<String> buildInputsFieldList = new ArrayList<>();
		buildInputsFieldList.addAll(Arrays.asList(buildInputsFields));
		buildInputsFieldList.add("");
		// The appended empty slot becomes the thread safe strategy. fromString then fails to parse
		// it and keeps None.
		buildInputsFieldList.set(0, BuildInputsRevisionId.revA104.getId());
		return buildInputsFieldList.toArray(new String[0]);
	}

	/**
	 * Covert from buildInputs format conforming to revA 1.0.4 to the next one, buildInputs conforming to revA 1.0.5
	 *
	 * @param buildInputsFields BuildInputs to be changed
	 * @return string list converted from old BuildInputs format
	 */
	private static String[] convertFromRevA104ToRevA105(String[] buildInputsFields) {
		List<String> buildInputsFieldList = new ArrayList<>();
		buildInputsFieldList.addAll(Arrays.asList(buildInputsFields));
		buildInputsFieldList.add("");
		buildInputsFieldList.set(0, BuildInputsRevisionId.revA105.getId());
		return buildInputsFieldList.toArray(new String[0]);
	}

	/**
	 * Covert from buildInputs format conforming to revA 1.0.5 to the next one, buildInputs conforming to revA 1.0.6
	 *
	 * @param buildInputsFields BuildInputs to be changed
	 * @return string list converted from old BuildInputs format
	 */
	private static String[] convertFromRevA105ToRevA106(String[] buildInputsFields) {
		List<String> buildInputsFieldList = new ArrayList<>();
		buildInputsFieldList.addAll(Arrays.asList(buildInputsFields));
		buildInputsFieldList.add("");
		buildInputsFieldList.add("");
		// A converted record ends with 28 fields, indices 0 to 27. The pre-build command at index
		// 28 is then absent, and fromString substitutes "::".
		buildInputsFieldList.set(0, BuildInputsRevisionId.revA106.getId());
		return buildInputsFieldList.toArray(new String[0]);
	}

	/**
	 * Get every single field item as Collection of string
	 * @param buildInputsFieldStr array field separated by ITEMS_FIELD_SEPARATOR symbol:
	 *        each array element is separated by ITEMS_FIELD_SEPARATOR symbol
	 * @return list containing all of every single field item
	 */
	private static Collection<String> getFieldItems(String buildInputsFieldStr) {
		// Without a limit, split drops trailing empty strings, and remove("") removes only the
		// first empty item. This turns an empty field into an empty list: "" gives [""], which
		// becomes []. "x | y" gives [x, y].
		String[] buildInputsFieldItems = buildInputsFieldStr.split(Pattern.quote(TO_STRING_FIELD_ITEMS_SEPARATOR));
		List<String> fieldItemSet = new ArrayList<>();
		fieldItemSet.addAll(Arrays.asList(buildInputsFieldItems));
		fieldItemSet.remove("");
		return fieldItemSet;
	}

	/**
	 * Filter a filePath string changing its path separators to Unix ones
	 * @param filePath Path containing path separator
	 * @return filePath path containing Unix path separators
	 */
	private static String pathDescriptionMultiPlatformAdapter(String filePath) {
		return SystemPathAdpaterUtils.separatorsToUnix(filePath);
	}

	/**
	 * Filter every filePath string in the filePaths set changing its path separators,
	 * See {@code pathDescriptionMultiPlatformAdapter(String filePath)}
	 * @param filePaths Set of paths containing path separators
	 * @return HashSet of paths containing Unix path separators
	 */
	private static Set<String> pathDescriptionMultiPlatformAdapter(Set<String> filePaths) {
		Set<String> filePathSet = new HashSet<>();
		// The cast selects the Collection overload. Without it the call resolves to this Set
		// method again and recurses without end.
		filePathSet.addAll(pathDescriptionMultiPlatformAdapter((Collection<String>)filePaths));
		return filePathSet;
	}

	/**
	 * Filter every filePath string in the filePaths Collection changing its path separators,
	 * See {@code pathDescriptionMultiPlatformAdapter(String filePath)}
	 * @param filePaths Collection of paths containing path separators
	 * @return List of paths containing Unix path separators, without duplicates
	 */
	private static Collection<String> pathDescriptionMultiPlatformAdapter(Collection<String> filePaths) {
		// Order is kept and the first occurrence wins among paths that become equal after
		// separator conversion.
		List<String> filePathSet = new ArrayList<>();
		for (String filePath : filePaths) {
			String _filePath = pathDescriptionMultiPlatformAdapter(filePath);
			if (! filePathSet.contains(_filePath)) {
				filePathSet.add(_filePath);
			}
		}
		return filePathSet;
	}

	public boolean isBootModeActive() {
		return isBootModeActive;
	}

	/**
	 * The flag is not part of toString, so it is lost on a round trip through fromString.
	 */
	public void setIsBootModeActive(boolean isBootModeActive) {
		this.isBootModeActive = isBootModeActive;
	}

	/**
	 * @return the preBuildCmd
	 */
	public Map<String, String> getPreBuildCmd() {
		return preBuildCmd;
	}

	/**
	 * @param preBuildCmd the preBuildCmd to set
	 */
	public void setPreBuildCmd(Map<String, String> preBuildCmd) {
		// After either setter runs, the map is never null. Only the constructor leaves it null,
		// and toString checks for that.
		this.preBuildCmd = (preBuildCmd != null) ? preBuildCmd : new HashMap<String, String>();
	}

	/**
	 * @param preBuildCmd the preBuildCmd to set
	 */
	public void setPreBuildCmd(String preBuildCmd) {
		this.preBuildCmd = new HashMap<>();
		// Both "" and a bare "::" mean there is no command and leave the map empty.
		if (! preBuildCmd.isEmpty() && ! preBuildCmd.equals(TO_STRING_FIELD_CMD_SEPARATOR)) {
			// Serialization format has key (old file) :: value (newFile) format
			String[] preBuildCmdInfo = preBuildCmd.split(TO_STRING_FIELD_CMD_SEPARATOR, 2);
			// The limit of 2 keeps any further "::" in the value. Example: "a::b::c" gives key "a"
			// and value "b::c".
			this.preBuildCmd.put(preBuildCmdInfo[0], preBuildCmdInfo[1]);
		}
	}

}
