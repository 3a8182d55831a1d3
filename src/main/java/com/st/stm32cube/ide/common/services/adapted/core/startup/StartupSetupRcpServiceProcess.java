/*
 * Sets up startup code for the projects selected for creation. run skips device-tree-only
 * requests, uses the selected board or a Board wrapping the MCU, and builds the project tree.
 * Static-library builds are then skipped. For every primary-input configuration and each default
 * build configuration of its project, a startup generator's inputs are collected into a set. Only
 * after every set of inputs has been built does StartupSetupService apply them one by one, so a
 * generator error stops the run before any setup is done.
 */
package com.st.stm32cube.ide.common.services.adapted.core.startup;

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
import com.st.stm32cube.ide.common.services.startup.StartupSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.startup.engine.IMxUStartupGenerator;
import com.st.stm32cube.ide.mcu.startup.engine.IMxUStartupInputs;
import com.st.stm32cube.ide.mcu.startup.engine.MCUStartupGeneratorFactory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The process to setup the project startup.
 *
 */
public class StartupSetupRcpServiceProcess {

	/* Logger */
	private Logger logger = null;

	/**
	 * Structure defining the type of return that can return the service.
	 *
	 */
	public enum ReturnCode implements IIdeServiceReturnCode{

		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(301, UiMessages.SetupService_Error_Project_NotExist_Text),
		ERROR__STARTUPSETUP__INPUTS_INTERNAL(302, UiMessages.StartupSetupService_Error_Startup_InputsInternal_Text),
		ERROR__STARTUPSETUP__PROCESS_INTERNAL(303, UiMessages.StartupSetupService_Error_Startup_ProcessInternal_Text);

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
	 * Runs the startup setup service.
	 * @param logger
	 * 				The logger; null not allowed
	 * @param primaryInputsIdeAdapter
	 * 				The MCU project creation settings; null not allowed
	 * @return The service return data, See {@code IdeServiceReturnData}.
	 */
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter){
		// The logger is kept in a field for the error exits in the private methods.
		this.logger = logger;

		if(primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		return doStartupSetup(primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doStartupSetup(IPrimaryInputsIdeAdapter primaryInputsIdeAdapter){
		Board board = null;
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		Board selectedBoard = primaryInputsIdeAdapter.getBoard();
		if(selectedBoard != null) {
			board = selectedBoard;
		} else {
			// With no board selected, the MCU is wrapped in a Board so the tree, the default
			// configuration list and the generator all receive a board.
			board = new Board(mcu);
		}

		HierarchicalProjectTreeInputs treeSetupInputs = new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
				primaryInputsIdeAdapter.getRootProjectName(),
				board,
				primaryInputsIdeAdapter.isTargetTrustZoneDisabled(), 
				primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
				primaryInputsIdeAdapter.getProjectStructureObject());
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(treeSetupInputs, false);
		if(projectTree==null){
			// A null tree means the root project was not found; the error reports the root name
			// and the workspace location.
			return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__PROJECT__NOTEXIST, 
					primaryInputsIdeAdapter.getRootProjectName(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doStartupSetup(projectTree, board, primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doStartupSetup(HierarchicalProjectTree projectTree, Board board,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter){

		// Static-library projects get no startup code, so they succeed without generating
		// anything.
		if(BuildSetupUtilities.BuildType.StaticLibrary.equals(primaryInputsIdeAdapter.getProjectBuildType())) {
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		Set<IMxUStartupInputs> startupInputsSet = new HashSet<IMxUStartupInputs>();
		for(String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {
			CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);
			IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);
			// If the adapter lists no projects to create, every resolved project is set up;
			// otherwise only the listed ones are.
			if(project != null && (primaryInputsIdeAdapter.getProjectsToCreate().isEmpty() || 
					(!primaryInputsIdeAdapter.getProjectsToCreate().isEmpty() 
							&& primaryInputsIdeAdapter.getProjectsToCreate().contains(project)))) {

				for(BuildConfigurationDesc config : 
					DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(project, board)) {
					BuildConfigNameGenerator configNameGenerator = new BuildConfigNameGenerator();
					// The generated name is used only to identify the configuration in the error
					// message.
					String configName = configNameGenerator.getBuildConfigName(projectTree.getRootProject(), 
							config.getName(), board, coreMode);

					try {
						IMxUStartupGenerator startupGenerator = 
								MCUStartupGeneratorFactory.createStartupGenerator(project, board);
						// The inputs depend on the core mode and the startup file of the
						// primary-input configuration, so each default build configuration of a
						// project yields inputs with the same core mode and file.
						IMxUStartupInputs startupInputs = startupGenerator.getStartupInputs(coreMode);
						startupInputs.setSourceFile(primaryInputsIdeAdapter.getStartupFile(primaryInputsConfigName));
						startupInputsSet.add(startupInputs);
					} catch (CoreException e) {
						// The first CoreException returns an inputs error before any startup setup
						// has run.
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
						return IdeServiceReturnData.logExit(this.logger, 
								ReturnCode.ERROR__STARTUPSETUP__INPUTS_INTERNAL, configName, e.getMessage());
					}
				}
			}
		}

		for(IMxUStartupInputs startupInputs : startupInputsSet) {
			try {
				// A NullProgressMonitor is passed, so the setup reports no progress.
				StartupSetupService.doStartupSetup(startupInputs, new NullProgressMonitor());
			} catch (CoreException e) {
				// A failure stops the loop; setups already applied to earlier inputs stay in
				// place.
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IdeServiceReturnData.logExit(this.logger, 
						ReturnCode.ERROR__STARTUPSETUP__PROCESS_INTERNAL, e.getMessage());
			}
		}

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}
}
