package com.st.stm32cube.ide.common.services.core;

import org.apache.logging.log4j.Logger;

/**
 * Holds the results of a service execution
 *
 */
public class IdeServiceReturnData {

	/**
	 * Service return code (0 = no issue, else refer to plugin specific return
	 * code list.
	 */
	private int returnCode;
	/**
	 * Service Return Message
	 */
	private String returnMessage;
	/**
	 * How important is the output message
	 */
	private Severity returnMessageSeverity;

	/**
	 * Importance of a return message
	 */
	public enum Severity {
		INFO, WARNING, ERROR
	}

	/**
	 * Constructor of the class
	 */
	@SuppressWarnings("unused")
	private IdeServiceReturnData() {
		// just a stub for forcing to use the second one
	}

	/**
	 * Utility function to log an error and return the error code
	 *
	 * @param logger     communication channel to access tool output
	 * @param error      error code
	 * @param objs substitution parameters for the error message
	 * @return the tool return code
	 */
	public static IdeServiceReturnData logExit(Logger logger, IIdeServiceReturnCode error, Object... objs) {
		String errorMessage = String.format(error.getMessage(), objs);
		if (logger != null) {
			logger.error(errorMessage);
		}
		return new IdeServiceReturnData(error.getReturnCode(), errorMessage);
	}

	/**
	 * Constructor used for an error
	 *
	 * @param returnCode
	 *            [in] Service return code (0 = no issue, else refer to plugin
	 *            specific return code list.
	 * @param returnMessage
	 *            [in] Service Return Message (can be empty)
	 * */
	public IdeServiceReturnData(int returnCode, String returnMessage) {
		super();
		this.returnCode = returnCode;
		this.returnMessage = returnMessage;
		this.returnMessageSeverity = Severity.ERROR;
	}

	/**
	 * Constructor of the class
	 *
	 * @param returnCode           [in] Service return code (0 = no issue, else refer to
	 *                             plugin specific return code list.
	 * @param returnMessageSeverity [in] Severity of error message
	 * @param returnMessage        [in] Service Return Message (can be empty)
	 * */
	public IdeServiceReturnData(int returnCode, Severity returnMessageSeverity, String returnMessage) {
		super();
		this.returnCode = returnCode;
		this.returnMessage = returnMessage;
		this.returnMessageSeverity = returnMessageSeverity;
	}

	/**
	 * Get the Service return code (0 = no issue, else refer to plugin specific
	 * return code list.
	 *
	 * @return Service return code (0 = no issue, else refer to plugin specific
	 *         return code list.
	 * */
	public int getReturnCode() {
		return this.returnCode;
	}

	/**
	 * Get the Service Return Message (can be empty)
	 *
	 * @return the Service Return Message (can be empty)
	 * */
	public String getReturnMessage() {
		return this.returnMessage;
	}

	/**
	 * The Severity of the return message
	 *
	 * @return get the severity of the return message
	 */
	public Severity getReturnMessageSeverity() {
		return returnMessageSeverity;
	}
}
