package com.st.stm32cube.ide.common.services.adapted.core.registry;

/**
 * IDE Services registry constants
 *
 */
public class MxIdeServicesRegistryConstants
{
	/** Extension point for UI customization provider. */
	static final String EXTENSION_POINT_PROVIDER__CONTEXTUAL_UI = "com.st.stm32cube.ide.common.services.mx.ui";

	/** Extension element for contextual UI activation */
	static final String EXTENSION_ELEMENT__CONTEXTUAL_UI = "ContextualUi";

	/** Extension element property for contextual UI activation */
	static final String EXTENSION_ELEMENT_PROVIDER__CONTEXTUAL_UI = "provider";
}
