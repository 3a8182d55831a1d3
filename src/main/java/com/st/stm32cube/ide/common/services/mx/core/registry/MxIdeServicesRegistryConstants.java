package com.st.stm32cube.ide.common.services.mx.core.registry;

/**
 * This class defines the {@link MxIdeServicesRegistry} constants (extension point id and element names).
 */
public class MxIdeServicesRegistryConstants {

	// IMxIdeServicesUiProviderExtension
	static final String EXTENSION_POINT_PROVIDER__CONTEXTUAL_UI = "com.st.stm32cube.ide.common.services.mx.ui"; //$NON-NLS-1$
	static final String EXTENSION_ELEMENT__CONTEXTUAL_UI = "ContextualUi"; //$NON-NLS-1$
	static final String EXTENSION_ELEMENT_PROVIDER__CONTEXTUAL_UI = "provider"; //$NON-NLS-1$
}
