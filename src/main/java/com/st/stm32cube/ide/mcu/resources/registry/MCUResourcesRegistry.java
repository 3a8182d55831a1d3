/*
 * Collects the resources generator providers contributed through the Eclipse extension registry
 * and serves them from one shared registry. The first getInstance call builds the registry, and
 * its constructor scans the extension point once, so providers contributed later are not picked
 * up.
 */
package com.st.stm32cube.ide.mcu.resources.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.resources.common.MCUResourcesPlugin;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * MCU Resources registry
 *
 */
public class MCUResourcesRegistry {

	/**
	 * instance of the registry
	 */
	private static MCUResourcesRegistry instance;

	// ResourcesGenerator providers
	private Set<IMCUResourcesGeneratorProvider> resourcesGeneratorProviderSet = new HashSet<>();

	/**
	 *
	 * @return the registry instance, created on first use
	 */
	public static MCUResourcesRegistry getInstance() {
		// Created lazily on first use; later calls return the same instance and its already loaded
		// providers.
		if (instance == null) {
			instance = new MCUResourcesRegistry();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private MCUResourcesRegistry() {
		loadResourcesGeneratorExtensions();
	}

	private void loadResourcesGeneratorExtensions() {
		IConfigurationElement[] elems;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(MCUResourcesRegistryConstants.EXTENSION_POINT_PROVIDER__RESOURCES_GENERATOR);
		IExtension[] exts = ep.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			elems = exts[i].getConfigurationElements();
			for (IConfigurationElement elem : elems) {
				// Elements with any other name in these extensions are ignored.
				if (elem.getName().equals(MCUResourcesRegistryConstants.EXTENSION_ELEMENT__RESOURCES_GENERATOR)) {
					try {
						// Each element yields a new provider instance from its provider attribute;
						// the hash set keeps one copy of providers that are equal.
						resourcesGeneratorProviderSet
								.add((IMCUResourcesGeneratorProvider) elem
										.createExecutableExtension(MCUResourcesRegistryConstants.EXTENSION_ELEMENT_PROVIDER__RESOURCES_GENERATOR));
					} catch (CoreException e) {
						// A provider that cannot be created is logged and skipped, so the others
						// still load.
						MCULoggerPlugin.logException(MCUResourcesPlugin.getUniqueIdentifier(), e);
					}
				}
			}
		}
	}

	/** @return the resourcesGeneratorProviderSet */
	public Set<IMCUResourcesGeneratorProvider> getResourcesGeneratorProviderSet() {
		// Returns the registry's own set, not a copy.
		return resourcesGeneratorProviderSet;
	}
}
