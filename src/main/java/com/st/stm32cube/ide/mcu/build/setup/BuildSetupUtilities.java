package com.st.stm32cube.ide.mcu.build.setup;

import com.st.stm32cube.common.ecosystemintegration.core.ArmArchitectureEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.build.UiMessages;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Fpu;
import com.st.stm32cube.ide.mcu.productdb.core.FpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Reads and writes the settings of the managed build configurations of a project (target, tool chain options,
 * symbols, include paths, source entries, libraries...). Options are the ones of the configuration's tool chain
 * ({@link IToolChainInfo}); settings of the C compiler and linker also go to the C++ compiler and linker of C++
 * projects.
 */
public class BuildSetupUtilities {

	/**
	 * Kind of build artefact of a project.
	 */
	public enum BuildType {
		/**
		 * Each constant holds its key, its project type suffix, its CDT artefact type id and its
		 * artefact file extension.
		 */
		Executable("Executable", "exe", "org.eclipse.cdt.build.core.buildArtefactType.exe", "elf"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		StaticLibrary("StaticLibrary", "staticlib", "org.eclipse.cdt.build.core.buildArtefactType.staticLib", "a"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private final String key;
		private final String projectTypeSuffix;
		private final String artefactType;
		private final String artefactExtension;

		BuildType(String key, String projectTypeSuffix, String artefactType, String artefactExtension) {
			this.key = key;
			this.projectTypeSuffix = projectTypeSuffix;
			this.artefactType = artefactType;
			this.artefactExtension = artefactExtension;
		}

		/**
		 * @param toolChainId id of a tool chain ({@link IToolChainInfo#getId()})
		 * @return the id of the tool chain's project type for this build type
		 */
		public String getId(String toolChainId) {
			// For example, Executable with tool chain id "tc" gives "tc.target.exe".
			return toolChainId + ".target." + projectTypeSuffix; //$NON-NLS-1$
		}

		/**
		 * @param key a build type key, case is ignored
		 * @return the build type of that key, <code>null</code> if none
		 */
		public static BuildType fromKey(String key) {
			for (BuildType buildType : values()) {
				// equalsIgnoreCase is false for a null key, so fromKey(null) returns null.
				if (buildType.key.equalsIgnoreCase(key)) {
					return buildType;
				}
			}
			return null;
		}

		/**
		 * @return the keys of the build types
		 */
		public static Collection<String> getSupportedKeys() {
			List<String> keys = new ArrayList<>();
			for (BuildType buildType : values()) {
				// The keys keep the declaration order of the constants.
				keys.add(buildType.key);
			}
			return keys;
		}
	}

	/** Symbol defined in the debug build configurations. */
	private static final String DEBUG_SYMBOL = "DEBUG"; //$NON-NLS-1$

	/** Instruction set of the Cortex-M cores. */
	private static final String INSTRUCTION_SET = "thumb"; //$NON-NLS-1$

	/** Separator of the commands of a pre/post build step. */
	private static final String COMMAND_SEPARATOR = " && "; //$NON-NLS-1$

	/** Link script option value of a file of the project. */
	private static final String PROJECT_FILE_VALUE = "${workspace_loc:/${ProjName}/%s}"; //$NON-NLS-1$

	private static final String PROJECT_NAME_VARIABLE = "${ProjName}"; //$NON-NLS-1$

	private static final Pattern WORKSPACE_LOC = Pattern.compile("\\$\\{workspace_loc:(.*)\\}"); //$NON-NLS-1$

	private BuildSetupUtilities() {
		// No instance
	}

	//
	// Configurations
	//

	/**
	 * @param configs the configurations the tool chain defines for the project type
	 * @param buildType build type
	 * @param isDebug <code>true</code> for the debug configuration, <code>false</code> for the release one
	 * @param tcInfo tool chain
	 * @return the configuration new configurations of that kind are copied from
	 * @throws BuildException when there is none
	 */
	public static Configuration getBaseConfiguration(IConfiguration[] configs, BuildType buildType, boolean isDebug,
			IToolChainInfo tcInfo) throws BuildException {
		// Base configurations are found by their exact name "Debug" or "Release"; the result is
		// cast to the internal Configuration type.
		String name = isDebug ? "Debug" : "Release"; //$NON-NLS-1$ //$NON-NLS-2$
		for (IConfiguration config : configs) {
			if (config.getName().equals(name)) {
				return (Configuration) config;
			}
		}
		throw new BuildException(String.format(UiMessages.BuildSetup_BaseConfig_NotExist_Text, name));
	}

	/**
	 * Creates a configuration in the project description, copied from a base configuration. A configuration of the
	 * same name is replaced.
	 *
	 * @return the new configuration
	 */
	public static Configuration addConfig(Configuration baseConfig, ManagedProject managedProject,
			ICProjectDescription description, String name, IToolChainInfo tcInfo) {
		return new Configuration(managedProject, baseConfig, name);
	}

	/**
	 * Makes the first configuration of the project description the active one.
	 */
	public static void setActiveProjectConfiguration(ICProjectDescription description) {
		// The description must hold at least one configuration. The one at index 0 becomes active.
		description.setActiveConfiguration(description.getConfigurations()[0]);
	}

	/**
	 * @return the configurations of the project
	 * @throws BuildException when the project has no build information
	 */
	public static Iterable<IConfiguration> getConfigs(IProject project) throws BuildException {
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		if (buildInfo == null) {
			throw new BuildException(String.format(UiMessages.BuildSetup_BuildInfo_NotExist_Text, project.getName()));
		}
		// The list is a fixed-size view of the array, so callers cannot add or remove
		// configurations through it.
		return Arrays.asList(buildInfo.getManagedProject().getConfigurations());
	}

	/**
	 * Copies the C compiler and linker settings of every configuration of the project to the C++ compiler and
	 * linker, and saves them. A project without build configurations is left as is.
	 */
	public static void convertToCpp(IProject project) throws BuildException {
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		// Unlike getConfigs, a missing build info is not an error here.
		if (buildInfo == null) {
			return;
		}
		for (IConfiguration config : buildInfo.getManagedProject().getConfigurations()) {
			// Tool chain info is taken for each configuration, because option ids come from the
			// configuration's own tool chain.
			IToolChainInfo tc = ToolChainHelper.getToolChainInfo(config);
			// The list options are merged, not replaced: C values missing from the C++ option are
			// appended after its current values.
			copyListOption(config, tc.getCSymbolsId(), tc.getCppSymbolsId());
			copyListOption(config, tc.getCIncludePathsId(), tc.getCppIncludePathsId());
			copyListOption(config, tc.getCLibrariesId(), tc.getCppLibrariesId());
			copyListOption(config, tc.getCAdditionalObjectsId(), tc.getCppAdditionalObjectsId());
			// Single-value options are overwritten with the C value.
			copyOption(config, tc.getCOptimizationLevelId(), tc.getCppOptimizationLevelId());
			copyOption(config, tc.getCLinkScriptId(), tc.getCppLinkScriptId());
			// The library group flag is copied as a boolean; its option holds no string value.
			option(config, tc.getCppLibraryGroupId()).setValue(option(config, tc.getCLibraryGroupId()).getBooleanValue());
		}
		// Saved once, after all configurations have been converted.
		ManagedBuildManager.saveBuildInfo(project, true);
	}

	//
	// Target and tool chain
	//

	/**
	 * Sets the tool chain used by the configuration.
	 */
	public static void setToolchain(IConfiguration config, IToolChainInfo tcInfo) throws BuildException {
		option(config, tcInfo.getBuildOptionToolChainId()).setValue(tcInfo.getId());
	}

	/**
	 * Sets the kind of artefact the configuration builds.
	 */
	public static void setBuildArtifactType(IConfiguration config, BuildType buildType) throws BuildException {
		config.setBuildArtefactType(buildType.artefactType);
	}

	/**
	 * Sets the file extension of the artefact, after its kind ({@link #setBuildArtifactType}).
	 */
	public static void setBuildArtefactExtension(IConfiguration config) {
		for (BuildType buildType : BuildType.values()) {
			// There is no break and the artefact types differ, so at most one extension is set. An
			// unknown artefact type leaves the extension unchanged. Call this after
			// setBuildArtifactType.
			if (buildType.artefactType.equals(config.getBuildArtefactType())) {
				config.setArtifactExtension(buildType.artefactExtension);
			}
		}
	}

	public static void setMcu(IConfiguration config, Mcu mcu) throws BuildException {
		option(config, info(config).getBuildOptionMcuId()).setValue(mcu.getName());
	}

	/**
	 * @return the MCU of the configuration, <code>null</code> if it is not set or not supported
	 */
	public static Mcu getMcu(IConfiguration config) throws BuildException {
		// The MCU option holds the MCU name, which is looked up in the product database.
		return MCUProductDbResources.getInstance().getMcu(option(config, info(config).getBuildOptionMcuId()).getStringValue());
	}

	/**
	 * Sets the CPU and core (ids in the MCU) of the configuration.
	 */
	public static void setCore(IConfiguration config, Core core) throws BuildException {
		// Core ids are looked up inside the CPU (see getCore), so both options must be set
		// together.
		option(config, info(config).getBuildOptionCpuId()).setValue(core.getCpu().getId());
		option(config, info(config).getBuildOptionCoreId()).setValue(core.getId());
	}

	/**
	 * @return the core of the configuration, <code>null</code> if the MCU, CPU or core is not set or not supported
	 */
	public static Core getCore(IConfiguration config) throws BuildException {
		Mcu mcu = getMcu(config);
		// A null at any step (MCU, CPU, core) makes the result null.
		Cpu cpu = mcu == null ? null : mcu.getCpu(option(config, info(config).getBuildOptionCpuId()).getStringValue());
		return cpu == null ? null : cpu.getCore(option(config, info(config).getBuildOptionCoreId()).getStringValue());
	}

	/**
	 * Sets the board of the configuration (the generic board name for a MCU without board).
	 */
	public static void setBoard(IConfiguration config, Board board) throws BuildException {
		option(config, info(config).getBuildOptionBoardId()).setValue(board.getName());
	}

	/**
	 * @return the board of the configuration, <code>null</code> for a generic board or none
	 */
	public static Board getBoard(IConfiguration config) throws BuildException {
		return MCUProductDbResources.getInstance().getBoard(option(config, info(config).getBuildOptionBoardId()).getStringValue());
	}

	/**
	 * Sets the FPU and the float ABI (hard with a FPU, soft without).
	 */
	public static void setFpu(IConfiguration config, Fpu fpu) throws BuildException {
		// A FPU without a core counts as None, so it gets the soft float ABI.
		FpuCoreEnum fpuCore = fpu.getFpuCore() == null ? FpuCoreEnum.None : fpu.getFpuCore();
		option(config, info(config).getBuildOptionFpuId()).setValue(fpuCore.toString());
		option(config, info(config).getBuildOptionFloatAbiId()).setValue(FpuCoreEnum.None.equals(fpuCore) ? "soft" : "hard"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setInstructionSet(IConfiguration config) throws BuildException {
		option(config, info(config).getBuildOptionInstructionSetId()).setValue(INSTRUCTION_SET);
	}

	public static void setInfoParallelBuild(IConfiguration config) {
		config.setParallelBuildOn(true);
	}

	/**
	 * Sets whether the makefiles are generated by the IDE.
	 */
	public static void setManagedMakefile(IConfiguration config, boolean isManagedMakefile) throws BuildException {
		config.setManagedBuildOn(isManagedMakefile);
	}

	public static void setScannerDiscovery(IConfiguration config, boolean enabled) {
		config.setAutoDiscoveryEnabled(enabled);
	}

	/**
	 * Sets the TrustZone secure mode (CMSE) for cores of the M architecture.
	 */
	public static void setSecureMode(IConfiguration config, ArmArchitectureEnum architecture) throws BuildException {
		if (architecture.isMArchitecture()) {
			// For other architectures the option is left as it is; it is not set to false.
			option(config, info(config).getBuildOptionSecureModeId()).setValue(true);
		}
	}

	/**
	 * Sets the secure (CMSE import) library the configuration produces.
	 */
	public static void setSecureLibrary(IConfiguration config, String secureLibrary) throws BuildException {
		option(config, info(config).getBuildOptionSecureLibraryId()).setValue(secureLibrary);
	}

	/**
	 * Sets the output files produced after the build: each of ".hex", ".bin", ".srec" the format names.
	 */
	public static void setOutputFilesFormat(IConfiguration config, String outputFilesFormat) throws BuildException {
		// A case-insensitive substring test. ".HEX,.bin" turns hex and binary on and srec off.
		// Null or empty turns all three off.
		String format = outputFilesFormat == null ? "" : outputFilesFormat.toLowerCase(); //$NON-NLS-1$
		option(config, info(config).getConvertHexId()).setValue(format.contains(".hex")); //$NON-NLS-1$
		option(config, info(config).getConvertBinaryId()).setValue(format.contains(".bin")); //$NON-NLS-1$
		option(config, info(config).getConvertSrecId()).setValue(format.contains(".srec")); //$NON-NLS-1$
	}

	public static void setOptimizationLevel(IConfiguration config, BuildOptimizationLevelEnum level) throws BuildException {
		// Only the C option, or the C and C++ options for a C++ project.
		for (String id : ids(config, info(config).getCOptimizationLevelId(), info(config).getCppOptimizationLevelId())) {
			option(config, id).setValue(getOptimizationFlag(level));
		}
	}

	/**
	 * @return the compiler flag of an optimisation level
	 */
	private static String getOptimizationFlag(BuildOptimizationLevelEnum level) {
		switch (level) {
		case None:
			return "-O0"; //$NON-NLS-1$
		case Optimize:
			return "-O1"; //$NON-NLS-1$
		case More:
			return "-O2"; //$NON-NLS-1$
		case Most:
			return "-O3"; //$NON-NLS-1$
		case Size:
			return "-Os"; //$NON-NLS-1$
		case Speed:
			return "-Ofast"; //$NON-NLS-1$
		default:
			// Every other level maps to -Og.
			return "-Og"; //$NON-NLS-1$
		}
	}

	//
	// Build inputs defaults
	//

	/**
	 * Stores the serialised build inputs the configuration was set up with.
	 */
	public static void setDefaults(IConfiguration config, String defaults) throws BuildException {
		option(config, info(config).getBuildOptionDefaultsId()).setValue(defaults);
	}

	/**
	 * @return the serialised build inputs the configuration was set up with
	 * @throws BuildException when the configuration has none
	 */
	public static String getDefaults(IConfiguration config) throws BuildException {
		String defaults = option(config, info(config).getBuildOptionDefaultsId()).getStringValue();
		// Only an unset value is an error; an empty string is returned.
		if (defaults == null) {
			throw new BuildException(String.format(UiMessages.BuildSetup_Defaults_Undefined_Text, config.getName()));
		}
		return defaults;
	}

	//
	// Pre and post build steps
	//

	/**
	 * Replaces in the post-build step the previous command by the new one; other commands of the step are kept.
	 */
	public static void setPostBuildCmd(IConfiguration config, String newCmd, String oldCmd) {
		// A null command becomes an empty list: a null old command removes nothing, and a null new
		// command adds nothing.
		config.setPostbuildStep(replaceCommands(config.getPostbuildStep(), asList(oldCmd), asList(newCmd)));
	}

	/**
	 * Replaces in the pre-build step the previous commands (map values) by the new ones; other commands of the step
	 * are kept.
	 */
	public static void setPreBuildCmd(IConfiguration config, Map<String, String> newCmd, Map<String, String> oldCmd) {
		config.setPrebuildStep(replaceCommands(config.getPrebuildStep(),
				oldCmd == null ? List.of() : oldCmd.values(), newCmd == null ? List.of() : newCmd.values()));
	}

	private static List<String> asList(String command) {
		return command == null ? List.of() : List.of(command);
	}

	private static String replaceCommands(String step, Collection<String> oldCommands, Collection<String> newCommands) {
		List<String> commands = new ArrayList<>();
		// split takes a regex, so the separator is quoted. Commands only match whole and exactly.
		// Example: step "a && b", old ["b"], new ["c"] gives "a && c".
		for (String command : step.split(Pattern.quote(COMMAND_SEPARATOR))) {
			// Empty pieces are dropped, so an empty step does not leave a leading separator.
			if (!command.isEmpty() && !oldCommands.contains(command)) {
				commands.add(command);
			}
		}
		for (String command : newCommands) {
			// Kept commands stay in place. New ones are appended only if they are not already in
			// the step.
			if (!command.isEmpty() && !commands.contains(command)) {
				commands.add(command);
			}
		}
		// With no command left, the step is the empty string.
		return String.join(COMMAND_SEPARATOR, commands);
	}

	//
	// Symbols, include paths, source entries, libraries, objects, excluded paths
	//

	/**
	 * Adds C symbols (and the debug symbol to a debug configuration).
	 */
	public static void addCSymbols(IConfiguration config, boolean isDebug, Collection<String> symbols) throws BuildException {
		for (String id : ids(config, info(config).getCSymbolsId(), info(config).getCppSymbolsId())) {
			// DEBUG comes first. add() skips values already present, so repeated calls do not
			// duplicate it.
			addListValues(config, id, withDebugSymbol(isDebug, symbols));
		}
	}

	/**
	 * Adds assembler symbols (and the debug symbol to a debug configuration).
	 */
	public static void addASMSymbols(IConfiguration config, boolean isDebug, Collection<String> symbols) throws BuildException {
		addListValues(config, info(config).getASMSymbolsId(), withDebugSymbol(isDebug, symbols));
	}

	private static Collection<String> withDebugSymbol(boolean isDebug, Collection<String> symbols) {
		List<String> values = new ArrayList<>();
		if (isDebug) {
			values.add(DEBUG_SYMBOL);
		}
		// symbols must not be null.
		values.addAll(symbols);
		return values;
	}

	public static void removeCSymbols(IConfiguration config, Collection<String> symbols) throws BuildException {
		for (String id : ids(config, info(config).getCSymbolsId(), info(config).getCppSymbolsId())) {
			// DEBUG is only removed if it is in the given symbols.
			removeListValues(config, id, symbols);
		}
	}

	public static void removeASMSymbols(IConfiguration config, Collection<String> symbols) throws BuildException {
		removeListValues(config, info(config).getASMSymbolsId(), symbols);
	}

	public static void addCIncludePaths(IConfiguration config, Collection<String> paths) throws BuildException {
		for (String id : ids(config, info(config).getCIncludePathsId(), info(config).getCppIncludePathsId())) {
			addListValues(config, id, paths);
		}
	}

	public static void addASMIncludePaths(IConfiguration config, Collection<String> paths) throws BuildException {
		addListValues(config, info(config).getASMIncludePathsId(), paths);
	}

	public static void removeCIncludePaths(IConfiguration config, Collection<String> paths) throws BuildException {
		for (String id : ids(config, info(config).getCIncludePathsId(), info(config).getCppIncludePathsId())) {
			removeListValues(config, id, paths);
		}
	}

	public static void removeASMIncludePaths(IConfiguration config, Collection<String> paths) throws BuildException {
		removeListValues(config, info(config).getASMIncludePathsId(), paths);
	}

	/**
	 * Adds source folders or files (project-relative paths).
	 */
	public static void addSourceEntries(IConfiguration config, Collection<String> entries) {
		config.setSourceEntries(add(config.getSourceEntries(), entries));
	}

	public static void removeSourceEntries(IConfiguration config, Collection<String> entries) {
		config.setSourceEntries(remove(config.getSourceEntries(), entries));
	}

	/**
	 * Adds paths excluded from the build (project-relative paths).
	 */
	public static void addExcludedPaths(IConfiguration config, Collection<String> paths) {
		config.setExcludedPaths(add(config.getExcludedPaths(), paths));
	}

	public static void removeExcludedPaths(IConfiguration config, Collection<String> paths) {
		config.setExcludedPaths(remove(config.getExcludedPaths(), paths));
	}

	/**
	 * Adds libraries to link.
	 *
	 * @param groupUsage whether the libraries are linked as a group; <code>null</code> leaves the setting as is
	 */
	public static void addLinkedLibraryPaths(IConfiguration config, Collection<String> paths, Boolean groupUsage)
			throws BuildException {
		for (String id : ids(config, info(config).getCLibrariesId(), info(config).getCppLibrariesId())) {
			addListValues(config, id, paths);
		}
		// The group flag is applied after the list change; null leaves it untouched.
		setLibraryGroup(config, groupUsage);
	}

	/**
	 * Removes libraries to link.
	 *
	 * @param groupUsage whether the libraries are linked as a group; <code>null</code> leaves the setting as is
	 */
	public static void removeLinkedLibraryPaths(IConfiguration config, Collection<String> paths, Boolean groupUsage)
			throws BuildException {
		for (String id : ids(config, info(config).getCLibrariesId(), info(config).getCppLibrariesId())) {
			removeListValues(config, id, paths);
		}
		setLibraryGroup(config, groupUsage);
	}

	private static void setLibraryGroup(IConfiguration config, Boolean groupUsage) throws BuildException {
		if (groupUsage != null) {
			for (String id : ids(config, info(config).getCLibraryGroupId(), info(config).getCppLibraryGroupId())) {
				option(config, id).setValue(groupUsage.booleanValue());
			}
		}
	}

	/**
	 * Adds objects to link.
	 */
	public static void addLinkedAdditionalObjectPaths(IConfiguration config, Collection<String> paths) throws BuildException {
		for (String id : ids(config, info(config).getCAdditionalObjectsId(), info(config).getCppAdditionalObjectsId())) {
			addListValues(config, id, paths);
		}
	}

	//
	// Link script
	//

	/**
	 * Sets the link script option value (a path or a <code>${workspace_loc:...}</code> value).
	 */
	public static void setLinkScript(IConfiguration config, String linkScript) throws BuildException, CoreException {
		for (String id : ids(config, info(config).getCLinkScriptId(), info(config).getCppLinkScriptId())) {
			option(config, id).setValue(linkScript);
		}
	}

	/**
	 * Sets as link script a file at the root of the configuration's project.
	 */
	public static void setAdaptedLinkScript(IConfiguration config, String fileName) throws BuildException, CoreException {
		// For example, "X.ld" gives "${workspace_loc:/${ProjName}/X.ld}", which each project
		// resolves to its own root.
		setLinkScript(config, String.format(PROJECT_FILE_VALUE, fileName));
	}

	/**
	 * @return the link script option value, <code>null</code> if not set
	 */
	public static String getLinkScriptOptValue(IConfiguration config) throws CoreException, BuildException {
		// Only the C option is read; setLinkScript and convertToCpp keep the C++ one equal to it.
		return option(config, info(config).getCLinkScriptId()).getStringValue();
	}

	/**
	 * @return the file system path of the link script, <code>null</code> if not set
	 */
	public static String getLinkScript(IConfiguration config) throws BuildException {
		String linkScript = option(config, info(config).getCLinkScriptId()).getStringValue();
		if (linkScript == null) {
			return null;
		}
		// ${ProjName} is substituted first. For project P, "${workspace_loc:/${ProjName}/X.ld}"
		// becomes "${workspace_loc:/P/X.ld}", and group 1 is the workspace path "/P/X.ld".
		linkScript = linkScript.replace(PROJECT_NAME_VARIABLE, config.getOwner().getName());
		Matcher workspaceLoc = WORKSPACE_LOC.matcher(linkScript);
		// matches() needs the whole value to be a single workspace_loc reference. Any other value
		// is returned after the substitution.
		if (workspaceLoc.matches()) {
			return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(workspaceLoc.group(1))).getLocation().toOSString();
		}
		return linkScript;
	}

	//
	// Helpers
	//

	private static IToolChainInfo info(IConfiguration config) {
		return ToolChainHelper.getToolChainInfo(config);
	}

	private static IOption option(IConfiguration config, String id) {
		// Options are found by superclass id, since the tool chain's option instances carry ids
		// derived from the option ids of IToolChainInfo.
		return config.getToolChain().getOptionBySuperClassId(id);
	}

	/**
	 * @return the C option id, and the C++ one when the configuration's project is a C++ project
	 */
	private static List<String> ids(IConfiguration config, String cId, String cppId) {
		// The configuration's owner is taken to be a project.
		if (ProjectLanguageEnum.CPP.equals(ProjectUtilities.getProjectLanguage((IProject) config.getOwner()))) {
			return List.of(cId, cppId);
		}
		return List.of(cId);
	}

	private static void addListValues(IConfiguration config, String id, Collection<String> values) throws BuildException {
		IOption option = option(config, id);
		option.setValue(add(option.getStringListValue(), values));
	}

	private static void removeListValues(IConfiguration config, String id, Collection<String> values) throws BuildException {
		IOption option = option(config, id);
		option.setValue(remove(option.getStringListValue(), values));
	}

	private static String[] add(String[] list, Collection<String> values) {
		// Copied into an ArrayList, because Arrays.asList is fixed-size. Existing order and
		// duplicates are kept, and each new value is appended once.
		List<String> result = new ArrayList<>(Arrays.asList(list));
		for (String value : values) {
			if (!result.contains(value)) {
				result.add(value);
			}
		}
		return result.toArray(new String[0]);
	}

	private static String[] remove(String[] list, Collection<String> values) {
		List<String> result = new ArrayList<>(Arrays.asList(list));
		// removeAll drops every occurrence of each value.
		result.removeAll(values);
		return result.toArray(new String[0]);
	}

	private static void copyListOption(IConfiguration config, String fromId, String toId) throws BuildException {
		// A merge, so values already in the target option are kept.
		addListValues(config, toId, Arrays.asList(option(config, fromId).getStringListValue()));
	}

	private static void copyOption(IConfiguration config, String fromId, String toId) throws BuildException {
		option(config, toId).setValue(option(config, fromId).getStringValue());
	}
}
