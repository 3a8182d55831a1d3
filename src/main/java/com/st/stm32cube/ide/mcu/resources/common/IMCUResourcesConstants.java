package com.st.stm32cube.ide.mcu.resources.common;

/** The internal constants */
public interface IMCUResourcesConstants {

	/** The resources path relative to the plugin root */
	static final String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$

}
