/*
 * Applies debug updates to project build configurations, driven by a primary-inputs adapter and a
 * map of candidate configurations for each project. run stores the caller's logger, then either
 * reports success at once in device-tree-only mode or resolves the target and builds the project
 * tree. After that, it hands each candidate configuration to DebugUpdateService. The first failure
 * stops the work and returns a ReturnCode error. The logger field is set by run and read on the
 * private error paths, so run must be the entry point.
 */
package com.st.stm32cube.ide.common.services.adapted.core.debug;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.debug.DebugInputs;
import com.st.stm32cube.ide.common.services.debug.DebugUpdateService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

@SuppressWarnings("deprecation")
public class DebugUpdateRcpServiceProcess {

	/**
	 * Assigned on every run call and used when building error results; it stays null until run has
	 * been called once.
	 */
	private Logger logger;

	/**
	 * Numeric codes 2006 to 2008 mark failures. SUCCESS has no message text, so its getMessage
	 * falls back to the constant name.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(2006, UiMessages.UpdateService_Error_Project_NotExist_Text),
		ERROR__DEBUGUPDATE__INPUTS_INTERNAL__CREATION(2007,UiMessages.DebugUpdateService_Error_Debug_InputsInternal_Creation_Text),
		ERROR__DEBUGUPDATE__PROCESS_INTERNAL(2008, UiMessages.DebugUpdateService_Error_Debug_ProcessInternal_Text);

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
			// For example, SUCCESS.getMessage() returns "SUCCESS" because the enum does not
			// override toString.
			if (this.message == null) {
				return this.toString();
			} else {
				return this.message;
			}
		}		

	}

	// APIs
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			Map<IProject, Map<IConfiguration, String>> updateConfigCandidates ) {

		this.logger = logger;		

		// Device-tree-only mode skips all project work, including the project tree lookup that
		// would otherwise fail.
		if (primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			// If in "device tree" only mode, return a success to avoid failure when no project is created
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		} else	{
			return doDebugUpdate(primaryInputsIdeAdapter, updateConfigCandidates);
		}
	}	


	// Implementation details	
	private IdeServiceReturnData doDebugUpdate(IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

		// Building the Hierarchical Tree
		final ITargetObject targetObject;
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		Board board = primaryInputsIdeAdapter.getBoard();

		// When both a board and an MCU are present, the board wins as the target.
		if (board != null) {
			targetObject = board;
		} else {
			// No board selected: the MCU is the target
			targetObject = mcu;
		}


		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(), primaryInputsIdeAdapter.getRootProjectName(),
						targetObject, primaryInputsIdeAdapter.isTargetTrustZoneDisabled()
						, primaryInputsIdeAdapter.isTargetMultiCpuDisabled(), primaryInputsIdeAdapter.getProjectStructureObject()), false);
		// A null tree means the root project could not be resolved. The error carries the root
		// project name and the workspace root location.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doDebugUpdate(projectTree, targetObject, primaryInputsIdeAdapter, updateConfigCandidates);
	}


	private IdeServiceReturnData doDebugUpdate(HierarchicalProjectTree projectTree, ITargetObject targetObject,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter, Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

		List<DebugInputs> debugInputList = new ArrayList<DebugInputs>();
		// Builds one DebugInputs for each project and configuration pair. For example, two
		// projects with two configurations each give four inputs. The string mapped to each
		// configuration is passed to the adapter to obtain that configuration's CPU clock.
		for(IProject project : updateConfigCandidates.keySet()) {
			Map<IConfiguration, String> _updateConfigCandidates = updateConfigCandidates.get(project);
			for (IConfiguration config: _updateConfigCandidates.keySet()) {
				String configName = config.getName();
				DebugInputs debugInputs = new DebugInputs(project, configName);
				debugInputs.setCpuClock(primaryInputsIdeAdapter.getCpuClock(_updateConfigCandidates.get(config)));
				debugInputList.add(debugInputs);
			}
		}

		// Updates run in list order. The first CoreException or BuildException is logged and
		// returns ERROR__DEBUGUPDATE__PROCESS_INTERNAL with the configuration name and exception
		// message. Updates already applied stay in place, and the remaining ones are not
		// attempted.
		for (DebugInputs debugInputs : debugInputList) {
			try {
				DebugUpdateService.doDebugUpdate(debugInputs, new NullProgressMonitor());
			} catch (CoreException | BuildException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__DEBUGUPDATE__PROCESS_INTERNAL,
						debugInputs.getConfigName(),
						e.getMessage());

			}
		}
		// An empty candidate map reaches this point directly and still reports success.
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
