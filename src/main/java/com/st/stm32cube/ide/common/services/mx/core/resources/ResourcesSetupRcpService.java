/*
 * Runs a resources setup step for an IDE service call, starting either from a scratch-file path in
 * the argument map or from a primary-inputs adapter that has already been parsed. The map-based
 * run first checks that the path names a readable file. It then lets
 * CubeScratchFileCheckRcpService validate and parse that file, and passes the resulting adapter to
 * ResourcesSetupRcpServiceProcess only when the check returns the success code. The adapter-based
 * run skips both checks and goes straight to the process. Both entry points store the logger in a
 * field before doResourcesSetup reads it, so that assignment must come first.
 */
package com.st.stm32cube.ide.common.services.mx.core.resources;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.resources.ResourcesSetupRcpServiceProcess;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * This service is the RCP Service for {@link IIdeService} calls for Resources Setup Process
 *
 */
public class ResourcesSetupRcpService extends IdeServiceAbstract implements IIdeAdaptedService {

    /**
     * This is the service specific return codes definition
     */
    public enum ReturnCode implements IIdeServiceReturnCode {
        /**
         * SUCCESS is 0, and run compares the check service's return code against this value, so
         * any nonzero code from that service is treated as a failure and returned as is.
         */
        SUCCESS(0),
        /**
         * Reported when the scratch-file option is absent or names a file that does not exist or
         * cannot be read; the raw option value is passed to logExit with it.
         */
        ERROR__IO__SCRATCH_FILE(60001,
        		UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text);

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
            // Codes built without a message fall back to the constant's name, so SUCCESS reports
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
    	 * The only option of this service; its plain key is what run uses to look up the
    	 * scratch-file path in the argument map.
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
            // the three boolean flags passed to IdeServiceOption are all false.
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
    	return UiMessages.ResourcesSetupService_OptionKeyPlain_Service_Text;
    }

    /**
     * {@link IIdeService#getDescription()}
     */
    @Override
    public String getDescription() {
        return UiMessages.ResourcesSetupService_Description_Text;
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

        // getOption resolves the option object from its plain key, which must match the key
        // registered in optionSet; a missing entry gives null, which the next steps report as a
        // scratch-file error.
        String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
        File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);

        // The null test comes first so that exists and canRead are never called on a null file.
        if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead()) {
            return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
        }

        CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();
        // The check service gets the same argument map and parses the scratch file itself; its
        // adapter is read only after it returns the success code.
        IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);
        // Return The CheckService returnData in case of failure
        if (returnData.getReturnCode() != ReturnCode.SUCCESS.getReturnCode()) {
            return returnData;
        } else {
            // Relies on the adapter produced by the check run just above, which exists only
            // because that run succeeded.
            return doResourcesSetup(primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter, Map<IdeServiceOption, Object> argsMap,
            Object... extraArgs) {
    	// Must be set before doResourcesSetup, which passes this field to the process.
    	this.logger = logger;
        return doResourcesSetup(cubeScratchFileParserIdeAdapter);
    }

    private IdeServiceReturnData doResourcesSetup(IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter) {
        // A new process object is created on each call, so no process state is carried from one
        // run to the next.
        ResourcesSetupRcpServiceProcess resourcesSetupService = new ResourcesSetupRcpServiceProcess();
        return resourcesSetupService.run(logger, cubeScratchFileParserIdeAdapter);
    }
}
