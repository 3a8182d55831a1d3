/*
 * Sets up project resources for an IDE service request driven by primary inputs. run keeps the
 * logger and, unless the inputs are device-tree only, resolves a board (the input board, or else
 * one built from the MCU) and the hierarchical project tree. For each input config it maps the
 * core mode to a project, skips projects missing from a non-empty to-create list, and collects
 * resources inputs from every generator created for each default build configuration. Each
 * collected input is then passed to the resources setup service, and the first CoreException in
 * either phase ends the run with an error code.
 */
package com.st.stm32cube.ide.common.services.adapted.core.resources;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.build.BuildConfigNameGenerator;
import com.st.stm32cube.ide.common.services.build.BuildConfigurationDesc;
import com.st.stm32cube.ide.common.services.build.DefaultBuildConfigDescFactory;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.resources.ResourcesSetupService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesInputs;
import com.st.stm32cube.ide.mcu.resources.core.engine.MCUResourcesGeneratorSetFactory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ResourcesSetupRcpServiceProcess {

	/**
	 * Resources Setup service return code
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {

		/* 0 */ SUCCESS(0),

		ERROR__PROJECT__NOTEXIST(501, UiMessages.ProjectSetupService_Error_Project_NotExist_Text),

		ERROR__RESOURCESSETUP__INPUTS_INTERNAL(502, UiMessages.ResourcesSetupService_Error_Resources_InputsInternal_Text),

		ERROR__RESOURCESSETUP__PROCESS_INTERNAL(503, UiMessages.ResourcesSetupService_Error_Resources_ProcessInternal_Text);

		/**
		 * return code value
		 */
		private int code;

		/**
		 * message if any
		 */
		private String message;

		/**
		 * constructor
		 */
		private ReturnCode(int code) {
			this(code, null);
		}

		/**
		 * constructor
		 */
		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		/**
		 * Gets the return code
		 *
		 * @return the return code
		 */
		@Override
		public int getReturnCode() {
			return this.code;
		}

		/**
		 * Gets transparent message to be displayed when relevant
		 *
		 * @return the message
		 */
		@Override
		public String getMessage() {
			// Constants built without a message, such as SUCCESS, report their enum name instead.
			if (this.message == null) {
				return this.toString();
			} else {
				return this.message;
			}
		}
	}

	/** Logger */
	private Logger logger;

	/**
	 * Entry point
	 * @param logger
	 * @param primaryInputsIdeAdapter
	 *
	 * @return the service return data
	 */
	public IdeServiceReturnData run(
			final Logger logger,
			final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// Both doResourcesSetup overloads read this field for their error exits, so it must be set
		// before either one is called.
		this.logger = logger;

		// Device-tree-only inputs need no resources, so success is returned without looking up the
		// project tree.
		if (primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		} else {
			return doResourcesSetup(primaryInputsIdeAdapter);
		}

	}

	/**
	 * Resolves the board and the project tree, then sets up the resources.
	 *
	 * @param primaryInputsIdeAdapter
	 * @return the service return data
	 */
	private IdeServiceReturnData doResourcesSetup(
			final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		Mcu mcu = primaryInputsIdeAdapter.getMcu();

		Board board = null;

		// When no board is given, a Board is built from the MCU, so the tree lookup and the
		// generators always receive a board.
		final Board inputBoard = primaryInputsIdeAdapter.getBoard();
		if (inputBoard != null) {
			board = inputBoard;
		} else {
			board = new Board(mcu);
		}

		// The tree is resolved from the workspace path, the root project name, the board, the
		// TrustZone and multi-CPU flags and the project structure object; a null result means the
		// root project could not be resolved.
		final HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(
						primaryInputsIdeAdapter.getWorkspacePath(),
						primaryInputsIdeAdapter.getRootProjectName(),
						board,
						primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
						primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
						primaryInputsIdeAdapter.getProjectStructureObject()),
				false);

		if (projectTree == null) {
			// The error message receives the root project name and the workspace root location as
			// its arguments.
			return IIdeService.exitOnError(
					this.logger,
					ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doResourcesSetup(
				projectTree,
				board,
				primaryInputsIdeAdapter);
	}

	/**
	 * @param projectTree
	 * @param board
	 * @param primaryInputsIdeAdapter
	 * @return the service return data
	 */
	private IdeServiceReturnData doResourcesSetup(
			final HierarchicalProjectTree projectTree,
			final Board board,
			final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// A HashSet gathers inputs across all configs, so equal inputs are kept only once; its
		// iteration order does not follow the config order.
		final Set<IMxUResourcesInputs> resourcesInputsSet = new HashSet<>();

		for (final String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {

			final CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);
			// The config's core mode picks the project for its CPU and mode, and configs with no
			// matching project are skipped.
			final IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);

			if (project != null) {

				// An empty to-create list means every resolved project is processed; otherwise
				// only the listed projects are.
				if (!primaryInputsIdeAdapter.getProjectsToCreate().isEmpty() && !primaryInputsIdeAdapter.getProjectsToCreate().contains(project)) {
					continue;
				}

				// The processed project is one of the ones to be created

				final java.util.List<BuildConfigurationDesc> buildConfigDescList = DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(project, board);

				// The generator set depends only on project, board and build type, so it is
				// recreated for each build configuration; configName is used only to report a
				// failure.
				for (final BuildConfigurationDesc config : buildConfigDescList) {

					final String configName = new BuildConfigNameGenerator().getBuildConfigName(
							projectTree.getRootProject(),
							config.getName(),
							board,
							coreMode);

					// Get services for resources generation

					try {
						// Resource setup standard inputs

						final Set<IMxUResourcesGenerator> resourcesGeneratorSet = MCUResourcesGeneratorSetFactory.createResourcesGeneratorSet(
								project,
								board,
								primaryInputsIdeAdapter.getProjectBuildType());

						for(final IMxUResourcesGenerator resourcesGenerator : resourcesGeneratorSet) {
							// Inputs are requested for this config's core mode, so different cores
							// sharing a generator can yield distinct inputs.
							resourcesInputsSet.add(resourcesGenerator.getResourcesInputs(coreMode));
						}

					} catch (final CoreException e) {
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
						// The first failure aborts the run before any setup has executed,
						// reporting the build config name and the exception message.
						return IdeServiceReturnData.logExit(
								this.logger,
								ReturnCode.ERROR__RESOURCESSETUP__INPUTS_INTERNAL,
								configName,
								e.getMessage());
					}

				}

			}

		}

		// Setup starts only after all inputs have been gathered; a failure stops the remaining
		// inputs, and setups already done are not undone here.
		for (final IMxUResourcesInputs resourcesInputs : resourcesInputsSet) {
			// Run resources generator set
			try {
				ResourcesSetupService.doResourcesSetup(resourcesInputs, new NullProgressMonitor());
			} catch (final CoreException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IdeServiceReturnData.logExit(this.logger, ReturnCode.ERROR__RESOURCESSETUP__PROCESS_INTERNAL, e.getMessage());
			}
		}

		// This is also reached when no config yields a project, which returns success with no
		// setup done.
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);

	}

}
