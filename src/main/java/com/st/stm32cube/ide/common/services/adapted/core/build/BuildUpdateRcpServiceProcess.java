/*
 * Applies the build settings requested by a primary-inputs adapter to CDT build configurations.
 * run stores the logger and returns success at once for device-tree-only inputs. Otherwise it
 * picks the target (the board if there is one, else the MCU), loads the hierarchical project tree
 * and settles the build type. Then, for every project and configuration, it loads or creates
 * BuildInputs, removes old symbols, include paths and libraries, adds the new ones, links missing
 * source folders and collects the result. Only after every configuration is prepared is
 * BuildUpdateService called for each collected entry.
 */
package com.st.stm32cube.ide.common.services.adapted.core.build;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdvancedIdeServicesConstants;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.build.BuildInputs;
import com.st.stm32cube.ide.common.services.build.BuildUpdateService;
import com.st.stm32cube.ide.common.services.build.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGeneratorFactory;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.MCUThreadSafeResourcesGenerator;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class BuildUpdateRcpServiceProcess {

	/**
	 * Assigned by run and read by the error exits of both doBuildUpdate overloads, so run must be
	 * the entry point; two runs sharing one instance would overwrite each other's logger.
	 */
	private Logger logger;

@SuppressWarnings("javadoc")
	public static enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(1706,UiMessages.UpdateService_Error_Project_NotExist_Text),
		ERROR__BUILDUPDATE__INPUTS_INTERNAL__CREATION(1707,UiMessages.BuildUpdateService_Error_Build_InputsInternal_Creation_Text),
		ERROR__BUILDUPDATE__PROCESS_INTERNAL(1708,UiMessages.BuildUpdateService_Error_Build_ProcessInternal_Text);

		private int code;
        private String message;

        private ReturnCode(int code) {
			this(code, null);
		}

        private ReturnCode(int code, String message) {
			this.code=code;
			this.message = message;
		}

		/* (non-Javadoc)
		 * @see com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode#getReturnCode()
		 */
		@Override
		public int getReturnCode() {
			return code;
		}

		/* (non-Javadoc)
		 * @see com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode#getMessage()
		 */
		@Override
		public String getMessage() {
            // Codes made with the one-argument constructor keep a null message; toString then
            // gives the enum name, for example "SUCCESS".
            if (message == null) {
                return this.toString();
            }
			return message;
		}

	}

	/**
	 * @param buildType
	 *            use IPrimaryInputsAdapter to retrieve the build type of the
	 *            project when this parameter is null
	 * @param updateConfigCandidates Map<ProjectToUpdate, Map<Config_To_Update,cubeMXConfigName>>
	 */
    public IdeServiceReturnData run(Logger logger, BuildType buildType, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter, Map<IProject,Map<IConfiguration, String>> updateConfigCandidates) {

		this.logger = logger;

		// no build update needed in this case
		if(primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		return doBuildUpdate(buildType, primaryInputsIdeAdapter,updateConfigCandidates);
	}


	/**
	 * @param buildType
	 *            use IPrimaryInputsAdapter to retrieve the build type of the
	 *            project when this parameter is null
	 * @param updateConfigCandidates Map<ProjectToUpdate, Map<Config_To_Update,cubeMXConfigName>>
	 */
	private IdeServiceReturnData doBuildUpdate(BuildType buildType, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter, Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {
		ITargetObject target = null;
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		Board board = primaryInputsIdeAdapter.getBoard();

		// A board takes precedence over the MCU; if the adapter gives neither, target stays null
		// and is passed on as is.
		if (board != null) {
			target = board;
		} else {
			target = mcu;
		}

		// The tree is used later to climb to parent projects when a source folder is missing from
		// a project.
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(
						primaryInputsIdeAdapter.getWorkspacePath(),
						primaryInputsIdeAdapter.getRootProjectName(),
						target,
						primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
						primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
						primaryInputsIdeAdapter.getProjectStructureObject()),
				false);
		// A null tree is reported as a missing project, with the root project name and the
		// workspace root location as message arguments.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,primaryInputsIdeAdapter.getRootProjectName(),ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}


		// Fallback order: the explicit parameter, then the build type the adapter reads from the
		// project, then the constant default.
		if (buildType == null) {
			buildType = primaryInputsIdeAdapter.getProjectBuildType();
		}
		if (buildType == null) {
			buildType = AdvancedIdeServicesConstants.CUBE_IDE_DEFAULT_BUILD_TYPE;
		}

		return doBuildUpdate(projectTree, buildType, target, primaryInputsIdeAdapter, updateConfigCandidates);
	}


	private IdeServiceReturnData doBuildUpdate(HierarchicalProjectTree projectTree, BuildType buildType, ITargetObject target, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {
		BuildInputs buildInputs = null;

		// Prepared inputs are collected here and applied only after the loop, so any preparation
		// error returns before BuildUpdateService runs for any configuration.
		List<BuildInputs> buildInputList = new ArrayList<>();
		// Retrieve Default/potential Values from CDT projects
		for (IProject project : updateConfigCandidates.keySet()) {
			// Each value maps a configuration to its cubeMX configuration name, which is the key
			// passed to every adapter getter below.
			Map<IConfiguration, String> _updateConfigCandidates = updateConfigCandidates.get(project);
			for (IConfiguration config : _updateConfigCandidates.keySet()) {
				// abort if the core of the configuration cannot be determined
				try {
					// The result is discarded; the call is made only so that a configuration whose
					// core cannot be found aborts the whole update.
					BuildSetupUtilities.getCore(config);
				} catch (BuildException e1) {
					MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e1);
					return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL, config.getName(), e1.getMessage());
				}
				// ___BS___ Retrieve existing inputs
				try {

					// Existing inputs are parsed from the defaults stored on the configuration; a
					// failure is logged and treated as if none were present.
					buildInputs = BuildInputs.fromString(
							project, BuildSetupUtilities.getDefaults(config));
					buildInputs.setConfigName(config.getName());
				} catch (CoreException | BuildException e) {
					MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
					buildInputs = null;
				}
				// ___BS___ If not present create default inputs
				if (buildInputs == null) {
					try {

						// Fresh inputs use the default toolchain, the resolved build type and the
						// target chosen earlier.
						String intToolchainId = ToolChainHelper.getDefaultToolChain().getId();

						buildInputs = new BuildInputs(
								project, config.getName(), true, buildType,
								intToolchainId, target);

					} catch (CoreException e) {
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
						return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDUPDATE__INPUTS_INTERNAL__CREATION, config.getName(), e.getMessage());
					}
				}
				// ___BS___ Remove old symbols

				try {
					// Removals run before additions, so a define that appears in both the remove
					// and the add lists ends up present.
					List<String> cUselessDefines = new ArrayList<>();
					cUselessDefines.addAll(primaryInputsIdeAdapter.getCDefinesToRemove(_updateConfigCandidates.get(config)));
					// remove the previous thread safe define when the strategy changed
					if (!primaryInputsIdeAdapter.getThreadSafeStrategy(_updateConfigCandidates.get(config)).equals(buildInputs.getThreadSafeStrategy()) && !(ThreadSafeStrategyEnum.None.equals(buildInputs.getThreadSafeStrategy()))) {
						cUselessDefines.add(buildInputs.getThreadSafeStrategy().getCDefine());
					}
					buildInputs.removeCSymbols(cUselessDefines);

					List<String> asmUselessDefines = new ArrayList<>();
					asmUselessDefines.addAll(primaryInputsIdeAdapter.getADefinesToRemove(_updateConfigCandidates.get(config)));
					buildInputs.removeASMSymbols(asmUselessDefines);

					List<String> cUselessIncludes = new ArrayList<>();
					cUselessIncludes.addAll(primaryInputsIdeAdapter.getCIncludesToRemove(_updateConfigCandidates.get(config)));

					// remove the thread safe include path when thread safe is no longer used
					if (ThreadSafeStrategyEnum.None.equals(primaryInputsIdeAdapter.getThreadSafeStrategy(_updateConfigCandidates.get(config))) && !ThreadSafeStrategyEnum.None.equals(buildInputs.getThreadSafeStrategy())) {
						MCUThreadSafeResourcesGenerator mcuThreadSafeResourcesGenerator = new MCUThreadSafeResourcesGenerator();
						cUselessIncludes.add(".." + File.separator + mcuThreadSafeResourcesGenerator.getCommonThreadSafeComponentRepository(project, target));
					}
					buildInputs.removeCIncludePaths(cUselessIncludes);

					buildInputs.removeASMIncludePaths(primaryInputsIdeAdapter.getAIncludesToRemove(_updateConfigCandidates.get(config)));

					buildInputs.removeASMIncludePaths(primaryInputsIdeAdapter.getAIncludesToRemove(_updateConfigCandidates.get(config)));

					buildInputs.removeLinkedLibraryPaths(primaryInputsIdeAdapter.getLinkedLibrariesToRemove(_updateConfigCandidates.get(config)));

					// Library paths are made workspace-relative before being looked up again. With
					// workspace "/ws", "/ws/Proj/lib/a.a" becomes "Proj/lib/a.a"; replace removes
					// every occurrence of the prefix, not just a leading one.
					Set<String> filestoremove_scratch = new HashSet<>();
					// ___BS___ remove global path
					for(String full_path : primaryInputsIdeAdapter.getLinkedLibrariesToRemove(_updateConfigCandidates.get(config))) {
						String trunked_path = full_path.replace(primaryInputsIdeAdapter.getWorkspacePath() + SystemPathAdpaterUtils.separatorsToUnix(File.separator), "");
						filestoremove_scratch.add(trunked_path);
					}
					buildInputs.removeLinkedLibraryPaths(primaryInputsIdeAdapter.getLinkedLibrariesFromPaths(filestoremove_scratch, _updateConfigCandidates.get(config)));

					// ___BS___ Add symbols

					List<String> cDefines = new ArrayList<>();

					// add the thread safe define if needed
					cDefines.addAll(primaryInputsIdeAdapter.getCDefines(_updateConfigCandidates.get(config)));
					// The define of the new strategy is added unless that strategy is None.
					if (!(ThreadSafeStrategyEnum.None.equals(primaryInputsIdeAdapter.getThreadSafeStrategy(_updateConfigCandidates.get(config))))) {
						cDefines.add(primaryInputsIdeAdapter.getThreadSafeStrategy(_updateConfigCandidates.get(config)).getCDefine());
					}

					buildInputs.addCSymbols(cDefines);

					List<String> cIncludes = new ArrayList<>();
					cIncludes.addAll(primaryInputsIdeAdapter.getCIncludes(_updateConfigCandidates.get(config)));
					// add the thread safe include path if needed
					if (!(ThreadSafeStrategyEnum.None.equals(primaryInputsIdeAdapter.getThreadSafeStrategy(_updateConfigCandidates.get(config))))) {
						MCUThreadSafeResourcesGenerator mcuThreadSafeResourcesGenerator = new MCUThreadSafeResourcesGenerator();
						cIncludes.add(".." + File.separator + mcuThreadSafeResourcesGenerator.getCommonThreadSafeComponentRepository(project, target));
					}

					buildInputs.addCIncludePaths(cIncludes);


					buildInputs.addASMSymbols(primaryInputsIdeAdapter.getADefines(_updateConfigCandidates.get(config)));

					buildInputs.addASMIncludePaths(primaryInputsIdeAdapter.getAIncludes(_updateConfigCandidates.get(config)));

					buildInputs.addLinkedLibraryPaths(primaryInputsIdeAdapter.getLinkedLibraries(_updateConfigCandidates.get(config)));

					// ___BS___ Update flags

					buildInputs.setLinkerGroupUsage(primaryInputsIdeAdapter.getLinkerGroupUsage(_updateConfigCandidates.get(config)));

					// A non-debug configuration always takes the adapter's level when it is
					// non-null; a debug configuration takes it only when forced. Example: debug
					// config, not forced, level given: the level is left unchanged.
					if ((!buildInputs.isDebug() || primaryInputsIdeAdapter
							.isDebugBuildConfigOptimizationForced(_updateConfigCandidates.get(config)))
							&& primaryInputsIdeAdapter.getOptimizationLevel(_updateConfigCandidates.get(config)) != null) {
						buildInputs.setOptimizationLevel(
								primaryInputsIdeAdapter.getOptimizationLevel(_updateConfigCandidates.get(config)));
					}
					// ___BS___ Linked resources update
					Set<String> sourceEntries = new HashSet<>();
					sourceEntries.addAll(primaryInputsIdeAdapter.getSourceEntries(_updateConfigCandidates.get(config)).keySet());

					for(String sourceEntry : sourceEntries) {
					    // Empty names and folders that already exist in the project are skipped.
					    if (!sourceEntry.isEmpty() && ! project.getFolder(sourceEntry).exists()) {
					        // A null result means no project up the tree has the folder, so no
					        // link is made.
					        IFolder sourceEntryFolder = getSourceEntry(projectTree, project,sourceEntry);
					        if(sourceEntryFolder != null){
					            ProjectUtilities.addProjectLinkedFileResource(project,
	                                    new File(sourceEntryFolder.getLocation().toOSString()), sourceEntry);

					        }
					    }
					}

					// The set is reused for the second pass, which takes the filtered folders from
					// the map values.
					sourceEntries.clear();
					// get only filtered source entries folder
					sourceEntries.addAll(primaryInputsIdeAdapter.getSourceEntries(_updateConfigCandidates.get(config)).values());

					// If not empty check for startup and thread safe strategy
					if (!sourceEntries.isEmpty()) {
						// Check for startup if not in static library
						if (!buildType.equals(BuildType.StaticLibrary)) {
							// Reached only when the adapter gave at least one filtered folder;
							// static libraries get no startup repository.
							sourceEntries.add(MCUProjectTreeGeneratorFactory.createProjectTreeGenerator(project, target).getStartupRepository());
						}
						// insert thread safe repository if needed
						if (!ThreadSafeStrategyEnum.None.equals(primaryInputsIdeAdapter.getThreadSafeStrategy(_updateConfigCandidates.get(config)))) {
							MCUThreadSafeResourcesGenerator mcuThreadSafeResourcesGenerator = new MCUThreadSafeResourcesGenerator();
							// The shared thread-safe repository becomes a source entry whenever a
							// strategy other than None is chosen.
							sourceEntries.add(mcuThreadSafeResourcesGenerator.getCommonThreadSafeComponentRepository(project, target));
						}
					}
					// The HashSet drops duplicates, for example a startup repository the adapter
					// already listed.
					buildInputs.addSourceEntries(sourceEntries);

					// ___BS___ Update Exclude list

					buildInputs.addExcludePaths(primaryInputsIdeAdapter.getExcludedFileSet(_updateConfigCandidates.get(config)));
					buildInputs.setSecureLibrary(primaryInputsIdeAdapter.getSecureLibrary(_updateConfigCandidates.get(config)));
					// A new empty set is passed for the secure additional objects, while the
					// regular additional objects come from the adapter.
					buildInputs.addLinkedSecureAdditionalObjectPaths(new HashSet<>());
					buildInputs.addLinkedAdditionalObjectPaths(primaryInputsIdeAdapter.getLinkerAdditionalLibraries(_updateConfigCandidates.get(config)));
					// The new strategy is stored only now; setting it earlier would make the
					// old-versus-new checks above compare a value with itself.
					buildInputs.setThreadSafeStrategy(primaryInputsIdeAdapter.getThreadSafeStrategy(_updateConfigCandidates.get(config)));
					// Configure buildInputs for srec/hex conversion
					buildInputs.setOutputFilesFormat(primaryInputsIdeAdapter.getOutputFilesFormat(_updateConfigCandidates.get(config)));
					buildInputs.setPostBuildCmd(primaryInputsIdeAdapter.getPostBuildCmd(_updateConfigCandidates.get(config)));
					buildInputs.setPreBuildCmd(primaryInputsIdeAdapter.getPreBuildCmd(_updateConfigCandidates.get(config)));

					// Uses BuildInputs equality, so inputs that compare equal are applied only
					// once.
					if (!buildInputList.contains(buildInputs)) {
						buildInputList.add(buildInputs);
					}
				} catch (CoreException e) {
					MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
					// Here the cubeMX configuration name, not the CDT configuration name, is
					// passed as the message argument.
					return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL, _updateConfigCandidates.get(config), e.getMessage());
				}

			}
		}
		// Apply phase: the first failure stops the loop, and configurations already updated stay
		// updated.
		for (BuildInputs bi : buildInputList) {
			try {
				BuildUpdateService.doBuildUpdate(bi, new NullProgressMonitor());
			} catch (CoreException | BuildException | NullPointerException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL, bi.getConfigName(), e.getMessage());
			}
		}

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

	/**
	 * Looks for the folder in the project, then climbs parent by parent through the tree. Example:
	 * a sub-project without "Drivers" whose root has it gets the root's folder; null comes back
	 * once a project has no parent.
	 */
	private IFolder getSourceEntry(HierarchicalProjectTree projectTree, IProject project,String sourceEntry) {
        IFolder folder = project.getFolder(sourceEntry);
        // Checks the file system location rather than the workspace resource, so a folder that
        // exists on disk but not yet in the workspace still counts.
        if(FileUtils.exists(new File(folder.getLocation().toOSString()))) {
            return folder;
        } else {
            IProject parentProject = projectTree.getParent(project);
            if(parentProject == null) {
                return null;
            } else {
                return getSourceEntry(projectTree,parentProject,sourceEntry);
            }
        }

    }


}
