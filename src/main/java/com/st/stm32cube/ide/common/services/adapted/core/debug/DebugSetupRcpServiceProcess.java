/*
 * Sets up debugging for the projects created from a set of primary inputs. run stores the logger,
 * then either returns success at once in device-tree-only mode or builds a hierarchical project
 * tree from the MCU or board and the workspace inputs. Each primary-input config is mapped through
 * its core mode to a project in that tree. Each default build configuration of that project yields
 * one DebugInputs. All inputs are collected first and then passed in turn to DebugSetupService,
 * and the first failure ends the run with an error code.
 */
package com.st.stm32cube.ide.common.services.adapted.core.debug;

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
import com.st.stm32cube.ide.common.services.debug.DebugInputs;
import com.st.stm32cube.ide.common.services.debug.DebugSetupService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

@SuppressWarnings("deprecation")
public class DebugSetupRcpServiceProcess {

	/**
	 * Assigned on every run call. The private setup methods pass it to the error exits, so they
	 * rely on run having set it first.
	 */
	private Logger logger;

	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(904, UiMessages.SetupService_Error_Project_NotExist_Text),
		ERROR__DEBUGSETUP__INPUTS_INTERNAL(905, UiMessages.DebugSetupService_Error_Debug_InputsInternal_Text),
		ERROR__DEBUGSETUP__PROCESS_INTERNAL(906, UiMessages.DebugSetupService_Error_Debug_ProcessInternal_Text);

		private int code;
		private String message;

		ReturnCode(int code) {
			this(code, null);
		}

		ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			// SUCCESS is built without a message, so its getMessage returns the constant name
			// "SUCCESS".
			if (this.message == null) {
				return this.toString();
			} else {
				return this.message;
			}
		}		

	}

	// APIs
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		this.logger = logger;		


		// No project exists in this mode, so the success result is built with a null logger and no
		// setup is tried.
		if (primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			// If in "device tree" only mode, return a success to avoid failure when no project is created
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		} else	{
			return doDebugSetup(primaryInputsIdeAdapter);
		}
	}	


	// Implementation details	
	private IdeServiceReturnData doDebugSetup(IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// Building the Hierarchical Tree
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		Board board = primaryInputsIdeAdapter.getBoard();

		// Wrapping the MCU lets the tree lookup and the build-config helpers always receive a
		// Board.
		if (board == null) {
			// No board selected: wrap the MCU in a board
			board = new Board(mcu);
		}


		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(), primaryInputsIdeAdapter.getRootProjectName(),
						board, primaryInputsIdeAdapter.isTargetTrustZoneDisabled()
						, primaryInputsIdeAdapter.isTargetMultiCpuDisabled(), primaryInputsIdeAdapter.getProjectStructureObject()), false);
		// A null tree means the root project could not be resolved. The error carries the root
		// project name and the workspace root location as its arguments.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doDebugSetup(projectTree, board, primaryInputsIdeAdapter);
	}


	private IdeServiceReturnData doDebugSetup(HierarchicalProjectTree projectTree, Board board,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// Get the projects and configs to operate on
		List<DebugInputs> debugInputList = new ArrayList<DebugInputs>();
		for (String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {
			CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);
			// The CPU of the core mode, together with the mode itself, picks the project. An input
			// config whose core has no project in the tree is skipped without an error.
			IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);
			if (project != null) {
				// If projects to create are given, only handle those
				if (primaryInputsIdeAdapter.getProjectsToCreate().isEmpty() || primaryInputsIdeAdapter.getProjectsToCreate().contains(project)) {
					// The default list depends on both project and board. For example, two default
					// configurations for one project give two DebugInputs for it.
					List<BuildConfigurationDesc> configs = DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(project, board);				
					for (BuildConfigurationDesc config : configs) {
						// Collect the debug inputs for each default build configuration of that project.
						String configName = new BuildConfigNameGenerator().getBuildConfigName(projectTree.getRootProject(), config.getName(), board, coreMode);
						DebugInputs debugInputs = new DebugInputs(project, configName);
						// The clock is looked up by the primary-input config name, not by the
						// generated build config name, so every build configuration from one input
						// gets the same clock.
						debugInputs.setCpuClock(primaryInputsIdeAdapter.getCpuClock(primaryInputsConfigName));
						debugInputList.add(debugInputs);
					}
				}
			}
		}

		// Setup starts only after all inputs are collected. If the second of three fails, the
		// first is already applied and the third is never tried.
		for (DebugInputs debugInputs : debugInputList) {
			try {
				DebugSetupService.doDebugSetup(debugInputs, new NullProgressMonitor());
			} catch (CoreException | BuildException | NullPointerException e) {
				// NullPointerException is caught here as well. Each caught exception is logged
				// through the plugin logger and then reported with the config name and the
				// exception message.
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__DEBUGSETUP__PROCESS_INTERNAL,
						debugInputs.getConfigName(),
						e.getMessage());

			}
		}
		// Success is also returned when nothing was collected, for example when no config maps to
		// a project that should be created.
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
