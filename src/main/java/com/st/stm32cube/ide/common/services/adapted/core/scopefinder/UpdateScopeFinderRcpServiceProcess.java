/*
 * Works out, for each project of the hierarchical project tree, which existing build
 * configurations should be updated and which primary-input configuration each one maps to. The
 * results build up in configMap, and callers read them through getBuildUpdateConfigCandidates
 * after run. The target is the board if one is selected, otherwise the MCU. That target builds the
 * tree and filters each project's configurations. Projects that a selected core needs but that
 * have no managed build info are handed back to the adapter as projects to create. When a
 * project's matched configuration names differ from the generated default names, the contextual UI
 * provider, if registered, chooses which ones to keep.
 */
package com.st.stm32cube.ide.common.services.adapted.core.scopefinder;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.registry.IMxIdeServicesContextualUiProvider;
import com.st.stm32cube.ide.common.services.adapted.core.registry.MxIdeServicesRegistry;
import com.st.stm32cube.ide.common.services.build.BuildConfigNameGenerator;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The process to update the scope finder.
 *
 */
public class UpdateScopeFinderRcpServiceProcess {

	/* Logger */
	private Logger logger = null;

	/**
	 * Maps each project to its chosen configurations, and each configuration to its primary-input
	 * configuration name. Only doUpdateScopeFinder fills it and nothing clears it, so repeated
	 * runs on one instance add to the earlier results.
	 */
	private Map<IProject, Map<IConfiguration, String>> configMap = new HashMap<IProject, Map<IConfiguration, String>>();

	/**
	 * Structure defining the type of return that can return the service.
	 *
	 */
	public enum ReturnCode implements IIdeServiceReturnCode{

		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(1505, UiMessages.UpdateService_Error_Project_NotExist_Text),
		ERROR__UPDATESCOPEFINDER__INPUTS_INTERNAL__MISSING_ATTRIBUTES(1504, UiMessages.UpdateScopeFinderService_Error_Build_InputsInternal_MissingAttribute_Text),
		ERROR__UPDATESCOPEFINDER__INPUTS_INTERNAL__UNMATCHING_CONFIG(1507, UiMessages.UpdateScopeFinderService_Error_Build_InputsInternal_UnmatchingConfig_Text),
		ERROR__UPDATESCOPEFINDER__PROCESS_INTERNAL(1506, UiMessages.UpdateScopeFinderService_Error_Build_ProcessInternal_Text);

		private int code;
		private String message;

		private ReturnCode(int code){
			this(code, null);
		}

		private ReturnCode(int code, String message){
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			// Codes built without a message, such as SUCCESS, report their constant name instead.
			if(message==null){
				return this.toString();
			}
			else{
				return message;
			}
		}
	}

	/**
	 * Runs the service.
	 * @param logger
	 * 				The logger; null not allowed
	 * @param primaryInputsIdeAdapter
	 * 				The MCU project creation settings; null not allowed
	 * @return The service return data, See {@code IdeServiceReturnData}.
	 */
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter){
		// The logger is kept in a field because the error exits in the private methods log through
		// it.
		this.logger = logger;

		// A device-tree-only request has nothing to update, so it succeeds and leaves configMap
		// untouched.
		if(primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		return doUpdateScopeFinder(primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doUpdateScopeFinder(IPrimaryInputsIdeAdapter primaryInputsIdeAdapter){
		ITargetObject target = null;
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		Board board = primaryInputsIdeAdapter.getBoard();
		if(board != null) {
			target = board;
		} else {
			target = mcu;
		}

		HierarchicalProjectTreeInputs treeSetupInputs = new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
				primaryInputsIdeAdapter.getRootProjectName(),
				target, 
				primaryInputsIdeAdapter.isTargetTrustZoneDisabled(), 
				primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
				primaryInputsIdeAdapter.getProjectStructureObject());
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(treeSetupInputs, false);
		// A null tree means the root project could not be found; the error reports the root name
		// and the workspace location.
		if(projectTree==null){
			return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__PROJECT__NOTEXIST, 
					primaryInputsIdeAdapter.getRootProjectName(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doUpdateScopeFinder(projectTree, target, primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doUpdateScopeFinder(HierarchicalProjectTree projectTree, ITargetObject target,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter){
		// missingProjects gathers projects that a selected configuration needs but that lack
		// managed build info; mxProjects holds every project that the selected configurations
		// resolve to.
		Set<IProject> missingProjects = new HashSet<IProject>();
		Set<IProject> mxProjects = new HashSet<IProject>();

		for(String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {
			CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);
			mxProjects.add(projectTree.getProject(coreMode.getCore().getCpu(), coreMode));
		}

		for(IProject project : projectTree.getProjects()){
			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			// A project without CDT build info is skipped; it is recorded as missing only if a
			// selected configuration resolves to it.
			if(buildInfo == null){
				if(mxProjects.contains(project)) {
					missingProjects.add(project);
				}
				continue;
			}
			Map<String, IConfiguration> configNameMap = new HashMap<String, IConfiguration>();
			Map<String, String> projectVsPrimaryInputsConfigMap = new HashMap<String, String>();
			// Once this is set, the remaining configurations hit the break in the else branch and
			// the whole project is skipped after the loop.
			boolean projectExcludedFromUpdate = false;
			IConfiguration[] configs = buildInfo.getManagedProject().getConfigurations();
			for(IConfiguration config : configs){
				try {
					if(!projectExcludedFromUpdate){
						Board board = BuildSetupUtilities.getBoard(config);
						Mcu mcu = BuildSetupUtilities.getMcu(config);
						// A configuration belongs to the target if its board or MCU equals the
						// target, or if it records no board and its MCU equals the target's
						// parent.
						if(target.equals(board)
								|| target.equals(mcu)
								|| (board == null && mcu != null && mcu.equals(target.getParent()))) {
							Core core = BuildSetupUtilities.getCore(config);
							for(String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {
								// When the configuration records no core, the CPU of the
								// primary-input core mode is used, so the lookup falls back to the
								// selected core.
								if(project.equals(projectTree.getProject(core != null ? core.getCpu()
										: primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName).getCore().getCpu(),
										primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName)))) {

									// check if single ateler has been unchecked for the current project  
									if(primaryInputsIdeAdapter.isProjectExcluded(primaryInputsConfigName.split("/")[0])) {
										// Only the part before the first '/' of the primary-input
										// name is checked; for "A/B" the key is "A".
										projectExcludedFromUpdate = true;
										break;
									}

									// select the config for the target core
									if((core != null && core.getCpuCore().equals(
											primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName).getCore().getCpuCore()))
											|| core == null){
										// If several primary-input configurations match the same
										// project configuration, the last one in iteration order
										// wins the mapping.
										configNameMap.put(config.getName(), config);
										projectVsPrimaryInputsConfigMap.put(config.getName(), primaryInputsConfigName);
									}
								}
							}
						}
					} else {
						break;
					}
				} catch (BuildException e) {
					// Any BuildException aborts the whole run with a missing-attribute error
					// naming the configuration; entries already stored in configMap for earlier
					// projects remain.
					MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
					return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__UPDATESCOPEFINDER__INPUTS_INTERNAL__MISSING_ATTRIBUTES,
							config.getName(), e.getMessage());
				}
			}

			if(projectExcludedFromUpdate) {
				continue;
			}
			
			if(projectVsPrimaryInputsConfigMap.keySet().isEmpty()) {
				// A project that has build info and is not excluded, yet matches no configuration,
				// ends the whole run; the adapter's projects to create are then not set.
				return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__UPDATESCOPEFINDER__INPUTS_INTERNAL__UNMATCHING_CONFIG);
			}

			BuildConfigNameGenerator nameGen = new BuildConfigNameGenerator();
			Set<String> defaultBuildConfigurationSet = nameGen.getDefaultBuildConfigNameSet(project, target);

			boolean isEndUserConfirmationRequired = false;
			// Confirmation is required when the project's configuration count differs from the
			// default set, or when the matched names and default names are not the same set. For
			// example, configurations Debug, Release and Custom against defaults {Debug, Release}
			// give 3 != 2.
			if(configs.length != defaultBuildConfigurationSet.size()) {
				isEndUserConfirmationRequired = true;
			}

			if(!defaultBuildConfigurationSet.containsAll(projectVsPrimaryInputsConfigMap.keySet())
					|| !(projectVsPrimaryInputsConfigMap.keySet().containsAll(defaultBuildConfigurationSet))) {
				isEndUserConfirmationRequired = true;
			}

			// Without confirmation, every matched configuration name is updated.
			Collection<String> updateConfigs = projectVsPrimaryInputsConfigMap.keySet();

			if(isEndUserConfirmationRequired) {
				// Each candidate name is flagged with whether it is one of the default names, and
				// this map is passed to the provider.
				Map<String, Boolean> projectVsDefaultCommonConfigMap = new HashMap<String, Boolean>();
				for(String projectConfigName : projectVsPrimaryInputsConfigMap.keySet()) {
					projectVsDefaultCommonConfigMap.put(projectConfigName, 
							defaultBuildConfigurationSet.contains(projectConfigName));
				}

				IMxIdeServicesContextualUiProvider contextualUiProvider = 
						MxIdeServicesRegistry.getInstance().getContextualUiProvider();
				if(contextualUiProvider != null) {
					updateConfigs = contextualUiProvider.getSelected(
							projectVsDefaultCommonConfigMap,
							UiMessages.BuildUpdateService_EndUserCall_BuildConfigCandidates_Dialog_Title,
							UiMessages.BuildUpdateService_EndUserCall_BuildConfigCandidates_Dialog_Msg);
				} else {
					// With no UI provider registered, all candidates are kept, the same as when no
					// confirmation is needed.
					updateConfigs = projectVsDefaultCommonConfigMap.keySet();
				}
			}

			for(String projectConfigName : updateConfigs) {
				// The per-project map is created on first use, and names are resolved back to
				// IConfiguration objects through configNameMap.
				if(!configMap.containsKey(project)) {
					configMap.put(project, new HashMap<IConfiguration, String>());
				}
				configMap.get(project).put(configNameMap.get(projectConfigName), 
						projectVsPrimaryInputsConfigMap.get(projectConfigName));
			}
		}


		// This runs only if every project passed without an error exit.
		primaryInputsIdeAdapter.setProjectsToCreate(missingProjects);

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

	/**
	 * Only the outer map is copied; the per-project inner maps are the same objects held in the
	 * field.
	 */
	public Map<IProject, Map<IConfiguration, String>> getBuildUpdateConfigCandidates() {
		Map<IProject, Map<IConfiguration, String>> configMap = 
				new HashMap<IProject, Map<IConfiguration, String>>();

		configMap.putAll(this.configMap);
		return configMap;
	}
}
