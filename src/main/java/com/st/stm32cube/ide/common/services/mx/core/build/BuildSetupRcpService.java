package com.st.stm32cube.ide.common.services.mx.core.build;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.build.BuildSetupRcpServiceProcess;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * Service to execute the Build Setup operations headless.
 */
public class BuildSetupRcpService extends IdeServiceAbstract implements IIdeAdaptedService {
	
	/**
	 * Keys of call options for service
	 *
	 */
	private enum Options {
		/**
		 * The build flavour id to apply the build setup process
		 */
		BUILD_TYPE(UiMessages.BuildSetupService_OptionKeyPlain_BuildType_Text),
		/**
		 * The full qualified path of CubeMX models scratch file.
		 */
		CUBE_SCRATCH_FILE(UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text),
		;

		private String key;
		private String shortKey;
		
		/**
		 * Used by options without a short form, such as BUILD_TYPE, whose getShortKey() therefore
		 * returns null.
		 */
		Options(String key){
			this.key = key;
		}
		Options(String key, String shortKey){
			this.key = key;
			this.shortKey = shortKey;
		}
		
		
		/**
		 * Get the long key
		 * @return
		 * 		The key
		 */
		public String getKey() {
			return key;
		}
		
		
		/**
		 * Get the short key
		 * @return
		 * 		The shortKey
		 */
		public String getShortKey() {
			return this.shortKey;
		}
	}
	
	
	/**
	 * This enumeration defines the return codes of the services and
	 * offers an easy way to provide a corresponding error message with
	 * a substitution mechanism.
	 *
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		/*  SUCCESS CODES */
		SUCCESS(0),

		/*  ERROR CODES */
		ERROR__IO__SCRATCH_FILE(75001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text),
		
		ERROR__USAGE__BUILDTYPE_UNSUPPORTED(75004, UiMessages.BuildSetupService_Error_Build_TypeNotSupported_Text),
		;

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
			// Codes built without a message, such as SUCCESS, report their constant name instead,
			// so this never returns null.
			if (message == null) {
				// Default message
				return this.toString();
			} 
			return message;
		}
	}
	
	/**
	 * Service Options
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() { 
		{
			// The usage text is formatted once, when the class loads, with the keys from
			// BuildType.getSupportedKeys().
			add(new IdeServiceOption(Options.BUILD_TYPE.getKey(), true, false, false, String.format(UiMessages.BuildSetupService_OptionUsage_BuildType_Text, BuildSetupUtilities.BuildType.getSupportedKeys())));
			add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false, UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text));
		}
	};

	/**
	 * Overwritten by every run call and read by doBuildSetup, so the process gets the logger of
	 * the most recent run.
	 */
	private Logger logger;


	@Override
	public String getKey() {
		return UiMessages.BuildSetupService_OptionKeyPlain_Service_Text;
	}
	
	@Override
	public String getDescription() {
		return UiMessages.BuildSetupService_Description_Text;
	}
	
	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}
	
	/**
	 * <h3><b>Run Service options.</b></h3>
	 *
	 * <p>
	 * <b>1.</b> the Logger<br>
	 * <b>2.</b> the Args Map, holding the build type and the CubeMX scratch file path<br>
	 * <b>3.</b> the Object list for extra parameters (not used)
	 * </p>
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object ...objects) {
		this.logger = logger;
		
		// First check input arguments
		BuildType buildType = null;
		// The build type is optional. When it is absent, buildType stays null and is passed on as
		// null. When present, a key that fromKey cannot resolve stops the service and reports the
		// raw value.
		if (argsMap.get(getOption(Options.BUILD_TYPE.getKey())) != null) {
			// Set expected value
			buildType = BuildType.fromKey((String) argsMap.get(getOption(Options.BUILD_TYPE.getKey())));
			if (buildType == null) {
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__USAGE__BUILDTYPE_UNSUPPORTED, 
						(String) argsMap.get(getOption(Options.BUILD_TYPE.getKey())));
			}
		}
		
		// ------------------------------------------------------------------------------------
		// -- BUILD SETUP
		// ------------------------------------------------------------------------------------
		
		// Check CubeMX scratch file path
		final String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		final File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
		// A missing option, a nonexistent path and an unreadable file all give
		// ERROR__IO__SCRATCH_FILE, with the raw option value, possibly null, as the message
		// argument.
		if (cubeScratchFile == null || (!cubeScratchFile.exists() || !cubeScratchFile.canRead())) {
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		}
		
		// Create CubeMX Scratch File adapter
		final CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();
		// Run all scratch-file related service checks
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);
		// The scratch-file service has its own return codes. Anything other than 0 is handed back
		// unchanged, so the caller sees that service's code rather than one of this enum.
		if (returnData.getReturnCode() != ReturnCode.SUCCESS.getReturnCode()) {
			return returnData;
		}
		
		// Do now the build setup process
		return doBuildSetup(buildType, primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter());
	}
	
	
	/**
	 * <h3><b>Run Service options.</b></h3>
	 *
	 * <p>
	 * <b>1.</b> the Logger<br>
	 * <b>2.</b> the already built CubeMX scratch file adapter<br>
	 * <b>3.</b> the Args Map, holding the build type<br>
	 * <b>4.</b> the Object list for extra parameters (not used)
	 * </p>
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter, Map<IdeServiceOption, Object> argsMap, Object ...objects) {
		// This overload reuses an adapter the caller already built, so the scratch-file option is
		// neither checked nor parsed here.
		this.logger = logger;
		
		// First check input arguments
		BuildType buildType = null;
		if (argsMap.get(getOption(Options.BUILD_TYPE.getKey())) != null) {
			// Set expected value
			buildType = BuildType.fromKey((String) argsMap.get(getOption(Options.BUILD_TYPE.getKey())));
			if (buildType == null) {
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__USAGE__BUILDTYPE_UNSUPPORTED, 
						(String) argsMap.get(getOption(Options.BUILD_TYPE.getKey())));
			}
		}
		
		// ------------------------------------------------------------------------------------
		// -- BUILD SETUP
		// ------------------------------------------------------------------------------------
		
		// Do now the build setup process
		return doBuildSetup(buildType, cubeScratchFileParserIdeAdapter);
	}
	
	
	/**
	 * Build setup internal
	 * @param buildType
	 * 		The build type to apply, may be null
	 * @param cubeScratchFileParserIdeAdapter
	 * 		The adapter to get the IProjectConfigurator objects for the processed projects
	 * @return
	 * 		The result of the build setup process
	 */
	private IdeServiceReturnData doBuildSetup(BuildType buildType, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter) {
		// A fresh process object is created on each call.
		return new BuildSetupRcpServiceProcess().run(logger, buildType, cubeScratchFileParserIdeAdapter);
	}

}
