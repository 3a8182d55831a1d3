package com.st.stm32cube.common.logger;

import org.eclipse.osgi.util.NLS;

/**
 * UiMessages class - UI messages repository of the logger plug-in.
 */
public class UiMessages extends NLS {

	public static String ContributionError_SingleSupportedOnly_Text;

	static {
		// initialize resource bundle
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	private UiMessages() {
	}
}
