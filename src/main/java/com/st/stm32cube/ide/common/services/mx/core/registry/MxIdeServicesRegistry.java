package com.st.stm32cube.ide.common.services.mx.core.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.logger.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.registry.IMxIdeServicesContextualUiProvider;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * This class retrieves and exposes Cube IDE Common Services extensions registered by contribution plugins.
 */
public class MxIdeServicesRegistry {

	private static MxIdeServicesRegistry instance = null;

	private IMxIdeServicesContextualUiProvider uiProvider;

	/**
	 * Singleton accessor
	 * @return the singleton instance
	 */
	public static MxIdeServicesRegistry getInstance() {
		if (instance == null) {
			instance = new MxIdeServicesRegistry();
		}
		return instance;
	}

	/**
	 * Private Constructor
	 */
	private MxIdeServicesRegistry() {
		loadUiProviderExtensions();
	}

	/**
	 * Find the implementation of a {@link IMxIdeServicesContextualUiProvider} if any. Errors are logged with
	 * {@link MCULoggerPlugin#logException(String, Throwable)}.
	 */
	private void loadUiProviderExtensions() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(MxIdeServicesRegistryConstants.EXTENSION_POINT_PROVIDER__CONTEXTUAL_UI); 

		// Find and get all extensions for the given extension point
		IExtension[] exts = ep.getExtensions();

		Set<IMxIdeServicesContextualUiProvider> uiProviderSet = new HashSet<IMxIdeServicesContextualUiProvider>();

		// For each extension
		for (int i = 0; i < exts.length; i++) {

			// Look each configuration element for the contextual UI provider
			IConfigurationElement[] elems = exts[i].getConfigurationElements();
			for (IConfigurationElement elem : elems) {
				if (elem.getName().equals(MxIdeServicesRegistryConstants.EXTENSION_ELEMENT__CONTEXTUAL_UI)) {
					try {
						uiProviderSet.add((IMxIdeServicesContextualUiProvider) elem.createExecutableExtension(MxIdeServicesRegistryConstants.EXTENSION_ELEMENT_PROVIDER__CONTEXTUAL_UI));
					} catch (CoreException e) {
						MCULoggerPlugin.logException(MCULoggerPlugin.getUniqueIdentifier(), e);
					}
				}
			}
		}

		// Only a single contribution is supported: log an error if more than one extension is found.
		if (uiProviderSet.size() > 1) {
			MCULoggerPlugin.logException(MCULoggerPlugin.getUniqueIdentifier(),
					new CoreException(new Status(IStatus.ERROR, MCULoggerPlugin.getUniqueIdentifier(),
							String.format(UiMessages.ContributionError_SingleSupportedOnly_Text, MxIdeServicesRegistryConstants.EXTENSION_POINT_PROVIDER__CONTEXTUAL_UI))));
		}

		// Leave Null if no Ui has been found
		if (!uiProviderSet.isEmpty()) {
			uiProvider = uiProviderSet.iterator().next();
		}
	}

	/**
	 * @return the ui provider, null if not found
	 */
	public IMxIdeServicesContextualUiProvider getContextualUiProvider() {
		return uiProvider;
	}
}
