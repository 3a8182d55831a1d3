/*
 * Runs the startup-code generation step as an IDE service. It can be reached with raw options or
 * with an input adapter that has already been parsed. The options path first checks that the
 * scratch file option names a readable file. It then runs CubeScratchFileCheckRcpService on the
 * same argument map and stops on any result other than code 0. The adapter path skips both checks.
 * Both paths end in doStartupSetup, which hands the adapter and the logger stored by run to a new
 * StartupSetupRcpServiceProcess and returns its result unchanged.
 */
package com.st.stm32cube.ide.common.services.mx.core.startup;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.startup.StartupSetupRcpServiceProcess;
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
 * This service generates startup (pre-main C application code init) source and header files (.c and .h files).
 */
public class StartupSetupRcpService extends IdeServiceAbstract implements IIdeAdaptedService {

	/**
	 * Declares the only option this service accepts. The two-argument constructor sets both keys,
	 * while the one-argument constructor leaves shortKey null.
	 */
	private enum Options {
		CUBE_SCRATCH_FILE(UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text),;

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
	 * Return code for the service
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		/**
		 * Code 70001 is this service's own I/O failure. Codes from the check service reach the
		 * caller through run as they are.
		 */
		SUCCESS(0), ERROR__IO__SCRATCH_FILE(70001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text),;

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
			// When no message was given, as for SUCCESS, the constant's name stands in as the
			// message.
			if (message == null) {
				return this.toString();
			} else {
				return message;
			}
		}
	}

	/**
	 * Built once by the initializer block of an anonymous HashSet subclass that adds one entry.
	 * getOptionSet hands out this same set to every caller and instance.
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {
		{
			add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(),
					false, false, false, UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text));
		}
	};

	/**
	 * Assigned at the start of both run overloads because doStartupSetup reads it, so it must be
	 * set before that call.
	 */
	private Logger logger;

	@Override
	public String getKey() {
		return UiMessages.StartupSetupService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.StartupSetupService_Description_Text;
	}

	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		this.logger = logger;
		// A missing option yields null here, which leads to the I/O error below rather than a
		// NullPointerException.
		String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
		// For example, a path to a deleted file fails exists(). The call returns 70001 with the
		// raw option value as the message argument, before any parsing is tried.
		if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead()) {
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE,
					new Object[] { argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())) });
		}

		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();
		// The check service reads the same argsMap. Only code 0 continues, and any other result
		// goes back to the caller untouched.
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);
		if (returnData.getReturnCode() != ReturnCode.SUCCESS.getReturnCode()) {
			// error
			return returnData;
		}

		// from now we should use primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter() to get Project,
		// Config and Configuration objects and access all the data parsed from the cubescratch file

		return doStartupSetup(primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter());
	}

	/**
	 * Used when the caller already holds parsed inputs, so the file check and the parse are not
	 * repeated here. argsMap and objects are not read.
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter,
			Map<IdeServiceOption, Object> argsMap, Object... objects) {
		// Init members
		this.logger = logger;

		return doStartupSetup(cubeScratchFileParserIdeAdapter);
	}

	private IdeServiceReturnData doStartupSetup(IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter) {
		// A fresh process object is made on each call, so no process state carries over between
		// runs.
		StartupSetupRcpServiceProcess startupSetupRcpServiceProcess = new StartupSetupRcpServiceProcess();

		IdeServiceReturnData returnData = startupSetupRcpServiceProcess.run(logger, cubeScratchFileParserIdeAdapter);

		return returnData;
	}

}
