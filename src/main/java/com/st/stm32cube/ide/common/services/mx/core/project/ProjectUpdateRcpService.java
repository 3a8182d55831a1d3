package com.st.stm32cube.ide.common.services.mx.core.project;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.project.ProjectUpdateRcpServiceProcess;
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
 * IDE Service: Project Update
 *
 */
public class ProjectUpdateRcpService extends IdeServiceAbstract implements IIdeAdaptedService{


	/* ***********************************************************************************************
	 *
	 * CUBE SERVICE OPTIONS
	 *
	 */

	private enum Options {
		/**
		 * This service exposes only the scratch file option. Its source nature is fixed to CUBE in
		 * doProjectUpdate.
		 */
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
		ERROR__IO__SCRATCH_FILE(35001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text),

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
		// The option is not declared mandatory. Still, run(Logger, Map, ...) exits with
		// ERROR__IO__SCRATCH_FILE when it is absent. Only the adapter overload skips it. This
		// static set is shared by all instances.
		add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(),
				Options.CUBE_SCRATCH_FILE.getShortKey(),
				false, // isMandatory
				false,
				false,
				UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text));
	}};

	/**
	 * Set at the start of each run and read later by doProjectUpdate. An instance keeps the logger
	 * of its most recent run.
	 */
	private Logger logger;

	/* ***********************************************************************************************
	 *
	 * CONSTRUCTORS
	 *
	 */

	public ProjectUpdateRcpService() {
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
		return UiMessages.ProjectUpdateService_OptionKeyPlain_Service_Text;
	}

	/**
	 * Return the service description
	 */
	@Override
	public String getDescription() {
		return UiMessages.ProjectUpdateService_Description_Text;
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

		// Initialize Cube Scratch File 
		String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
		// A missing path, a file that does not exist and an unreadable file all give the same
		// error code. The raw option value, which may be null, goes into the message.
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
		// Any non-zero code from the check service is returned unchanged. The parser adapter is
		// only read after a zero (success) code.
		if (checkRetData.getReturnCode() != 0) {
			return checkRetData ;
		}
	
		// Process Project Update
		return doProjectUpdate(primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter()) ;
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

		// Process Project Update
		return doProjectUpdate(piParserRcpAdapter) ;
	}


	/* ***********************************************************************************************
	 *
	 * PRIVATE SERVICE METHODS
	 *
	 */

	private IdeServiceReturnData doProjectUpdate(IPrimaryInputsIdeAdapter piParserRcpAdapter) {
		// The source nature is always CUBE here. No option of this service can change it.
		return new ProjectUpdateRcpServiceProcess().run(logger, ProjectInputs.ProjectSourceNatureEnum.CUBE, piParserRcpAdapter) ;
	}

}
