package com.st.stm32cube.ide.mcu.resources;

import org.eclipse.osgi.util.NLS;

/**
 * Class used to handle the different message associated to the UI.
 */
public class UiMessages extends NLS {
	/**
	 * Message for ResourcesGenerator_Error_Dialog_Title
	 */
	public static String ResourcesGenerator_Error_Dialog_Title;
	/**
	 * Message for ResourcesGenerator_Error_Internal_Dialog_Text
	 */
	public static String ResourcesGenerator_Error_Internal_Dialog_Text;
	/**
	 * Message for ResourcesInputs_Error_Target_NotSpecified_Text
	 */
	public static String ResourcesInputs_Error_Target_NotSpecified_Text;
	/**
	 * Message for ThreadSafeResourcesGenerator_Error_Resources_Text
	 */
	public static String ThreadSafeResourcesGenerator_Error_Resources_Text;

	static {
		// initialize resource bundle
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	/**
	 * Default Constructor
	 */
	private UiMessages() {
	}
}
