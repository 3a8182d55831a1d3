package com.st.stm32cube.ide.mcu.resources.registry;

/**
 *
 * MCU Resources Registry constants
 *
 */
@SuppressWarnings("nls")
public abstract class MCUResourcesRegistryConstants {

	////////// ResourcesGenerator
	/**
	 * ResourcesGenerator extension point id
	 */
	static final String EXTENSION_POINT_PROVIDER__RESOURCES_GENERATOR =
			"com.st.stm32cube.ide.mcu.resources.resourcesgenerator";

	static final String EXTENSION_ELEMENT__RESOURCES_GENERATOR = "ResourcesGenerator";

	/**
	 * ResourcesGenerator Provider Extension point element provider
	 */
	static final String EXTENSION_ELEMENT_PROVIDER__RESOURCES_GENERATOR = "provider";
}
