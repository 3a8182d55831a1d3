/*
 * Turns primary project inputs into managed build configurations for the projects of a
 * hierarchical project tree. run stores the logger and returns SUCCESS at once for
 * device-tree-only inputs; otherwise the first doBuildSetup picks the target (board over MCU),
 * resolves the project tree and the build type, and passes them to the second doBuildSetup. That
 * overload walks each input config name and each default build configuration description of its
 * project, fills one BuildInputs per pair, and collects the distinct ones in a list. All collected
 * inputs then go through BuildSetupService.doBuildSetup before any goes through doBuildRefSetup.
 * The logger field, set by run, is the shared state that every error exit writes to.
 */
package com.st.stm32cube.ide.common.services.adapted.core.build;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdvancedIdeServicesConstants;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.build.BuildConfigNameGenerator;
import com.st.stm32cube.ide.common.services.build.BuildConfigurationDesc;
import com.st.stm32cube.ide.common.services.build.BuildInputs;
import com.st.stm32cube.ide.common.services.build.BuildSetupService;
import com.st.stm32cube.ide.common.services.build.DefaultBuildConfigDescFactory;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGeneratorFactory;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.MCUThreadSafeResourcesGenerator;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 *  This class provides the build setup logic. A provided logger is associated to the process to log the execution.
 *
 */
public class BuildSetupRcpServiceProcess {
	/**
	 * Result codes handed to IIdeService exit helpers; each error code carries a UI message that
	 * is filled with the arguments given at its exit point.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode{

		/**
		 * Has no message, so getMessage falls back to the constant name.
		 */
		SUCCESS(0),
		/**
		 * Filled with the root project name and the workspace root location when no project tree
		 * can be resolved.
		 */
		ERROR__PROJECT__NOTEXIST(201, UiMessages.SetupService_Error_Project_NotExist_Text),
		/**
		 * Used when building one BuildInputs throws CoreException; arguments are the input config
		 * name and the exception message.
		 */
		ERROR__BUILDSETUP__INPUTS_INTERNAL(202, UiMessages.BuildSetupService_Error_Build_InputsInternal_Text),
		/**
		 * Used when either setup pass fails for an input; arguments are that input's config name
		 * and the exception message.
		 */
		ERROR__BUILDSETUP__PROCESS_INTERNAL(203, UiMessages.BuildSetupService_Error_Build_ProcessInternal_Text),

		;
		private int code;
		private String message;

		/**
		 * Delegates with a null message, so getMessage returns the enum name instead.
		 */
		private ReturnCode (int code){this(code, null);}
		private ReturnCode (int code, String message){this.code = code;this.message = message;}

		@Override
		public int getReturnCode() {return this.code;}
		/**
		 * A null message yields toString(), which for an enum is its constant name, e.g.
		 * "SUCCESS".
		 */
		@Override
		public String getMessage() {if (this.message==null) return this.toString();else return this.message;}
	};

	/*
	 * Process own logger instance
	 */
	private Logger logger;

	/**
	 * Runs the build setup process.
	 */
	public IdeServiceReturnData run (Logger logger, BuildSetupUtilities.BuildType buildType, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		// Must be set before anything else, because the error exits in both doBuildSetup overloads
		// read this field.
		this.logger = logger;

		/*
		 * The service is skipped when only the device tree is involved.
		 */
		if(primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			// Exits without resolving any project or touching the workspace.
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}
		else {
			// buildType may be null here; the overload below resolves it.
			return doBuildSetup(buildType, primaryInputsIdeAdapter);
		}
	}

	/**
	 * Performs the hierarchical project tree build process.
	 * @return result of the service run
	 */
	private IdeServiceReturnData doBuildSetup(BuildSetupUtilities.BuildType buildType, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter){
		// Either value may be null; the board is used whenever it is non-null.
		Mcu mcuObject = primaryInputsIdeAdapter.getMcu();
		Board boardObject = primaryInputsIdeAdapter.getBoard();

		/*
		 * The Board takes precedence over the Mcu when defined.
		 */
		ITargetObject targetObject = boardObject != null ? boardObject : mcuObject;

		/*
		 * Retrieving the root project is only possible according to some criterion.
		 */
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(), primaryInputsIdeAdapter.getRootProjectName(),
			targetObject, primaryInputsIdeAdapter.isTargetTrustZoneDisabled(), primaryInputsIdeAdapter.isTargetMultiCpuDisabled(), primaryInputsIdeAdapter.getProjectStructureObject()), false);
		// A null tree means no root project matched these inputs; the error reports the requested
		// name and the workspace root location.
		if (projectTree==null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, new Object[] {primaryInputsIdeAdapter.getRootProjectName(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toString()});
		}

		/*
		 * The build type given by the caller takes precedence over the build type defined for this project.
		 * When none is specified, the default build type is used.
		 */
		BuildSetupUtilities.BuildType usrBuildType = buildType;
		// Fallback chain: caller's type, then the project's own type, then the IDE default, e.g. a
		// null caller type with a project typed StaticLibrary gives StaticLibrary.
		if(usrBuildType == null) {
			usrBuildType = primaryInputsIdeAdapter.getProjectBuildType();
		}
		if(usrBuildType == null ) {
			usrBuildType = AdvancedIdeServicesConstants.CUBE_IDE_DEFAULT_BUILD_TYPE;
		}
		return doBuildSetup(projectTree, usrBuildType, targetObject, primaryInputsIdeAdapter);
	}

	/**
	 * Creates the build configurations of the projects in the tree and sets them up.
	 * @return result of the service run
	 */
	private IdeServiceReturnData doBuildSetup(HierarchicalProjectTree projectTree, BuildSetupUtilities.BuildType buildType, ITargetObject target, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter){
		// Filled completely before any setup runs, so the setup passes start only after every
		// input was built without error.
		List<BuildInputs> buildInputList = new ArrayList<>();

		/*
		 * Creates Build configurations.
		 */
		for (String primaryInputsConfigName: primaryInputsIdeAdapter.getConfigs()) {
			// The core mode of the config selects the project in the tree by CPU and mode.
			CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);
			IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);
			// Configs whose core mode maps to no project are skipped without error.
			if(project != null) {
				// An empty projects-to-create collection means every project qualifies; otherwise
				// only listed projects get configurations.
				if (!primaryInputsIdeAdapter.getProjectsToCreate().isEmpty() && !primaryInputsIdeAdapter.getProjectsToCreate().contains(project)) {
					continue;
				}
				// One BuildInputs is built per description returned for this project and target.
				List<BuildConfigurationDesc> buildConfigurationDescList = DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(project, target);
				for(BuildConfigurationDesc config: buildConfigurationDescList) {
					/*
					 * Build the name of the build configuration.
					 */
					String configName = new BuildConfigNameGenerator().getBuildConfigName(projectTree.getRootProject(), config.getName(), target, coreMode);
					// RAM debug is requested exactly when the description does not require a flash
					// link script.
					boolean isInRamDebugRequired = false;
					if (!config.isInFlashLinkScriptRequired())
					{
						isInRamDebugRequired = true;
					}
					// Any CoreException in this block, including from hasNature, ends the whole
					// run with INPUTS_INTERNAL and no setup pass is run.
					try {
						/*
						 * Create the build inputs.
						 */
						BuildInputs buildInputs = new BuildInputs(project, configName, config.isDebug(), buildType, ToolChainHelper.getDefaultToolChain().getId(),target);
						buildInputs.setCoreMode(coreMode);
						// Default link script; multi-linker projects replace it just below.
						buildInputs.setLinkScript((MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, buildInputs.getBoard()).getLinkScript(isInRamDebugRequired, coreMode)));

						//For Multi-Linker project change linker file.

						if (project.hasNature("com.st.stm32cube.ide.mcu.MCUMultiLinkerEnabledProjectNature")){
							// The boot mode and the MMT flag of this config choose the active
							// linker script.
							String bootMode = primaryInputsIdeAdapter.getBootMode(primaryInputsConfigName);
							buildInputs.setLinkScript((MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, buildInputs.getBoard()).getActiveLinkerScript(project, buildInputs.getBoard(), coreMode, bootMode, primaryInputsIdeAdapter.isMmtEnabled(primaryInputsConfigName))));
						}

						// Output format and pre/post build commands are taken per config name.
						buildInputs.setOutputFilesFormat(primaryInputsIdeAdapter.getOutputFilesFormat(primaryInputsConfigName));
						buildInputs.setPostBuildCmd(primaryInputsIdeAdapter.getPostBuildCmd(primaryInputsConfigName));
						buildInputs.setPreBuildCmd(primaryInputsIdeAdapter.getPreBuildCmd(primaryInputsConfigName));

						/*
						 * Adds the symbol for the Thread Safe.
						 */
						List<String> cDefines = new ArrayList<>();
						// Copied into a new list so the thread-safe define can be appended without
						// changing the list the adapter returned.
						cDefines.addAll(primaryInputsIdeAdapter.getCDefines(primaryInputsConfigName));
						// Any strategy other than None adds its own C define.
						if (!ThreadSafeStrategyEnum.None.equals(primaryInputsIdeAdapter.getThreadSafeStrategy(primaryInputsConfigName))){
							cDefines.add(primaryInputsIdeAdapter.getThreadSafeStrategy(primaryInputsConfigName).getCDefine());
						}
						buildInputs.addCSymbols(cDefines);

						/*
						 * Adds the referenced include folders in relative mode.
						 */
						List<String> cIncludes = new ArrayList<>();
						cIncludes.addAll(primaryInputsIdeAdapter.getCIncludes(primaryInputsConfigName));
						if (!ThreadSafeStrategyEnum.None.equals(primaryInputsIdeAdapter.getThreadSafeStrategy(primaryInputsConfigName))){
							// Relative to the build folder: ".." plus the platform separator plus
							// the common thread-safe repository of this project and target.
							cIncludes.add(".."+File.separator+(new MCUThreadSafeResourcesGenerator()).getCommonThreadSafeComponentRepository(project, target));
						}
						buildInputs.addCIncludePaths(cIncludes);
						buildInputs.addASMSymbols(primaryInputsIdeAdapter.getADefines(primaryInputsConfigName));
						buildInputs.addASMIncludePaths(primaryInputsIdeAdapter.getAIncludes(primaryInputsConfigName));
						buildInputs.addLinkedLibraryPaths(primaryInputsIdeAdapter.getLinkedLibraries(primaryInputsConfigName));
						buildInputs.setLinkerGroupUsage(primaryInputsIdeAdapter.getLinkerGroupUsage(primaryInputsConfigName));

						/*
						 * Check if the optimization for the debug should be set.
						 */
						if(!buildInputs.isDebug()
								|| (primaryInputsIdeAdapter.isDebugBuildConfigOptimizationForced(primaryInputsConfigName))) {
							/*
							 * Sets the build configuration optimization according to the input.
							 */
							com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum optimizationLevel = primaryInputsIdeAdapter.getOptimizationLevel(primaryInputsConfigName);
							// Reached for release configs always and for debug configs only when
							// forced; a null level keeps whatever default the configuration has.
							if(optimizationLevel != null) {
								buildInputs.setOptimizationLevel(optimizationLevel);
							}
						}
						/*
						 * Look for source entries that are defined in the project but do not exist.
						 * The project creation shall be completed with a linked folder to such non-existing source entries.
						 */
						Set<String> sourceEntries = new HashSet<>();
						// Keys of the source-entry map are folder names inside the project; the
						// values are used later as source entries.
						sourceEntries.addAll(primaryInputsIdeAdapter.getSourceEntries(primaryInputsConfigName).keySet());
						for (String sourceEntry: sourceEntries) {
							// A missing folder is looked up through the parent projects; when
							// found it is linked into this project under the same name, otherwise
							// it stays missing.
							if(!project.getFolder(sourceEntry).exists()) {
								IFolder sourceEntryFolder = getSourceEntry(projectTree, project, sourceEntry);
								if(sourceEntryFolder != null) {
									ProjectUtilities.addProjectLinkedFileResource(project, new File(sourceEntryFolder.getLocation().toOSString()), sourceEntry);
								}
							}
						}
						/*
						 * Adds the common sources folder.
						 */
						sourceEntries.clear();
						// A set, so duplicate folder names are kept once.
						sourceEntries.addAll(primaryInputsIdeAdapter.getSourceEntries(primaryInputsConfigName).values());
						// Startup and thread-safe repositories are added only when at least one
						// entry exists, so an empty map yields no source entries at all.
						if(!sourceEntries.isEmpty()) {
							// Static libraries do not get the startup repository.
							if (! buildType.equals(BuildSetupUtilities.BuildType.StaticLibrary)) {
								/* *
								 * Common source entry for all projects, used for system files
								 */
								sourceEntries.add(MCUProjectTreeGeneratorFactory.createProjectTreeGenerator(project, target).getStartupRepository());
							}

							if (!ThreadSafeStrategyEnum.None.equals(primaryInputsIdeAdapter.getThreadSafeStrategy(primaryInputsConfigName))){
								sourceEntries.add((new MCUThreadSafeResourcesGenerator()).getCommonThreadSafeComponentRepository(project, target));
							}
						}

						/*
						 * Adds the source entries.
						 */
						buildInputs.addSourceEntries(sourceEntries);
						/*
						 * Adds the exclude files form the builds.
						 */
						buildInputs.addExcludePaths(primaryInputsIdeAdapter.getExcludedFileSet(primaryInputsConfigName));
						// Marks the configuration as using a managed makefile.
						buildInputs.setManagedMakefile(true);
						/*
						 * Secure
						 */
						buildInputs.setSecureLibrary(primaryInputsIdeAdapter.getSecureLibrary(primaryInputsConfigName));
						buildInputs.setThreadSafeStrategy(primaryInputsIdeAdapter.getThreadSafeStrategy(primaryInputsConfigName));
						// A non-secure core looks for the secure project of the same CPU, then
						// falls back to the project named by its project structure reference.
						if (CpuCoreSecureModeEnum.NonSecure.equals(coreMode.getSecureMode())) {
							IProject refPrj = projectTree.getProject(coreMode.getCore().getCpu(), new CpuCoreMode(coreMode, CpuCoreSecureModeEnum.Secure));
							// look for secure linked project
							if ((refPrj == null) && (coreMode.getProjectStructureRef() != null)) {
								refPrj = projectTree.getProject(coreMode.getCore().getCpu(), new CpuCoreMode(coreMode.getCore(), coreMode.getProjectStructureRef()));
							}
							// project has been found
							if (refPrj!=null) {
								// The found project is referenced whether or not it has the secure
								// nature.
								buildInputs.addProjectReferences(new HashSet<>(Arrays.asList(refPrj)));
								// Only a secure-nature reference links its secure_nsclib.o,
								// located as ${workspace_loc:/<secure project>/<secure
								// config>/secure_nsclib.o}.
								if (refPrj.hasNature("com.st.stm32cube.ide.mcu.MCUSecureProjectNature")) {
									String secureConfigName = new BuildConfigNameGenerator().getBuildConfigName(projectTree.getRootProject(), config.getName(), target, new CpuCoreMode(coreMode, CpuCoreSecureModeEnum.Secure));
									// Copied into an effectively final local so the anonymous set
									// below can capture it.
									IProject refPrj_final = refPrj;
									// Anonymous HashSet subclass whose instance initializer adds
									// the single object path.
									buildInputs.addLinkedSecureAdditionalObjectPaths(new HashSet<String>() {
										private static final long serialVersionUID = 1L;

										{
											add("${workspace_loc:/" + refPrj_final.getName() + "/" + secureConfigName + "/secure_nsclib.o}"); //$NON-NLS$
										}
									});
								}
							}
						}
						/*
						 * Linked additional objects
						 */
						buildInputs.addLinkedAdditionalObjectPaths(primaryInputsIdeAdapter.getLinkerAdditionalLibraries(primaryInputsConfigName));
						/*
						 * Saves the build input
						 */
						if(!buildInputList.contains(buildInputs)) {
							buildInputList.add(buildInputs);
						}
					}
					catch (CoreException e) {
						// Logged with the plugin identifier before the error result is returned.
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
						return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDSETUP__INPUTS_INTERNAL, new Object[] {primaryInputsConfigName, e.getMessage()});
					}
				}
			}
		}
		/*
		 * Performs the build process.
		 */
		for (BuildInputs buildInputs: buildInputList) {
			// First pass sets up each configuration; the first failure returns at once, leaving
			// earlier configurations already set up.
			try {
				BuildSetupService.doBuildSetup(buildInputs, new NullProgressMonitor());
			} catch (CoreException | BuildException | NullPointerException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				// NullPointerException is caught here too, so a null dereference inside setup
				// becomes PROCESS_INTERNAL.
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDSETUP__PROCESS_INTERNAL, new Object[] {buildInputs.getConfigName(), e.getMessage()});
			}
		}
		// Second pass sets up project references only after every configuration exists from the
		// first pass.
		for (BuildInputs buildInputs: buildInputList) {
			try {
				// BuildException is not caught here, unlike the first pass.
				BuildSetupService.doBuildRefSetup(buildInputs, new NullProgressMonitor());
			} catch (CoreException | NullPointerException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDSETUP__PROCESS_INTERNAL, new Object[] {buildInputs.getConfigName(), e.getMessage()});
			}
		}
		/*
		 * No output to be redirected hereby.
		 */
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

	/**
	 * Returns the source entry from the project to the parent project.
	 * @param projectTree
	 * 		the hierarchical project tree
	 * @param project
	 * 		the target project
	 * @param sourceEntry
	 * 		the source entry
	 * @return
	 * 		the source entry folder
	 */
	private IFolder getSourceEntry(HierarchicalProjectTree projectTree, IProject project, String sourceEntry) {
		// Recursive lookup: this project first, then each ancestor in turn.
		IFolder folder = project.getFolder(sourceEntry);
		// Checks the file system location, not the workspace resource state, so an unrefreshed
		// folder on disk still counts.
		if(FileUtils.exists(new File(folder.getLocation().toOSString()))) {
			return folder;
		}
		else {
			// The root project has no parent, which ends the search with null.
			IProject parentProject = projectTree.getParent(project);
			if(parentProject == null) {
				return null;
			}
			// Recursion depth is bounded by the depth of the project tree.
			return getSourceEntry(projectTree, parentProject, sourceEntry);
		}

	}
}
