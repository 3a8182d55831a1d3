/*
 * Applies an update to an existing hierarchical project tree from an IDE adapter's primary inputs,
 * returning IdeServiceReturnData built from the nested ReturnCode. The first doProjectUpdate
 * resolves the root project and builds its tree. If any project in that tree is not in the
 * workspace, it rebuilds the tree through HierarchicalProjectTreeRecoveryHelper. The second checks
 * the project nature, resolves the language, and collects per-project linked files, files to
 * remove and exclusion flags from every configuration. The last one passes the assembled inputs to
 * HierarchicalProjectTreeUpdateService and maps a CoreException to an error code.
 */
package com.st.stm32cube.ide.common.services.adapted.core.project;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdvancedIdeServicesConstants;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.PrimaryInputsVsProjectTreeMatcher;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.core.helpers.HierarchicalProjectTreeRecoveryHelper;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeUpdateService;
import com.st.stm32cube.ide.common.services.project.ProjectInputs;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class ProjectUpdateRcpServiceProcess {
	/**
	 * Assigned by run before any helper executes; every error exit in the helpers logs through it.
	 */
	private Logger logger;

	/**
	 * Outcome codes of the update. As in the setup process, getMessage returns the constant name
	 * when no UiMessages text is attached.
	 */
	public static enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),

		ERROR__PROJECT__NOTEXIST(1601, UiMessages.UpdateService_Error_Project_NotExist_Text),
		ERROR__PROJECTUPDATE__NONCOMPLIANT_PROJECT(1602,
				UiMessages.ProjectUpdateService_Error_Project_CheckInternal_Text),
		ERROR__PROJECTUPDATE__CHECK_INTERNAL(1603, UiMessages.ProjectUpdateService_Error_Project_CheckInternal_Text),
		ERROR__PROJECTUPDATE__INPUTS_INTERNAL(104, UiMessages.ProjectUpdateService_Error_Project_InputsInternal_Text),
		ERROR__PROJECTUPDATE__PROCESS_INTERNAL(105,
				UiMessages.ProjectUpdateService_Error_Project_ProcessInternal_Text);

		private int code;

		private String message;

		private ReturnCode(final int code) {
			this(code, null);
		}

		private ReturnCode(final int code, final String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			if (message == null) {
				return toString();
			}
			return message;
		}

	}

	/**
	 * Stores the logger for the helpers and starts the update. projectNature must not be null,
	 * since its nature id is read in the compliance check.
	 */
	public IdeServiceReturnData run(final Logger logger, final ProjectInputs.ProjectSourceNatureEnum projectNature,
			final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		this.logger = logger;

		return doProjectUpdate(projectNature, primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doProjectUpdate(final ProjectInputs.ProjectSourceNatureEnum projectNature,
			final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		IProject project = null;

		final String projectName = primaryInputsIdeAdapter.getRootProjectName();
		// Same composition as in setup: the workspace path, the platform separator, then the root
		// project repository.
		final String projectRepository = primaryInputsIdeAdapter.getWorkspacePath() + File.separator
				+ primaryInputsIdeAdapter.getRootProjectRepository();

		try {
			// Unlike the setup process, the resolved project is kept; its nature, language and
			// name drive the later steps.
			project = ProjectUtilities.getProject(projectRepository, projectName);
		} catch (final CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, projectName,
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		// Inputs preparation for IDE service
		ITargetObject target = null;
		final Mcu mcu = primaryInputsIdeAdapter.getMcu();
		final Board board = primaryInputsIdeAdapter.getBoard();
		// Board first, then MCU, as the target.
		target = board != null ? board : mcu;

		HierarchicalProjectTree projectTree = null;
		// The tree is looked up from the project repository. It is replaced by the recovery
		// helper's tree when the lookup returns null or when any listed project does not exist in
		// the workspace; the loop stops at the first missing one.
		projectTree = HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(
				projectRepository, primaryInputsIdeAdapter.getRootProjectName(), target,
				primaryInputsIdeAdapter.isTargetTrustZoneDisabled(), primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
				primaryInputsIdeAdapter.getProjectStructureObject()), true);

		if (projectTree != null) {
			for (final IProject _project : projectTree.getProjects()) {
				if (_project.exists() != true) {

					projectTree = HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository);
					break;
				}
			}
		} else {
			projectTree = HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository);
		}

		// The not-exist code is returned only when even the recovered tree is null.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doProjectUpdate(project, projectTree, projectNature, target, primaryInputsIdeAdapter);
	}

	/**
	 * Validates the project and builds the update inputs; a non-success return at any step leaves
	 * the workspace untouched by the update service.
	 */
	private IdeServiceReturnData doProjectUpdate(final IProject project, final HierarchicalProjectTree projectTree,
			final ProjectInputs.ProjectSourceNatureEnum projectNature,
			final ITargetObject target, final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// Project check point
		ProjectLanguageEnum projectLanguage = null;
		try {
			// The project must carry the nature of the requested source nature, else the update
			// stops as non-compliant.
			if (!ProjectUtilities.hasProjectNature(project, projectNature.getNatureId())) {
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECTUPDATE__NONCOMPLIANT_PROJECT,
						project.getName());
			}
			// Language falls back from the adapter to the language stored in the project, then to
			// the IDE default constant.
			projectLanguage = primaryInputsIdeAdapter.getProjectLanguage();
			if (projectLanguage == null) {
				projectLanguage = ProjectUtilities.getProjectLanguage(project);
			}
			if (projectLanguage == null) {
				projectLanguage = AdvancedIdeServicesConstants.CUBE_IDE_DEFAULT_PROJECT_LANGUAGE;
			}
			if (projectLanguage == null) {
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECTUPDATE__NONCOMPLIANT_PROJECT,
						project.getName());
			}
		} catch (final CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);

			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECTUPDATE__CHECK_INTERNAL, e.getMessage());
		}

		// Inputs preparation for IDE service
		final Map<IProject, Map<File, String>> linkedFileMap = new HashMap<>(); // List of linked
																										// files
		final Map<IProject, Set<File>> uselessFileMap = new HashMap<>(); // List of folder and files to remove
		final Map<IProject, Boolean> excludedProjectsMap = new HashMap<>(); // List of projects to exclude

		// Each configuration contributes to the maps of the project it matches in the tree;
		// several configurations of one project share the same entries.
		for (String configName : primaryInputsIdeAdapter.getConfigs()) {

			final IProject _project = PrimaryInputsVsProjectTreeMatcher.getProject(primaryInputsIdeAdapter, configName,
					projectTree);
			// Only the text before the first "/" decides exclusion. Excluded configurations record
			// true for a matched project and contribute no linked or removed files.
			if (primaryInputsIdeAdapter.isProjectExcluded(configName.split("/")[0])) {
				if (_project != null) {
					excludedProjectsMap.put(_project,
							primaryInputsIdeAdapter.isProjectExcluded(configName.split("/")[0]));
				}
				continue;
			}
			if (_project == null) {
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECTUPDATE__PROCESS_INTERNAL, String
						.format(UiMessages.ProjectSetupService_Error_Project_ProjectRecoveryInternal_Text, configName));
			}
			// No projects-to-create filter applies here: every matched, non-excluded project is
			// recorded with false.
			excludedProjectsMap.put(_project, primaryInputsIdeAdapter.isProjectExcluded(configName.split("/")[0]));

			if (!linkedFileMap.containsKey(_project)) {
				linkedFileMap.put(_project, new HashMap<File, String>());
			}

			// Linked files merge per project; a source path repeated across configurations keeps
			// the last value read.
			final Map<String, String> linkFiles = primaryInputsIdeAdapter.getLinkedFiles(configName);
			for (final String src : linkFiles.keySet()) {
				linkedFileMap.get(_project).put(new File(src), linkFiles.get(src));
			}

			// Remove files or dir
			if (!uselessFileMap.containsKey(_project)) {
				// Removal entries form a set per project, so a path listed by several
				// configurations is held once.
				uselessFileMap.put(_project, new HashSet<File>());
			}
			for (final String uselessFile : primaryInputsIdeAdapter.getFilesToRemove(configName)) {
				uselessFileMap.get(_project).add(new File(uselessFile));
			}

		}//End for all configs
		// Rebuilt with the same formula as in the caller, giving the same repository string.
		final String projectRepository = primaryInputsIdeAdapter.getWorkspacePath() + File.separator
				+ primaryInputsIdeAdapter.getRootProjectRepository();
		// The inputs are named after the resolved root project, not the tree root, and carry the
		// checked language and the requested nature.
		final HierarchicalProjectTreeInputs projectInputs = new HierarchicalProjectTreeInputs(projectRepository,
				project.getName(), target, projectLanguage, projectNature, null,
				primaryInputsIdeAdapter.getProjectStructure(), primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
				primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
				primaryInputsIdeAdapter.getProjectStructureObject());
		// The three maps are attached together just before the update call; each may hold projects
		// with empty inner collections.
		projectInputs.addLinkedFiles(linkedFileMap);
		projectInputs.addUselessFiles(uselessFileMap);
		projectInputs.addExcludedProject(excludedProjectsMap);
		return doProjectUpdate(projectInputs);
	}

	/**
	 * Runs the tree update. A CoreException is logged and mapped to the process-internal code;
	 * otherwise success is returned without a logger.
	 */
	private IdeServiceReturnData doProjectUpdate(final HierarchicalProjectTreeInputs projectInputs) {
		try {
			HierarchicalProjectTreeUpdateService.doProjectUpdate(projectInputs);
		} catch (final CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECTUPDATE__PROCESS_INTERNAL,
					e.getMessage());
		}

		//
		// Exit success
		//

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}}
