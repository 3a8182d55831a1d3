package com.st.stm32cube.ide.common.services.mx.core.debug;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.debug.DebugUpdateRcpServiceProcess;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * Debug Update IDE service is used to configure debug on CPU projects generated
 * by CubeMX (using CubeMX exploder).
 * <p>
 * Service expected inputs are given to parameters. They are:<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;
 * {@link DebugUpdateRcpService.Options#CUBE_SCRATCH_FILE} : path to the
 * scratch file describing the generated product
 * <p>
 * This service returns the codes declared in
 * {@link DebugUpdateRcpService.ReturnCode} for declared error cases.
 * <p>
 * In case of success the return code is 0 :<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;{@link DebugUpdateRcpService.ReturnCode#SUCCESS}
 */
public class DebugUpdateRcpService extends IdeServiceAbstract implements IIdeAdaptedService {

	/**
	 * Option management
	 */
	private enum Options {
		CUBE_SCRATCH_FILE(
				UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text, 
				UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text),
		/**
		 * The keys are the common inputs-check texts, not texts specific to this service.
		 */
		;

		private String key;
		private String shortKey;

		/**
		 * This constructor leaves shortKey null. The only constant uses the two-argument form.
		 */
		private Options(String key) {
			this.key = key;
		}

		private Options(String key, String shortKey) {
			this.key = key;
			this.shortKey = shortKey;
		}

		/**
		 * Option key
		 * 
		 * @return the key
		 */
		public String getKey() {
			return this.key;
		}

		/**
		 * Option short key
		 * 
		 * @return the short key
		 */
		public String getShortKey() {
			return this.shortKey;
		}
	}

	/**
	 * Service return cases
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		/**
		 * SUCCESS must stay 0. run compares the scratch-file check's return code against it.
		 */
		SUCCESS (0),
		ERROR__IO__SCRATCH_FILE (15001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text),
		/**
		 * Returned when no object argument is given, and when the first object's contents cannot
		 * be read as project-to-configuration maps.
		 */
		ERROR__INPUTS__LACKINGCONFIGCANDIDATES (15004, UiMessages.DebugUpdateService_Error_Inputs_LackingConfigCandidates_Text)
		;

		private int code;
		private String message;

		private ReturnCode(int code) {
			this(code, null);
		}

		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode#
		 * getReturnCode()
		 */
		@Override
		public int getReturnCode() {
			return this.code;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode#
		 * getMessage()
		 */
		@Override
		public String getMessage() {
			if (this.message == null) {
				return toString();
			}
			return this.message;
		}
	}

	/*
	 * Initialize the supported option set (done when the class is loaded -
	 * static)
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>(
			Arrays.asList(
			// Adding the 'cubeScratchFile' option
			new IdeServiceOption(DebugUpdateRcpService.Options.CUBE_SCRATCH_FILE.getKey(),
					DebugUpdateRcpService.Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false,
					UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text)));

	/**
	 * Logger (field defined to avoid sending it in all method calls)
	 */
	private Logger logger;

	@Override
	public String getKey() {
		return UiMessages.MxUpdateDebugService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.MxUpdateDebugService_Description_Text;
	}

	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object ... objects) {
		// Initialize the logger
		this.logger = logger;

		/*
		 * Retrieve the configuration candidates given as first object argument
		 */
		// Check the arguments
		if (objects == null || objects.length == 0) {
			// Candidates must be the first vararg. A first element that is not a Map is not an
			// error: it leaves the map empty and ends as a no-op success.
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__INPUTS__LACKINGCONFIGCANDIDATES);
		}

		// Candidates are copied into a new map, so later processing does not work on the caller's
		// map.
		Map<IProject, Map<IConfiguration, String>> updateConfigCandidates = new HashMap<IProject, Map<IConfiguration, String>>();
		if (objects[0] instanceof Map<?, ?>) {
			try {
				// The cast is unchecked, so wrong key or value types surface as ClassCastException
				// inside the loop. That exception, and the NullPointerException from a null
				// configuration map, are caught below.
				@SuppressWarnings("unchecked")
				Map<IProject, Map<IConfiguration, String>> map_objects = (Map<IProject, Map<IConfiguration, String>>) (objects[0]);
				Iterator<Entry<IProject, Map<IConfiguration, String>>> iterObjects = map_objects.entrySet().iterator();
				Entry<IProject, Map<IConfiguration, String>> entry;
				IProject project;
				Map<IConfiguration, String> map_configs;
				Set<IConfiguration> configs;
				Iterator<IConfiguration> iterConfigs;
				IConfiguration config;
				while (iterObjects.hasNext()) {
					entry = iterObjects.next();
					project = entry.getKey();
					map_configs = entry.getValue();
					configs = map_configs.keySet();
					iterConfigs = configs.iterator();
					while (iterConfigs.hasNext()) {
						config = iterConfigs.next();
						// A project whose configuration map is empty gets no entry. Input made
						// only of such projects counts as empty.
						if (!updateConfigCandidates.containsKey(project)) {
							updateConfigCandidates.put(project, new HashMap<IConfiguration, String>());
						}
						// Null string values are copied as they are.
						updateConfigCandidates.get(project).put(config, map_configs.get(config));
					}
				}
			} catch (Exception ex) {
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__INPUTS__LACKINGCONFIGCANDIDATES);
			}
		}
		// This returns before the scratch file is checked, so a missing file does not matter when
		// there is nothing to update.
		if (updateConfigCandidates.isEmpty()) {
			// Nothing to do
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}
		

		// ---------------------------- Check inputs
	    String cubeScratchFilePath = (String) argsMap.get(getOption(DebugUpdateRcpService.Options.CUBE_SCRATCH_FILE.getKey()));
	    File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
		
	    // A missing option, a missing file and an unreadable file all give the same IO error.
	    if (cubeScratchFile == null || (!cubeScratchFile.exists() || !cubeScratchFile.canRead())) {
		    // Process exit to be done on IO issue
		    return IdeServiceReturnData.logExit(
					  logger, ReturnCode.ERROR__IO__SCRATCH_FILE,
					  argsMap.get(getOption(DebugUpdateRcpService.Options.CUBE_SCRATCH_FILE.getKey())));
	    }

		// ---------------------------- Parse the scratch file
		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();

		// argsMap is passed unchanged, so the check service receives the same scratch-file option.
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);

		// Check the return data (from check and retrieve of primary inputs)
		if (returnData.getReturnCode() != ReturnCode.SUCCESS.getReturnCode()) {
			// Error in input analysis
			return returnData;
		}

		// Debug tools update being done
		return doDebugUpdate(primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter(), updateConfigCandidates);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService#run(org.apache.logging.log4j.Logger,
	 * com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter, 
	 * java.util.Map, java.lang.Object[])
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs,
			Map<IdeServiceOption, Object> argsMap, Object... objects) {
		// Initialize the logger
		this.logger = logger;

		/*
		 * Retrieve the configuration candidates given as first object argument
		 */
		// Check the arguments
		if (objects == null || objects.length == 0) {
			// This uses the same candidate rules as the other run. The scratch file is neither
			// checked nor parsed because the primary inputs are given.
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__INPUTS__LACKINGCONFIGCANDIDATES);
		}

		Map<IProject, Map<IConfiguration, String>> updateConfigCandidates = new HashMap<IProject, Map<IConfiguration, String>>();
		if (objects[0] instanceof Map<?, ?>) {
			try {
				@SuppressWarnings("unchecked")
				Map<IProject, Map<IConfiguration, String>> map_objects = (Map<IProject, Map<IConfiguration, String>>) (objects[0]);
				Iterator<Entry<IProject, Map<IConfiguration, String>>> iterObjects = map_objects.entrySet().iterator();
				Entry<IProject, Map<IConfiguration, String>> entry;
				IProject project;
				Map<IConfiguration, String> map_configs;
				Set<IConfiguration> configs;
				Iterator<IConfiguration> iterConfigs;
				IConfiguration config;
				while (iterObjects.hasNext()) {
					entry = iterObjects.next();
					project = entry.getKey();
					map_configs = entry.getValue();
					configs = map_configs.keySet();
					iterConfigs = configs.iterator();
					while (iterConfigs.hasNext()) {
						config = iterConfigs.next();
						if (!updateConfigCandidates.containsKey(project)) {
							updateConfigCandidates.put(project, new HashMap<IConfiguration, String>());
						}
						updateConfigCandidates.get(project).put(config, map_configs.get(config));
					}
				}
			} catch (Exception ex) {
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__INPUTS__LACKINGCONFIGCANDIDATES);
			}
		}
		if (updateConfigCandidates.isEmpty()) {
			// Nothing to do
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}
		

		// Debug tools update being done
		return doDebugUpdate(primaryInputs, updateConfigCandidates);
	}

	/**
	 * Act the debug update.
	 * 
	 * @param cubeScratchFileParserIdeAdapter - IDE adapter to primary inputs coming from CubeMX exploder.
	 * @param updateConfigCandidates - Configuration candidates to be probably refreshed.
	 * @return the service return data.
	 */
	private IdeServiceReturnData doDebugUpdate(IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter,
			Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

		// A new process object is created on each call. It uses the logger stored by the run that
		// called this method.
		return new DebugUpdateRcpServiceProcess().run(this.logger, cubeScratchFileParserIdeAdapter, updateConfigCandidates);
	}
}
