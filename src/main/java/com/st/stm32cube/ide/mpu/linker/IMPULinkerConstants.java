package com.st.stm32cube.ide.mpu.linker;

/** The internal constants */
public interface IMPULinkerConstants {

	/** Plugin id. */
	static final String PLUGIN_ID = MPULinkerPlugin.getUniqueIdentifier();

	/** The resources path relative to the plugin root */
	static final String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$


	static final String INTERNAL_ERROR_MINIMAL_TEMPLATE = "Creating minimal project error"; //$NON-NLS-1$
	static final String INTERNAL_ERROR_MINIMAL_TEMPLATE_MSG0 = "Create minimal project failure: cannot read template source"; //$NON-NLS-1$
	static final String INTERNAL_ERROR_MINIMAL_TEMPLATE_MSG1 = "Create minimal project failure: cannot copy template"; //$NON-NLS-1$
}
