package com.st.stm32cube.ide.common.services.mx.core.devicetree;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.devicetree.DeviceTreeSetupRcpServiceProcess;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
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
 * Checks and parses the cube scratch file, then runs the device tree setup process only when the
 * parsed inputs name a device tree repository.
 */
public class DeviceTreeSetupRcpService extends IdeServiceAbstract implements IIdeAdaptedService{

	/**
	 * Defines the option set of the service
	 */
	private static enum Options{
		CUBE_SCRATCH_FILE( UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text)
		,;

		private String key;
		private String shortKey;
		
		/**
		 * This constructor leaves shortKey null.
		 */
		private Options( String key){
			this.key = key;
		}
		
		private Options( String key, String shortKey){
			this.key = key;
			this.shortKey = shortKey;
		}
	
		public String getKey(){
			return this.key;
		}

		public String getShortKey(){
			return this.shortKey;
		}
	}

	/**
	 * The list of codes this service can return
	 */
	public enum ReturnCode implements IIdeServiceReturnCode{
		SUCCESS(0)
		,ERROR__IO__SCRATCH_FILE(60001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text)
		;

		/** The code */
		private int code;
		private String message;
		
		private ReturnCode( int code){
			this( code, null);
		}
		
		private ReturnCode( int code, String message) {
			this.code = code;
			this.message = message;
		}

		/**
		 * Gets the code
		 * @return the code
		 */
		@Override
		public int getReturnCode() {
			return this.code;
		}

		/**
		 * Gets the message
		 * @return the message
		 */
		@Override
		public String getMessage() {
			// With no message, the constant name is returned; SUCCESS reports "SUCCESS".
			if (this.message == null) {
				return toString();
			}
			return this.message;
		}

	}

	/**
	 * The option set
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>(){
		// The anonymous HashSet subclass is Serializable, so it declares its own serialVersionUID.
		private static final long serialVersionUID = 1L;
		{
			//add options
			add( new IdeServiceOption( Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false, UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text));
		}
	};

	/**
	 * The default logger
	 */
	private Logger logger;
	
	/**
	 * Constructor
	 */
	public DeviceTreeSetupRcpService() {
	}

	/**
	 * Get the key of the service
	 * @return the key
	 */
	@Override
	public String getKey() {
		return UiMessages.DeviceTreeSetupService_OptionKeyPlain_Service_Text;
	}

	
	/**
	 * Gets the help/ descriptive text
	 * @return the description of the service
	 */
	@Override
	public String getDescription() {
		return UiMessages.DeviceTreeSetupService_Description_Text;
	}
	
	/**
	 * Gets the option set
	 * @return The service option set
	 */
	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	/**
	 * Executes all the steps the service to be done
	 * @param logger The logger used for message logging.
	 * @param argsMap A Map of given input arguments.
	 * @param optionLessArguments A list of already parsed args which are not command-options
	 * @return The ReturnDataCode object.
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... optionLessArguments) {
		// doDeviceTreeSetup reads the logger from this field, so it must be set before that call.
		this.logger = logger;

		//check the scratch file
		String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
		// A missing option, a nonexistent file and an unreadable file all give the same error. The
		// raw option value, possibly null, goes into the message.
		if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead()){
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		}
		
		//parse the scratch file
		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);
		// Any nonzero parser result is returned as is, so callers can see the parser's codes
		// rather than this service's.
		if (returnData.getReturnCode()!=0){
			return returnData;
		}
		
		//do the setup
		return doDeviceTreeSetup(primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter());
	}

	/**
	 * Executes the service with already parsed primary inputs
	 * @param logger The logger used for message logging.
	 * @param cubeScratchFileParserIdeAdapter The parsed primary inputs
	 * @param argsMap A Map of given input arguments.
	 * @param optionLessArguments A list of already parsed args which are not command-options
	 * @return The ReturnDataCode object.
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter, Map<IdeServiceOption, Object> argsMap, Object... optionLessArguments) {
		// The inputs are already parsed here, so the file check and parsing are skipped.
		this.logger = logger;
		
		return doDeviceTreeSetup(cubeScratchFileParserIdeAdapter);
	}

	/**
	 * Runs the device tree setup when a device tree repository is defined
	 * @param cubeScratchFileParserIdeAdapter The parsed primary inputs
	 * @return The ReturnDataCode object.
	 */
	private IdeServiceReturnData doDeviceTreeSetup(IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter) {
		//if there is something to do
		if (cubeScratchFileParserIdeAdapter.getCADeviceTreeRepository() != null){
			// Runs only when the repository is non-null.
			DeviceTreeSetupRcpServiceProcess processRunner = new DeviceTreeSetupRcpServiceProcess();
			return processRunner.run(logger, cubeScratchFileParserIdeAdapter);
		}
		else{
			// Having no repository is not an error. SUCCESS is returned without running the
			// process.
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}
	}


}
