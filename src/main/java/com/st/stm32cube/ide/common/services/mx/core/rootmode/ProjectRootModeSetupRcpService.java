/*
 * Puts a project into root project mode for an IDE service call, starting either from a
 * scratch-file path in the argument map or from a primary-inputs adapter that has already been
 * parsed. The map-based run turns the path into a File and rejects it if it is missing or
 * unreadable. It then runs CubeScratchFileCheckRcpService and uses the parsed adapter only when
 * that check returns the success code. doProjectRootModeSetup returns success without further work
 * if the adapter already reports root mode. Otherwise it finds the root project from the workspace
 * path and repository and passes that project and the IOC file to
 * ProjectRootModeSetupRcpServiceProcess. Both run methods set the logger field first, since later
 * steps log through it.
 */
package com.st.stm32cube.ide.common.services.mx.core.rootmode;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.rootMode.ProjectRootModeSetupRcpServiceProcess;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * This service is the RCP Service for {@link IIdeService} calls for Project Root Mode Setup Process
 *
 */
public class ProjectRootModeSetupRcpService extends IdeServiceAbstract implements IIdeAdaptedService {

    /**
     * This is the service specific return codes definition
     */
    public enum ReturnCode implements IIdeServiceReturnCode {
        /**
         * Returned by both file checks in run, whether the path is missing, cannot be turned into
         * a File, does not exist or cannot be read.
         */
        ERROR__IO__SCRATCH_FILE(55001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text),
        /**
         * Returned when ProjectUtilities.getProject throws; the project name and the workspace
         * root location are passed along for the message.
         */
        ERROR__PROJECT__NOTEXIST(55004, UiMessages.ProjectSetupService_Error_Project_NotExist_Text),
        /**
         * SUCCESS is declared last, but only its value 0 is compared, so enum order does not
         * affect any check.
         */
        SUCCESS(0);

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
            // Without a message the constant's name is returned instead, so SUCCESS reports
            // "SUCCESS".
            if (message == null) {
                return toString();
            }
            return message;
        }
    }

    /**
     * OPTIONS declaration
     */
    private enum Options {
    	/**
    	 * The only option of this service; run looks up the scratch-file path in the argument map
    	 * by this plain key.
    	 */
    	CUBE_SCRATCH_FILE(UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text,
    			UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text)
        ;

        private String key;
        private String shortKey;

       Options(String key) {
            this.key = key;
        }

        Options(String key, String shortKey) {
            this.key = key;
            this.shortKey = shortKey;
        }

        public String getKey() {
            return key;
        }

        public String getShortKey() {
            return shortKey;
        }
    }

    /**
     * Service Option Set definition
     */
    @SuppressWarnings("serial")
	private final static Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {
        {
            // Registers the scratch-file option with its plain and short keys and its usage text;
            // all three boolean flags are false.
            add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false,
                    UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text));
        }
    };

    /**
     * Service Logger
     */
    private Logger logger;

    /**
     * {@link IIdeService#getKey()}
     */
    @Override
    public String getKey() {
    	return UiMessages.ProjectRootModeSetupService_OptionKeyPlain_Service_Text;
    }

    /**
     * {@link IIdeService#getDescription()}
     */
    @Override
    public String getDescription() {
        return UiMessages.ProjectRootModeSetupService_Description_Text;
    }

    /**
     * {@link IIdeService#getOptionSet()}
     */
    @Override
    public Set<IdeServiceOption> getOptionSet() {
        return optionSet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... extraArgs) {
    	this.logger = logger;

        File cubeScratchFile = null;
        try {
        	// A missing option makes new File throw NullPointerException, and a non-String value
        	// fails the cast; the catch turns either case into ERROR__IO__SCRATCH_FILE.
        	cubeScratchFile = new File((String)argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
        } catch (Exception e) {
            return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
        }

        // After the try block the file is never null, so in practice this rejects only paths that
        // do not exist or cannot be read.
        if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead()) {
            return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
        }
        
        CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();
        // The check service parses the scratch file from the same argument map; any non-success
        // result is returned unchanged.
        IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);
        // Return The CheckService returnData in case of failure
        if (returnData.getReturnCode() != ReturnCode.SUCCESS.getReturnCode()) {
            return returnData;
        } else {
            // The adapter used here is the one the successful check run just produced.
            return doProjectRootModeSetup(primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter, Map<IdeServiceOption, Object> argsMap, Object... extraArgs) {
    	// Must be set before doProjectRootModeSetup, which logs through this field.
    	this.logger = logger;
        return doProjectRootModeSetup(cubeScratchFileParserIdeAdapter);
    }

    private IdeServiceReturnData doProjectRootModeSetup(IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter) {
        // Set up the root project mode if not already enabled
        if (!cubeScratchFileParserIdeAdapter.isUnderRootProjectMode()) {

            IProject project = null;
            String projectName = cubeScratchFileParserIdeAdapter.getRootProjectName();
            // Joins the workspace path and the repository with the platform separator, so a
            // workspace "/ws" and a repository "app" give "/ws/app" on Unix-like systems.
            String projectRepository = cubeScratchFileParserIdeAdapter.getWorkspacePath() + File.separator
                    + cubeScratchFileParserIdeAdapter.getRootProjectRepository();
            try {
                project = ProjectUtilities.getProject(projectRepository, projectName);
            } catch (CoreException e1) {
            	// The cause is logged under this plugin's identifier before logExit records the
            	// service error, so both end up in the logs.
            	MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e1);
                return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, projectName, ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
            }
            
            ProjectRootModeSetupRcpServiceProcess projectRootModeSetupProcess = new ProjectRootModeSetupRcpServiceProcess();
            // The process receives the resolved project and the adapter's IOC file, and its return
            // data is passed back unchanged.
            return projectRootModeSetupProcess.run(logger, project, cubeScratchFileParserIdeAdapter.getIocFile());
        }
        // Reached only when the adapter already reports root mode.
        return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
    }
}
