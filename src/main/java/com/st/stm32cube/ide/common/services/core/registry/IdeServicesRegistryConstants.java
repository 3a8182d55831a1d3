/*
 * Holds the identifiers the registry uses to find its two extension points. For each point there
 * is the extension point id, the configuration element name it accepts, and the attribute that
 * names the class to instantiate.
 */
package com.st.stm32cube.ide.common.services.core.registry;

/**
 * Constants regarding the IDE services registry
 */
@SuppressWarnings("javadoc")
public abstract class IdeServicesRegistryConstants {
	

	//
	// Extension points Ids and constants
	//

	static final String EXTENSION_POINT_PROVIDER__DEFAULT_BUILD_CONFIG_DESC = "com.st.stm32cube.ide.common.services.defaultbuildconfig";
	static final String EXTENSION_ELEMENT__DEFAULT_BUILD_CONFIG_DESC = "DefaultBuildConfigurationDesc";
	/**
	 * Both points use the same attribute name for the class to create.
	 */
	static final String EXTENSION_ELEMENT_PROVIDER__DEFAULT_BUILD_CONFIG_DESC = "provider";
	
	static final String EXTENSION_POINT_PROVIDER__SERVICE_REGISTRATION = "com.st.stm32cube.ide.common.services.registration";
	static final String EXTENSION_ELEMENT__SERVICE_REGISTRATION = "ServiceRegistration";
	static final String EXTENSION_ELEMENT_PROVIDER__SERVICE_REGISTRATION = "provider";

}
