/*
 * Turns an IDE adapter's primary inputs into a hierarchical project-tree setup request and runs
 * it, reporting each outcome as an IdeServiceReturnData built from the nested ReturnCode. The
 * steps run in a fixed order. First the project language is resolved. In root-project mode, a
 * project found on disk is imported into the workspace. Then the root project must be resolvable,
 * its tree is built, and each configuration is matched to a project in that tree. The per-project
 * linked files and exclusion flags gathered from those configurations, plus an optional
 * device-tree folder link, are packed into one HierarchicalProjectTreeInputs and handed to
 * HierarchicalProjectTreeSetupService.
 */
package com.st.stm32cube.ide.common.services.adapted.core.project;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdvancedIdeServicesConstants;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.PrimaryInputsVsProjectTreeMatcher;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.project.ProjectInputs;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class ProjectSetupRcpServiceProcess {
	/**
	 * Set on each call to run and read by the error exits of both private helpers, which are
	 * reached only through run.
	 */
	private Logger logger;

	/**
	 * Numeric outcome codes of the setup, each paired with a UiMessages text. getMessage falls
	 * back to the constant name when no text was given, as for SUCCESS.
	 */
	public static enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),

		ERROR__PROJECTUPDATE__NONCOMPLIANT_PROJECT(1601,
				UiMessages.ProjectSetupService_Error_Project_CheckInternal_Text),

		ERROR__PROJECT__NOTEXIST(102, UiMessages.ProjectSetupService_Error_Project_NotExist_Text),
		ERROR__PROJECTSETUP__INPUTS_INTERNAL(103, UiMessages.ProjectSetupService_Error_Project_InputsInternal_Text),
		ERROR__PROJECTSETUP__PROJECTMATCHINGPROCESS_INTERNAL(104,
				UiMessages.ProjectSetupService_Error_Project_ProcessInternal_Text),
		ERROR__PROJECTSETUP__PROCESS_INTERNAL(105,
				UiMessages.ProjectSetupService_Error_Project_ProcessInternal_Text);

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
	 * Single public entry point: it stores the logger for the helpers, then delegates.
	 * projectLanguage may be null; the adapter supplies every other input.
	 */
	public IdeServiceReturnData run(final Logger logger, final ProjectLanguageEnum projectLanguage,
			final ProjectInputs.ProjectSourceNatureEnum projectSourceNature,
			final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		this.logger = logger;

		return doProjectSetup(projectLanguage, projectSourceNature, primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doProjectSetup(ProjectLanguageEnum projectLanguage,
			ProjectInputs.ProjectSourceNatureEnum projectSourceNature,
			final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// The language falls back in order: the argument, then the adapter's language, then the
		// IDE default constant, so it is never null past this point.
		if (projectLanguage == null) {
			projectLanguage = primaryInputsIdeAdapter.getProjectLanguage();
		}
		if (projectLanguage == null) {
			projectLanguage = AdvancedIdeServicesConstants.CUBE_IDE_DEFAULT_PROJECT_LANGUAGE;
		}

		// Setup part
		final String projectName = primaryInputsIdeAdapter.getRootProjectName();
		// The repository is the workspace path joined to the root project repository; for example
		// "/ws" and "Proj" give "/ws/Proj" on a system whose separator is "/".
		final String projectRepository = primaryInputsIdeAdapter.getWorkspacePath() + File.separator
				+ primaryInputsIdeAdapter.getRootProjectRepository();

		// In root-project mode, a project file found in the repository is imported. The project
		// named in its description is created in the workspace if absent, then opened. It must
		// carry the MCU project nature, or setup stops with the non-compliant error.
		if (primaryInputsIdeAdapter.isUnderRootProjectMode()) {
			final File projectFile = ProjectUtilities.getDotProjectFile(new File(projectRepository));
			if (projectFile != null) { // Import existing project
				IProject project = null;
				try {
					final IProjectDescription description = ResourcesPlugin.getWorkspace()
							.loadProjectDescription(new Path(projectFile.getAbsolutePath()));
					project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
					if (project != null && !project.exists()) {
						project.create(description, null);
					}
					if (project != null && project.exists()) {
						project.open(null);
						if (!ProjectUtilities.hasProjectNature(project,
								"com.st.stm32cube.ide.mcu.MCUProjectNature")) { //$NON-NLS-1$
							return IdeServiceReturnData.logExit(logger,
									ReturnCode.ERROR__PROJECTUPDATE__NONCOMPLIANT_PROJECT, project.getName());
						}
					}
				} catch (final CoreException e) {
					MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
					return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECTSETUP__PROCESS_INTERNAL,
							e.getMessage());
				}
			}
		}

		// Project check point
		try {
			// Only the exception matters here: the returned project is discarded, and a
			// CoreException ends setup with the not-exist error naming the workspace root
			// location.
			ProjectUtilities.getProject(projectRepository, projectName);
		} catch (final CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		// Inputs preparation for IDE service
		ITargetObject target = null;
		final Mcu mcu = primaryInputsIdeAdapter.getMcu();
		final Board board = primaryInputsIdeAdapter.getBoard();
		// A board, when the adapter gives one, takes precedence over the bare MCU as the target.
		target = board != null ? board : mcu;

		// These inputs carry the workspace path rather than the repository and serve only to look
		// up the existing tree. The setup request itself is built later from a second inputs
		// object.
		final HierarchicalProjectTreeInputs projecthierarchicalInput = new HierarchicalProjectTreeInputs(
				primaryInputsIdeAdapter.getWorkspacePath(), primaryInputsIdeAdapter.getRootProjectName(), target,
				primaryInputsIdeAdapter.isTargetTrustZoneDisabled(), primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
				primaryInputsIdeAdapter.getProjectStructureObject());
		// The external memory loader flag is set only when the adapter reports a device-tree
		// repository for it; otherwise it is left at the inputs' default.
		if (primaryInputsIdeAdapter.getExtMemLoaderDeviceTreeRepository() != null) {
			projecthierarchicalInput.setHasExtMemloader(true);
		}
		final HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService
				.getProjectTree(projecthierarchicalInput, true);

		// A null tree is reported with the same not-exist code as a failed project lookup.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}


		// Keyed by tree project. The inner map goes from a source file to the string the adapter
		// paired with it, collected over all configurations of that project.
		final Map<IProject, Map<File, String>> linkedFileMap = new HashMap<>(); // List of linked
																										// files
		final Map<IProject, Boolean> excludedProjectsMap = new HashMap<>(); // List of projects to exclude

		for (String configName : primaryInputsIdeAdapter.getConfigs()) {
			// Project link
			final IProject _project = PrimaryInputsVsProjectTreeMatcher.getProject(primaryInputsIdeAdapter, configName,
					projectTree);
			// The exclusion key is the text before the first "/" of the configuration name; for
			// example "Core/Debug" is checked as "Core". Excluded configurations record their
			// project with true when matched, and are then skipped, even if unmatched.
			if (primaryInputsIdeAdapter.isProjectExcluded(configName.split("/")[0])) {
				if (_project != null) {
					excludedProjectsMap.put(_project,
							primaryInputsIdeAdapter.isProjectExcluded(configName.split("/")[0]));
				}
				continue;
			}
			// A configuration that is not excluded must match a project in the tree, otherwise the
			// whole setup stops with the matching error.
			if (_project == null) {
				return IdeServiceReturnData.logExit(logger,
						ReturnCode.ERROR__PROJECTSETUP__PROJECTMATCHINGPROCESS_INTERNAL, String.format(
								UiMessages.ProjectSetupService_Error_Project_ProjectRecoveryInternal_Text, configName));
			}


			// An empty projects-to-create list means every matched project gets its exclusion flag
			// and linked files; otherwise only the listed projects do.
			if (primaryInputsIdeAdapter.getProjectsToCreate().isEmpty()
					|| primaryInputsIdeAdapter.getProjectsToCreate().contains(_project)) {
				excludedProjectsMap.put(_project,
						primaryInputsIdeAdapter.isProjectExcluded(configName.split("/")[0]));
				if (!linkedFileMap.containsKey(_project)) {
					linkedFileMap.put(_project, new HashMap<File, String>());
				}
				final Map<String, String> linkedFiles = primaryInputsIdeAdapter.getLinkedFiles(configName);
				// Several configurations of one project merge into the same inner map, and a
				// repeated source file keeps the value from the last configuration processed.
				for (final String src : linkedFiles.keySet()) {
					linkedFileMap.get(_project).put(new File(src), linkedFiles.get(src));
				}
			}
		}

		// Setup inputs proper: they are rooted at the project repository, named after the tree's
		// root project, and carry the resolved language and source nature.
		final HierarchicalProjectTreeInputs projectInputs = new HierarchicalProjectTreeInputs(projectRepository,
				projectTree.getRootProject().getName(), target, projectLanguage, projectSourceNature, null,
				primaryInputsIdeAdapter.getProjectStructure(), primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
				primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
				primaryInputsIdeAdapter.getProjectStructureObject());
		projectInputs.setUnderRootProjectModeEnable(primaryInputsIdeAdapter.isUnderRootProjectMode());
		if (primaryInputsIdeAdapter.getExtMemLoaderDeviceTreeRepository() != null) {
			projectInputs.setHasExtMemloader(true);
		}

		// A device-tree link is added only outside root-project mode and only for targets with at
		// least one Cortex-A CPU.
		if (projectInputs.isUnderRootProjectMode() != true && !target.getCortexACpus().isEmpty()) {

			final IProject rootProject = projectTree.getRootProject();
			if (rootProject != null) {
				// The folder is looked up beside the root project, in the parent directory of the
				// root project's location.
				final File root = new File(rootProject.getLocation().toOSString()).getParentFile();
				if (root != null && FileUtils.exists(root)) {
					// Only the first Cortex-A CPU returned by the iterator is used. For a short
					// name "X", the folder "<parent>/X/DeviceTree" is linked into the root project
					// as "X/DeviceTree" when it exists.
					final String cpuShortName = target.getCortexACpus().iterator().next().getShortName();
					final String deviceTreeRepositoryName = "DeviceTree";  //$NON-NLS-1$
					final File deviceTreeRepository = new File(root, cpuShortName + "/" + deviceTreeRepositoryName); //$NON-NLS-1$
					if (deviceTreeRepository != null && FileUtils.exists(deviceTreeRepository)) {
						if (!linkedFileMap.containsKey(rootProject)) {
							linkedFileMap.put(rootProject, new HashMap<File, String>());
						}
						linkedFileMap.get(rootProject).put(deviceTreeRepository,
								cpuShortName + "/" + deviceTreeRepositoryName);
					}
				}
			}
		}

		// The maps are attached only after the device-tree step, so that link is included in the
		// request.
		projectInputs.addLinkedFiles(linkedFileMap);
		projectInputs.addExcludedProject(excludedProjectsMap);

		//
		// Setup
		//

		return doProjectSetup(projectInputs);
	}

	/**
	 * Runs the tree setup with the prepared inputs. A CoreException is logged and returned as the
	 * process-internal error; otherwise success is returned without logging.
	 */
	private IdeServiceReturnData doProjectSetup(final HierarchicalProjectTreeInputs projectInputs) {
		try {
			HierarchicalProjectTreeSetupService.doProjectTreeSetup( projectInputs);
		} catch (final CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECTSETUP__PROCESS_INTERNAL,
					e.getMessage());
		}

		//
		// Exit success
		//

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
