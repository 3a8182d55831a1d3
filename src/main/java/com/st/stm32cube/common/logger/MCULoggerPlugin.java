package com.st.stm32cube.common.logger;

import org.apache.logging.log4j.LogManager;

/**
 * The logger plug-in: logs the plug-ins' exceptions, errors and debug traces through log4j. It has no bundle of its
 * own here (its code lives in the services bundle).
 */
public class MCULoggerPlugin {

	/**
	 * The plug-in ID.
	 */
	public static final String PLUGIN_ID = "com.st.stm32cube.common.logger"; //$NON-NLS-1$

	/**
	 * Get the unique identifier of the plug-in.
	 *
	 * @return The identifier.
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * Logs an exception under the given plug-in.
	 *
	 * @param pluginId The plug-in the exception comes from.
	 * @param e The exception.
	 */
	public static void logException(String pluginId, Throwable e) {
		logException(pluginId, e, e.getMessage());
	}

	/**
	 * Logs an exception with a message under the given plug-in.
	 *
	 * @param pluginId The plug-in the exception comes from.
	 * @param e The exception.
	 * @param msg The message.
	 */
	public static void logException(String pluginId, Throwable e, String msg) {
		LogManager.getLogger(pluginId).error(msg, e);
	}

	/**
	 * Reports an error to the end user. Headless, there is no window: the error is logged.
	 *
	 * @param pluginId The plug-in the error comes from.
	 * @param title The title of the error.
	 * @param msg The message of the error.
	 * @param e The exception behind the error.
	 */
	public static void errorDialog(String pluginId, String title, String msg, Throwable e) {
		logException(pluginId, e, title + ": " + msg); //$NON-NLS-1$
	}

	/**
	 * Logs a debug trace when the plug-in is debugging.
	 *
	 * @param pluginId The plug-in the trace comes from.
	 * @param isDebugging Whether the plug-in is debugging.
	 * @param debugOption The debug option of the trace.
	 * @param msg The trace.
	 */
	public static void debugLog(String pluginId, boolean isDebugging, String debugOption, String msg) {
		if (isDebugging) {
			LogManager.getLogger(pluginId).debug(debugOption + ": " + msg); //$NON-NLS-1$
		}
	}
}
