package com.st.stm32cube.ide.common.services.mx.core.project;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.project.ProjectSetupRcpServiceProcess;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;
import com.st.stm32cube.ide.common.services.project.ProjectInputs;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * RCP IDE Service: Project Setup
 *
 */
public class ProjectSetupRcpService extends IdeServiceAbstract implements IIdeAdaptedService {

	/* ***********************************************************************************************
	 *
	 * CUBE IDE SERVICE OPTIONS
	 *
	 */

	private enum Options {
		/**
		 * PROJECT_LANGUAGE uses the one-argument constructor, so it has no short key and
		 * getShortKey() returns null for it.
		 */
		PROJECT_LANGUAGE(UiMessages.ProjectSetupService_OptionKeyPlain_Language_Text),
		PROJECT_SOURCE(UiMessages.ProjectSetupService_OptionKeyPlain_Source_Text,  UiMessages.ProjectSetupService_OptionKeyShort_Source_Text),
		CUBE_SCRATCH_FILE(UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text) ;

		private String key ;
		private String shortKey ;

		/**
		 * Leaves shortKey null. Only constants that call the two-argument form get a short key.
		 */
		Options(String key) {
			this.key = key ;
		}

		Options(String key, String shortKey) {
			this.key = key ;
			this.shortKey = shortKey ;
		}

		public String getKey() {
			return key ;
		}

		public String getShortKey() {
			return shortKey ;
		}

	}

	/* ***********************************************************************************************
	 *
	 * CUBE IDE SERVICE RETURN CODES
	 *
	 */

	public static enum ReturnCode implements IIdeServiceReturnCode {

		// General success code
		SUCCESS(0),

		// Primary Input check code
		ERROR__IO__SCRATCH_FILE(80001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text),

		// Project Setup service codes
		ERROR__USAGE__PROJECTLANGUAGE_UNSUPPORTED(80004, UiMessages.ProjectSetupService_Error_Project_LanguageNotSupported_Text),
		ERROR__USAGE__PROJECTSOURCETYPE_UNSUPPORTED(80005, UiMessages.ProjectSetupService_Error_Project_SourceTypeNotSupported_Text),

		/**
		 * The list of constants ends here, so new return codes go above this semicolon.
		 */
		;

		// Ret code and Message
		private int code;
		private String message ;

		// Constructors
		ReturnCode(int retCode) {
			this(retCode, null) ;
		}

		ReturnCode(int retCode, String msg) {
			this.code = retCode ;
			this.message = msg ;
		}

		@Override
		public int getReturnCode() {
			return code ;
		}

		@Override
		public String getMessage() {
			// Codes built without a message, such as SUCCESS, report their constant name instead
			// of null.
			if (message == null) {
				return toString() ;
			}
			return message ;
		}

	}

	/* ***********************************************************************************************
	 *
	 * INSTANCE VARIABLES
	 *
	 */

	/** Service Options Set */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() { {
		// This set is static and built once at class load, so every instance of the service shares
		// it and getOptionSet() hands out that same set.
		add(new IdeServiceOption(Options.PROJECT_LANGUAGE.getKey(),
				                 true,
				                 false,
				                 false,
				                 String.format( UiMessages.ProjectSetupService_OptionUsage_Language_Text, ProjectLanguageEnum.getSupportedKeys())));
		// The scratch file option is not declared mandatory. Still, run(Logger, Map, ...) exits
		// with ERROR__IO__SCRATCH_FILE when it is absent. Only the adapter overload of run never
		// reads it.
		add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(),
				                 Options.CUBE_SCRATCH_FILE.getShortKey(),
				                 false, // isMandatory
				                 false,
				                 false,
				                 UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text));
		add(new IdeServiceOption(Options.PROJECT_SOURCE.getKey(),
				                 Options.PROJECT_SOURCE.getShortKey(),
				                 true,
				                 false,
				                 false,
				                 String.format( UiMessages.ProjectSetupService_OptionUsage_Source_Text, ProjectInputs.ProjectSourceNatureEnum.getSupportedKeys())));
	}};

	/**
	 * Set at the start of each run and read later by doProjectSetup. An instance keeps the logger
	 * of its most recent run.
	 */
	private Logger logger;

	/* ***********************************************************************************************
	 *
	 * CONSTRUCTORS
	 *
	 */

	public ProjectSetupRcpService() {
		// Do nothing
	}

	/* ***********************************************************************************************
	 *
	 * PUBLIC SERVICE METHODS
	 *
	 */


	/**
	 * Return the service keyword
	 */
	@Override
	public String getKey() {
		return UiMessages.ProjectSetupService_OptionKeyPlain_Service_Text;
	}

	/**
	 * Return the service description
	 */
	@Override
	public String getDescription() {
		return UiMessages.ProjectSetupService_Description_Text;
	}

	/**
	 *
	 * Return the service options set
	 */
	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet ;
	}

	/**
	 * Run the service
	 *
	 * @param rcpLogger
	 *            Logger to be used to log following execution
	 * @param argsMap
	 *            Service arguments map
	 * @param argList
	 *            Service argument list values, if any
	 *
	 * @return Service return data
	 *
	 */
	@Override
	public IdeServiceReturnData run(Logger rcpLogger, Map<IdeServiceOption, Object> argsMap, Object... argList) {

		// TRACES
		logger = rcpLogger ;

		// PROJECT GENERAL INPUTS
		// Get Project Language Enum object and check against supported list
		ProjectLanguageEnum projectLanguage = null ;
		// A null lookup means the option was not given. The language then stays null and is passed
		// on as null. A value that is given but not recognised makes fromKey return null, and the
		// raw value is echoed in the error.
		if (argsMap.get(getOption(Options.PROJECT_LANGUAGE.getKey())) != null) {
			// The option value is cast to String, so any other type stored under this option
			// throws ClassCastException here.
			projectLanguage = ProjectLanguageEnum.fromKey((String)argsMap.get(getOption(Options.PROJECT_LANGUAGE.getKey()))) ;
			if (projectLanguage == null) {
				return IdeServiceReturnData.logExit(logger,
						ReturnCode.ERROR__USAGE__PROJECTLANGUAGE_UNSUPPORTED,
						new Object[] {argsMap.get(getOption(Options.PROJECT_LANGUAGE.getKey()))}) ;
			}
		}

		// Get Project Source Nature Enum object and check against supported list
		ProjectInputs.ProjectSourceNatureEnum projectSourceNature = ProjectInputs.ProjectSourceNatureEnum.CUBE ;
		// When the option is absent, the source nature stays CUBE. An unrecognised value is
		// rejected and is not replaced by the default.
		if (argsMap.get(getOption(Options.PROJECT_SOURCE.getKey())) != null) {
			projectSourceNature = ProjectInputs.ProjectSourceNatureEnum.fromKey((String)argsMap.get(getOption(Options.PROJECT_SOURCE.getKey()))) ;
			if (projectSourceNature == null) {
				return IdeServiceReturnData.logExit(logger,
						ReturnCode.ERROR__USAGE__PROJECTSOURCETYPE_UNSUPPORTED,
						new Object[] {argsMap.get(getOption(Options.PROJECT_SOURCE.getKey()))}) ;
			}
		}

		
		// Initialize Cube Scratch File 
		String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
		// A missing path, a file that does not exist and an unreadable file all give the same
		// error code. The raw option value, which may be null, goes into the message. The check
		// runs before CubeScratchFileCheckRcpService is started.
		if ((cubeScratchFile==null) || (!cubeScratchFile.exists()) || (!cubeScratchFile.canRead())) {
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE,
					new Object[] {
							argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()))}) ;
		}
		// initialize Cube Scratch File Parser Adapter through a call to the relative IDE Service
		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService() ;
		// The check service gets the same argsMap and reads the scratch file path from it on its
		// own.
		IdeServiceReturnData checkRetData = primaryInputsCheckRcpService.run(logger, argsMap) ;
		// Any non-zero code from the check service is returned unchanged, so the caller sees that
		// service's code and not one of this enum's. The parser adapter is only read after a zero
		// (success) code.
		if (checkRetData.getReturnCode() != 0) {
			return checkRetData ;
		}
	
		// Process Project Setup
		return doProjectSetup(projectLanguage, projectSourceNature, primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter()) ;
	}

	/**
	 * Run the service
	 *
	 * @param rcpLogger
	 *            Logger to be used to log following execution
	 * @param piParserRcpAdapter
	 *            Primary inputs scratch file parser adapter
	 * @param argsMap
	 *            Service arguments map
	 * @param argList
	 *            Service argument list values, if any
	 *
	 * @return Service return data
	 *
	 */
	@Override
	public IdeServiceReturnData run(Logger rcpLogger, IPrimaryInputsIdeAdapter piParserRcpAdapter,
			Map<IdeServiceOption, Object> argsMap, Object... argList) {

		// TRACES
		logger = rcpLogger ;

		// PROJECT GENERAL INPUTS
		// Get Project Language Enum object and check against supported list
		ProjectLanguageEnum projectLanguage = null ;
		// This overload validates language and source the same way, but it skips the scratch file
		// check entirely. The adapter given by the caller goes to the process as is.
		if (argsMap.get(getOption(Options.PROJECT_LANGUAGE.getKey())) != null) {
			projectLanguage = ProjectLanguageEnum.fromKey((String)argsMap.get(getOption(Options.PROJECT_LANGUAGE.getKey()))) ;
			if (projectLanguage == null) {
				return IdeServiceReturnData.logExit(logger,
						ReturnCode.ERROR__USAGE__PROJECTLANGUAGE_UNSUPPORTED,
						new Object[] {argsMap.get(getOption(Options.PROJECT_LANGUAGE.getKey()))}) ;
			}
		}

		// Get Project Source Nature Enum object and check against supported list
		ProjectInputs.ProjectSourceNatureEnum projectSourceNature = ProjectInputs.ProjectSourceNatureEnum.CUBE ;
		if (argsMap.get(getOption(Options.PROJECT_SOURCE.getKey())) != null) {
			projectSourceNature = ProjectInputs.ProjectSourceNatureEnum.fromKey((String)argsMap.get(getOption(Options.PROJECT_SOURCE.getKey()))) ;
			if (projectSourceNature == null) {
				return IdeServiceReturnData.logExit(logger,
						ReturnCode.ERROR__USAGE__PROJECTSOURCETYPE_UNSUPPORTED,
						new Object[] {argsMap.get(getOption(Options.PROJECT_SOURCE.getKey()))}) ;
			}
		}

		// Process Project Setup
		return doProjectSetup(projectLanguage, projectSourceNature, piParserRcpAdapter) ;
	}


	/* ***********************************************************************************************
	 *
	 * PRIVATE SERVICE METHODS
	 *
	 */

	private IdeServiceReturnData doProjectSetup(ProjectLanguageEnum projectLanguage,
			ProjectInputs.ProjectSourceNatureEnum projectSourceNature, IPrimaryInputsIdeAdapter piParserRcpAdapter) {

		// A new process object is created for every call, so no state from it carries over between
		// runs.
		return new ProjectSetupRcpServiceProcess().run(
				logger,
				projectLanguage,
				projectSourceNature,
				piParserRcpAdapter) ;
	}

}
