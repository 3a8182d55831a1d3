/*
 * Checks that the scratch-file option names a readable file, parses it through a factory-made
 * parser, runs a checker on the result, and wraps the parser in an adapter that is kept for later
 * retrieval. Parse, configuration and SAX failures map to BADLYFORMED, read failures to the IO
 * code, and an adapter the constructor rejects to UNSUPPORTED; a failed check returns the
 * checker's own code. run stores the logger that getCubeScratchFileParserIdeAdapter(File) then
 * uses, so calling that method directly relies on a logger set by an earlier run. The no-argument
 * getter returns the adapter from the most recent successful check.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.CubeScratchFileCheckerFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileParserFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.SAXException;

/**
 * Service for STM32CubeMX scratch files checking
 */
public class CubeScratchFileCheckRcpService extends IdeServiceAbstract implements IIdeService {

	/**
	 * Options definition
	 */
	private enum Options {

		CUBE_SCRATCH_FILE(UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text //
				, UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text //
		);

		private String					key			= null;
		private String					shortKey	= null;

		/**
		 * Leaves shortKey null; CUBE_SCRATCH_FILE uses the two-argument constructor.
		 */
		Options(String key) {
			this.key = key;
		}

		Options(String key, String shortKey) {
			this.key		= key;
			this.shortKey	= shortKey;
		}

		public String getKey() {
			return key;
		}

		public String getShortKey() {
			return shortKey;
		}
	}

	/**
	 * ReturnCode definition
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0), //
		/**
		 * Codes 87501 to 87503 are the error results; SUCCESS is 0, which callers such as the
		 * scope-finder service test for.
		 */
		ERROR__IO__SCRATCH_FILE(87501, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text), //
		ERROR__CUBESCRATCHFILE__BADLYFORMED(87502, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_BadlyFormed_Text), //
		ERROR__CUBESCRATCHFILE__UNSUPPORTED(87503, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_Unsupported_Text), //
		; //

		private int	code;
		private String	message	= null;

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
			// A constant without message text reports its own name, for example "SUCCESS".
			if (message == null) {
				return toString();
			} else {
				return message;
			}
		}
	}
	

	// =================================================================================================

	/**
	 * Options set for this service
	 */
	private static final Set<IdeServiceOption>	optionSet	= new HashSet<IdeServiceOption>() {
																{
																	// The set is static and shared by all instances,
																	// with the scratch-file option as its single entry.
																	add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey() //
																			, Options.CUBE_SCRATCH_FILE.getShortKey() //
																			, false, false //
																			, false //
																			, UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text //
																	));
																}
															};

	// =================================================================================================

	@Override
	public String getKey() {
		return UiMessages.CommonInputsCheckService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.CommonInputsCheckService_Description_Text;
	}

	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	private Logger logger;


	@Override
	public IdeServiceReturnData run(Logger logger, final Map<IdeServiceOption, Object> argsMap, Object... objects) {
		
		// The File-based method reads the logger from this field instead of taking it as a
		// parameter.
		this.logger = logger;
		// The scratch file option may be absent from the map
		String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
		// A null path, a missing file and an unreadable file all end here, with the raw option
		// value as the error argument.
		if ((cubeScratchFile == null) || !cubeScratchFile.exists() || !cubeScratchFile.canRead()) {
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE //
					, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		}

		return getCubeScratchFileParserIdeAdapter(cubeScratchFile);
	}
	
	
	/**
	 * Public and callable without run; it does not check again that the file exists or is
	 * readable.
	 */
	public IdeServiceReturnData getCubeScratchFileParserIdeAdapter(File cubeScratchFile)
	{
		// ---------------------------------------------------------------------------------
		//              Check Cube Scratch File : build the "adapter" object
		// ---------------------------------------------------------------------------------
		ICubeScratchFileChecker.ReturnCode 	checkStatus;
		ICubeScratchFileParser 				cubeScratchFileParser = null;		
		
		try {
			// The parser comes first because the checker is built around it; a failure at any of
			// the three steps is caught below.
			cubeScratchFileParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
			ICubeScratchFileChecker scratchChecker = CubeScratchFileCheckerFactory.createCubeScratchFileChecker(this.logger, cubeScratchFileParser);
			checkStatus = scratchChecker.check(false);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
		} catch (ParserConfigurationException | SAXException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
		} catch (IOException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__IO__SCRATCH_FILE, cubeScratchFile.toString());
		}
		// Any checker status other than SUCCESS is returned as it is, and no adapter is built.
		if (!checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS)) {
			return IIdeService.exitOnError(logger, checkStatus);
		}

		IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
		try {
			// The file parsed and passed the check, so a rejection here maps to UNSUPPORTED rather
			// than BADLYFORMED.
			cubeScratchFileParserIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
		}

		// ---------------------------------------------------------------------------------
		//                     Keep the adapter for later retrieval
		// ---------------------------------------------------------------------------------
		
		this.cubeScratchFileParserIdeAdapter = cubeScratchFileParserIdeAdapter;
		
		// The adapter is stored before success is returned, so a caller that sees SUCCESS can read
		// it through the getter.
		return IIdeService.exitOnSuccess(null, CubeScratchFileCheckRcpService.ReturnCode.SUCCESS);
	}
	
	/**
	 * Null until the first successful check. A later failed check does not clear it, so it may
	 * still hold an earlier file's adapter.
	 */
	private IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter;
	
	/**
	 * Returns the field as is, with no check against the last call's result.
	 */
	public IPrimaryInputsIdeAdapter getCubeScratchFileParserIdeAdapter() 
	{
		return this.cubeScratchFileParserIdeAdapter ;
	}

	
}
