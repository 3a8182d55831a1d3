package com.st.stm32cube.ide.common.services.adapted.core.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.logger.UiMessages;

import java.util.LinkedHashSet;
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
 * IDE Services {@link IExtensionRegistry} manager
 *
 */
public class MxIdeServicesRegistry {

	/** Singleton instance */
	private static MxIdeServicesRegistry instance;

	/**
	 * Gets the singleton instance
	 * @return	{@link MxIdeServicesRegistry} singleton instance
	 */
	public static MxIdeServicesRegistry getInstance() {
		if (instance == null) {
			instance = new MxIdeServicesRegistry();
		}
		return instance;
	}

	/** {@link IMxIdeServicesContextualUiProvider} instance */
	private IMxIdeServicesContextualUiProvider uiProvider;

	/**
	 * Instantiates a new {@link MxIdeServicesRegistry} and loads the UI extensions.
	 */
	private MxIdeServicesRegistry() {
		// Extensions are read once, when the singleton is first created, so later calls reuse the
		// provider resolved here.
		loadUiProviderExtensions();
	}

	/**
	 * Loads UI extensions from extension registry.
	 */
	private void loadUiProviderExtensions() {

		final IExtensionRegistry reg = Platform.getExtensionRegistry();

		final IExtensionPoint ep = reg.getExtensionPoint(MxIdeServicesRegistryConstants.EXTENSION_POINT_PROVIDER__CONTEXTUAL_UI);
		final IExtension[] exts = ep.getExtensions();

		// Insertion-ordered, so "first" below means the first one created in registry iteration
		// order.
		final Set<IMxIdeServicesContextualUiProvider> uiProviderSet = new LinkedHashSet<>();

		for (int i = 0; i < exts.length; i++) {
			final IConfigurationElement[] elems = exts[i].getConfigurationElements();
			for (IConfigurationElement elem : elems) {
				if (elem.getName().equals(MxIdeServicesRegistryConstants.EXTENSION_ELEMENT__CONTEXTUAL_UI)) {
					try {
						// A contribution whose class cannot be created is logged and skipped, and
						// the remaining contributions are still tried.
						uiProviderSet.add((IMxIdeServicesContextualUiProvider) elem.createExecutableExtension(MxIdeServicesRegistryConstants.EXTENSION_ELEMENT_PROVIDER__CONTEXTUAL_UI));
					} catch (CoreException e) {
						MCULoggerPlugin.logException(MCULoggerPlugin.getUniqueIdentifier(), e);
					}
				}
			}
		}

		if (uiProviderSet.size() > 1) {
			// Only one UI contribution is (for now) supported.
			// Log an error and keep only the first one.
			MCULoggerPlugin.logException(MCULoggerPlugin.getUniqueIdentifier(),
					new CoreException(new Status(IStatus.ERROR, MCULoggerPlugin.getUniqueIdentifier(),
							String.format(UiMessages.ContributionError_SingleSupportedOnly_Text, MxIdeServicesRegistryConstants.EXTENSION_POINT_PROVIDER__CONTEXTUAL_UI))));
		}

		// When no contribution was created, uiProvider stays null.
		if (!uiProviderSet.isEmpty()) {
			// Only first element.
			this.uiProvider = uiProviderSet.iterator().next();
		}

	}

	/**
	 * Returns the {@link IMxIdeServicesContextualUiProvider} contribution if provided.
	 * @return {@link IMxIdeServicesContextualUiProvider} contribution if provided, <code>null</code> otherwise.
	 */
	public IMxIdeServicesContextualUiProvider getContextualUiProvider() {
		// Null when no contribution exists or none could be created.
		return this.uiProvider;
	}

}
