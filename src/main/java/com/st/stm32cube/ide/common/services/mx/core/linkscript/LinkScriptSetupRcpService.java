/*
 * Runs link script setup, starting either from an argument map or from a primary-inputs adapter
 * that is already built. The map-based entry checks that the scratch file option names an
 * existing, readable file. It then lets CubeScratchFileCheckRcpService parse that file and takes
 * the adapter that service produces. The adapter-based entry skips both steps. Both entries store
 * the logger in a field before calling doLinkSetup, which hands it and the adapter to
 * LinkScriptSetupRcpServiceProcess and returns that result unchanged.
 */
package com.st.stm32cube.ide.common.services.mx.core.linkscript;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.linkscript.LinkScriptSetupRcpServiceProcess;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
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
 * RCP service to provide link script setup
 * 
 * @see LinkScriptSetupRcpServiceProcess
 *
 */
public class LinkScriptSetupRcpService extends IdeServiceAbstract implements IIdeAdaptedService {
	
	/**
	 * Holds a single option; its constant uses the two-argument constructor, so getShortKey
	 * returns a non-null value for it.
	 */
	private enum Options {
		CUBE_SCRATCH_FILE(
			UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text, 
			UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text
		);
		
		private String key, shortKey; 
    	private Options(String key) { this.key = key; }
    	private Options(String key, String shortKey) { this.key = key; this.shortKey = shortKey; }
    	public String getKey() { return key; }
    	public String getShortKey() { return shortKey; }	
	}
	
	/**
	 * getMessage falls back to the constant name when no message was given, so SUCCESS reports
	 * "SUCCESS" while ERROR__IO__SCRATCH_FILE (65001) reports its UI text.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__IO__SCRATCH_FILE(65001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text),
		;		
		
		private int code;
		private String message;
		private ReturnCode(int code) { this(code, null); }
		private ReturnCode(int code, String message) { 
			this.code = code; 
			this.message = message; 
		}
		@Override
		public int getReturnCode() { return code; }
		@Override
		public String getMessage() { return message == null ? toString() : message; }
	}
	
	/**
	 * Built once as a static anonymous HashSet subclass holding the one scratch file option;
	 * getOptionSet hands this same instance to every caller.
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {{ 
		add(new IdeServiceOption(
			Options.CUBE_SCRATCH_FILE.getKey(), 
			Options.CUBE_SCRATCH_FILE.getShortKey(), 
			false, 
			false, 
			false, 
			UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text)
		);
	}};
	/**
	 * doLinkSetup reads this field, so each run entry must assign it before delegating.
	 */
	private Logger logger;
	
	@Override
	public String getKey() {
		return UiMessages.LinkScriptSetupService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return 	UiMessages.LinkScriptSetupService_Description_Text;
	}
	
	@Override
	public Set<IdeServiceOption> getOptionSet() { return optionSet; }

	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		this.logger = logger;
		
		// The option is looked up by its plain key; a value that is not a String fails this cast
		// with a ClassCastException.
		String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
		// A missing option, a nonexistent path or an unreadable file each yield 65001, and the raw
		// option value is passed on for the log message.
		if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead())
			return IdeServiceReturnData.logExit(
				logger, 
				ReturnCode.ERROR__IO__SCRATCH_FILE,  
				argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		
		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService(); 
		// The check service receives the same argsMap and resolves the scratch file option from it
		// again.
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);
		if (returnData.getReturnCode() != 0)
			// Error is properly issued by the service
			return returnData;
		
		// The adapter is only requested after the check returned 0, so it reflects a successful
		// parse.
		IPrimaryInputsIdeAdapter adapter = primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter();
		
		return doLinkSetup(adapter);
	}

	/**
	 * RCP service entry point using a {@link IPrimaryInputsIdeAdapter}
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, 
		IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter,
		Map<IdeServiceOption, Object> argsMap, 
		Object... objects) {
			
		// No file check runs here; the caller's adapter goes straight to the setup process.
		this.logger = logger;
		
		return doLinkSetup(cubeScratchFileParserIdeAdapter);
	}
	
	/**
	 * RCP service sequencer by letting {@link LinkScriptSetupRcpServiceProcess} do the inner
	 * job.
	 * 
	 * @param cubeScratchFileParserIdeAdapter Cross-check all operations on Eclipse side by the main {@link IPrimaryInputsIdeAdapter} 
	 * @return Bubbling all sub-processes exit return value
	 */
	private IdeServiceReturnData doLinkSetup(IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter) {
		return new LinkScriptSetupRcpServiceProcess().run(logger, cubeScratchFileParserIdeAdapter);			
	}
	
}
