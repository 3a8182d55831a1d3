package com.st.stm32cube.ide.common.services.core;

import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * This interface defines tools functionalities that can be used for input/outputs or for process
 * logging
 *
 */
public interface IIdeService {

	/**
	 * Get IDE tool key
	 * @return IDE tool key
	 */
	String getKey();

	/**
	 * Get tool description (what the tool do)
	 * @return the description of the service
	 */
	String getDescription();

	/**
	 * Get Service options
	 * @return the list of available options
	 */
	Set<IdeServiceOption> getOptionSet();

	/**
	 * Run the command (using arguments)
	 *
	 * @param logger
	 *            Logger class where to append all output data
	 * @param options
	 *            a map containing the options specified for this service
	 * @param inputs
	 *            input data using user prompt
	 * @return the result of the service execution
	 */
	IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> options, Object... inputs);

	/**
	 * Get an option based on its string representation
	 *
	 * @param key how is recognized the option in command line
	 * @return the option with this key, or null if none
	 */
	IdeServiceOption getOption(String key);

	/**
	 * Utility function to log an error and return the error code
	 *
	 * @param logger communication channel to access tool output
	 * @param error error code
	 * @param objects substitution parameters for the error message
	 * @return the tool return code
	 */
	public static IdeServiceReturnData exitOnError(Logger logger, IIdeServiceReturnCode error, Object... objects) {
		// The code's message is a format string filled from objects. Each placeholder needs a
		// matching argument or String.format throws, while extra objects are ignored.
		String errorMessage = String.format(error.getMessage(), objects);
		// A null logger is allowed. The message is still built and returned in the result, just
		// not logged.
		if (logger != null) {
			logger.error(errorMessage);
		}
		return new IdeServiceReturnData(error.getReturnCode(), errorMessage);
	}

	/**
	 * Utility function to log a success and return the success code
	 *
	 * @param logger communication channel to access tool output
	 * @param returnCode success code
	 * @return the tool log message
	 */
	public static IdeServiceReturnData exitOnSuccess(Logger logger, IIdeServiceReturnCode returnCode) {
		String successMessage = returnCode.getMessage();
		if (logger != null) {
			logger.info(successMessage);
		}
		// Unlike exitOnError, the message is used as is with no formatting, and the severity is
		// always INFO.
		return new IdeServiceReturnData(returnCode.getReturnCode(), IdeServiceReturnData.Severity.INFO, successMessage);
	}

}
