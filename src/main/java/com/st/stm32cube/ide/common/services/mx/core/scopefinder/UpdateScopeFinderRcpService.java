/*
 * Runs a scope-finder pass over a parsed scratch file and gathers, per project and then per build
 * configuration, the configurations it proposes for a build update. The map-based run checks the
 * scratch-file path, lets CubeScratchFileCheckRcpService parse and check the file, and then hands
 * over that service's adapter. The adapter-based run skips all of that and uses the adapter the
 * caller supplies. Both store the logger in a field that doUpdateScopeFinder reads, so one of them
 * must run first. Candidates pile up in configMap across calls, and getBuildUpdateConfigCandidates
 * returns a copy of them.
 */
package com.st.stm32cube.ide.common.services.mx.core.scopefinder;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.scopefinder.UpdateScopeFinderRcpServiceProcess;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

public class UpdateScopeFinderRcpService extends IdeServiceAbstract implements IIdeAdaptedService {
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
		 * Leaves shortKey null; the one constant here uses the two-argument form.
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
		 * The same message is used as in the check service, but with code 40001 where that service
		 * uses 87501.
		 */
		ERROR__IO__SCRATCH_FILE(40001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text) //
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
			// Without a message text the constant's name is returned, so SUCCESS yields "SUCCESS".
			if (message == null) {
				return toString();
			} else {
				return message;
			}
		}
	}

	/**
	 * Filled only by doUpdateScopeFinder through putAll. A later pass that reports the same
	 * project replaces that project's whole inner map instead of merging configuration by
	 * configuration.
	 */
	private Map<IProject, Map<IConfiguration, String>> configMap = new HashMap<>();

			// =================================================================================================

			/**
			 * Options set for this service
			 */
			private static final Set<IdeServiceOption>	optionSet	= new HashSet<IdeServiceOption>() {
																{
																	// Built once in a static initializer and shared by
																	// every instance; it holds the scratch-file option
																	// as its single entry.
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
				return UiMessages.UpdateScopeFinderService_OptionKeyPlain_Service_Text;
			}

			@Override
			public String getDescription() {
				return UiMessages.UpdateScopeFinderService_Description_Text;
			}

			@Override
			public Set<IdeServiceOption> getOptionSet() {
				return optionSet;
			}			

			private Logger					logger;

			@Override
			public IdeServiceReturnData run(Logger logger, final Map<IdeServiceOption, Object> argsMap, Object... objects) {

				// doUpdateScopeFinder passes this field to the process, so it must be set before
				// that call.
				this.logger = logger;
				// The scratch file option may be absent from the map
				String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
				File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
				// A missing option, a path that does not exist, or an unreadable file all give the
				// IO error, with the raw option value (possibly null) as its argument.
				if ((cubeScratchFile == null) || !cubeScratchFile.exists() || !cubeScratchFile.canRead()) {
					return IIdeService.exitOnError(logger, ReturnCode.ERROR__IO__SCRATCH_FILE //
							, (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
				}
				
				// A new check service is made on each call; it checks the path again and then
				// parses and checks the file.
				CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();
				IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);
				
				
				// Do nothing if it fails
				if(returnData.getReturnCode()!=0) {
					// The check's result goes back unchanged, and configMap is not touched.
					return returnData;
				}
				
				// A zero return code means the check service has just stored its adapter, which is
				// read back here.
				return doUpdateScopeFinder(primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter());
			}
			
			
			/**
			 * Ignores argsMap and objects and does no path or null check on the adapter it is
			 * given.
			 */
			public IdeServiceReturnData run(Logger logger, final IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter, final Map<IdeServiceOption, Object> argsMap, Object... objects) {
				
				this.logger = logger;
				
				return doUpdateScopeFinder(cubeScratchFileParserIdeAdapter);
			}
			
			private IdeServiceReturnData doUpdateScopeFinder(final IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter)
			{				
				UpdateScopeFinderRcpServiceProcess scopeFinder = new UpdateScopeFinderRcpServiceProcess();
				
				IdeServiceReturnData returnData = scopeFinder.run(logger,cubeScratchFileParserIdeAdapter);
				// The candidates are merged whether or not returnData reports success.
				configMap.putAll(scopeFinder.getBuildUpdateConfigCandidates());
				
				return returnData;
			}

			public Map<IProject, Map<IConfiguration, String>> getBuildUpdateConfigCandidates() {
				// Only the outer map is new; the inner per-configuration maps are the same objects
				// held in the field.
				Map<IProject, Map<IConfiguration, String>> configMap = new HashMap<>();
				configMap.putAll(this.configMap);
				
				return configMap;
			}

			
}
