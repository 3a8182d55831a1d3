/*
 * Holds localized message strings for this application. NLS fills each public static String field
 * from the resource bundle named after this class's canonical name when the class is first loaded.
 */
package com.st.stm32cube.ide.common.services.mx.rcp;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {

	public static String Application_Step_CommandLineAnalysis_Text;
	public static String Application_Step_Run_Text;

	static {
		// initialize resource bundle
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class );
	}

	/**
	 * Private constructor: the class is used only through its static fields and is never
	 * instantiated.
	 */
	private UiMessages() {}

	public static String Application_Step_Start_Text;

	public static String Application_Step_Version_Text;

	public static String Application_Step_Fail_Text;

	public static String Application_Step_End_Text;

	public static String Application_Step_DebugSleepStart_Text;

	public static String Application_Step_DebugSleepEnd_Text;

}
