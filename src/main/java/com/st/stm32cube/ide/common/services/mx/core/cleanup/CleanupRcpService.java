package com.st.stm32cube.ide.common.services.mx.core.cleanup;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.core.helpers.HierarchicalProjectTreeRecoveryHelper;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Manage the cleanup Ide service.
 */
public class CleanupRcpService extends IdeServiceAbstract implements IIdeAdaptedService {

	/**
	 * Only a value that Boolean.parseBoolean reads as true (case-insensitive "true") keeps the
	 * scratch file. An unset variable gives null, which parses to false, so the file is deleted.
	 */
	private static final String ENV_CUBEIDE_SERVICES_DEBUG_MODE = "STM32CUBEIDE_SERVICES_DEBUG_MODE"; //$NON-NLS-1$
	
	/**
	 * Option management
	 */
	private enum Options {
		CUBE_SCRATCH_FILE (UiMessages.CleanupService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.CleanupService_OptionKeyShort_CubeScratchFile_Text),
		;
		
		private String key;
		private String shortKey;
		
		/**
		 * This constructor leaves shortKey null. Every current constant uses the two-argument
		 * form.
		 */
		private Options(String key) {
			this.key = key;
		}

		private Options(String key, String shortKey) {
			this.key = key;
			this.shortKey = shortKey;
		}

		/**
		 * Option key
		 * 
		 * @return the key
		 */
		public String getKey() {
			return key;
		}
		
		/**
		 * Option short key
		 * 
		 * @return the short key
		 */
		public String getShortKey() {
			return this.shortKey;
		}
	}
	
	/**
	 * Service return cases
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		ERROR__IO__SCRATCH_FILE (55001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text),
		ERROR__PROJECT__NOTEXIST (55004, UiMessages.ProjectSetupService_Error_Project_NotExist_Text),

		/**
		 * SUCCESS must stay 0. run compares the check service's return code against this value to
		 * decide whether to go on.
		 */
		SUCCESS (0)
		;

		private int code;
		private String message;

		private ReturnCode(int code) {
			this(code, null);
		}

		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode#
		 * getReturnCode()
		 */
		@Override
		public int getReturnCode() {
			return this.code;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode#
		 * getMessage()
		 */
		@Override
		public String getMessage() {
			// Codes without a message report the constant name, e.g. "SUCCESS".
			if (this.message == null) {
				return toString();
			}
			return this.message;
		}
	}
	
	/*
	 * Initialize the supported option set (done when the class is loaded
	 * - static)
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {
		{
			// Adding the 'cubeScratchFile' option
			this.add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(),
					false, false, false, UiMessages.CleanupService_OptionUsage_CubeScratchFile_Text));
		}
	};
	
	/** Logger (field defined to avoid sending it in all method calls) */
	private Logger logger;
	
	@Override
	public String getKey() {
		return UiMessages.CleanupService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.CleanupService_Description_Text;
	}

	/**
	 * This returns the shared static set itself, so a caller that changes it changes the options
	 * of every instance.
	 */
	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object ... objects) {
		// Initialize the logger
		this.logger = logger;

		// A missing option gives null and ends in the IO error below. A non-String value throws
		// ClassCastException here.
		String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);

		// A missing option, a missing file and an unreadable file all give the same error, built
		// from the raw option value.
		if (cubeScratchFile == null || (!cubeScratchFile.exists() || !cubeScratchFile.canRead())) {
			// Process exit to be done on IO issue
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE,
					argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		}

		// ---------------------------- Parse the scratch file
		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();

		// argsMap is passed unchanged, so the check service receives the same scratch-file option.
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);

		// Check the return data (from check and retrieve of primary inputs)
		if (returnData.getReturnCode() != ReturnCode.SUCCESS.getReturnCode()) {
			// Error in input analysis
			return returnData;
		}

		// Cleanup processing being done
		return doCleanup(cubeScratchFile, primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter());
	}

	/**
	 * This is for callers that already hold parsed inputs. Parsing is skipped, but the file is
	 * still checked because doCleanup may delete it.
	 */
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter,
			Map<IdeServiceOption, Object> argsMap, Object ... objects) {
		// Initialize the logger
		this.logger = logger;

		String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);

		if (cubeScratchFile == null || (!cubeScratchFile.exists() || !cubeScratchFile.canRead())) {
			// Process exit to be done on IO issue
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE,
					argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		}

		// Cleanup processing being done
		return doCleanup(cubeScratchFile, cubeScratchFileParserIdeAdapter);
	}

	/**
	 * Act the cleanup.
	 * 
	 * @param cubeScratchFile
	 *            - Cube scratch file.
	 * @param cubeScratchFileParserIdeAdapter
	 *            - Cube scratch file parser adapter.
	 * @return the service return data.
	 */
	private IdeServiceReturnData doCleanup(File cubeScratchFile, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter) {
		/*
		 * select the context project among all project contained in
		 * input scratch file
		 */
		IProject project = null;
		String projectName = cubeScratchFileParserIdeAdapter.getRootProjectName();
		// The path is the workspace path, the separator, then the root project repository. For
		// example, workspace "/ws" and repository "proj" give "/ws/proj" on a "/" separator
		// system.
		String projectRepository = cubeScratchFileParserIdeAdapter.getWorkspacePath() + File.separator
				+ cubeScratchFileParserIdeAdapter.getRootProjectRepository();

		// get Project
		try {
			// A CoreException is logged to the plugin log and reported as a missing project,
			// together with the workspace root location.
			project = ProjectUtilities.getProject(projectRepository, projectName);
		} catch (CoreException e) {
			// log the exception in the stm32 logfile
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			// Process exit to be done
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, 
                     projectName, ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		// Retrieve the target object
		ITargetObject target = null;
		// Retrieve the mcu
		Mcu mcu = cubeScratchFileParserIdeAdapter.getMcu();
		// Retrieve the board
		Board board = cubeScratchFileParserIdeAdapter.getBoard();
		// Set the target to board or mcu
		target = ((board != null) ? board : mcu);
		// -------------------- Construct the tree of projects
		// Get the project tree
        HierarchicalProjectTree projectTree = null;
        // Retrieving tree using the setup service
        projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
                new HierarchicalProjectTreeInputs(projectRepository, cubeScratchFileParserIdeAdapter.getRootProjectName(),
                        target, cubeScratchFileParserIdeAdapter.isTargetTrustZoneDisabled(),
                        cubeScratchFileParserIdeAdapter.isTargetMultiCpuDisabled(),
                        cubeScratchFileParserIdeAdapter.getProjectStructureObject()),
                true);
        // The setup tree is used only if every project in it exists. A single missing project
        // makes the recovery helper rebuild the whole tree from the repository path.
        if (projectTree != null) {
            // check first existence of all projects retrieved with the setup service
            for (IProject proj : projectTree.getProjects()) {
                // If there is at least one unknown project do order rebuilding of project tree
                if (!proj.exists()) {
                    projectTree = HierarchicalProjectTreeRecoveryHelper
                            .getProjectTree(projectRepository);
                    // One rebuild covers all projects, and the rebuilt tree is not checked again.
                    break;
                }
            }

        } else {
            //use  recovery helper to order rebuilding of project tree
            projectTree = HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository);
        }
        
        // If tree is not retrieved, it is in error
        if (projectTree == null) {
            // A tree that is still null after recovery is reported as a missing root project.
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
                    cubeScratchFileParserIdeAdapter.getRootProjectName(), ResourcesPlugin.getWorkspace().getRoot()
                        .getLocation().toString());
	    }

		// Keep the scratch file when the services debug mode is enabled
		if (!Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_SERVICES_DEBUG_MODE))) {
			// Deletion comes only after a tree was found, so every error exit above leaves the
			// scratch file in place. A failed delete is not reported.
			cubeScratchFile.delete();
		}
        return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}
}
