/*
 * Builds one shared registry of project-nature providers: on first use it reads each extension of
 * the project-nature extension point and creates the provider class of each ProjectNature element.
 * getInstance makes the registry on its first call and reuses it after that;
 * getProjectNatureProviderSet hands out the set it filled.
 */
package com.st.stm32cube.common.projectcreation.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * MCU project creation registry: the add-on providers of project natures
 *
 */
public class MCUProjectCreationRegistry {

	/**
	 * instance of the registry
	 */
	private static MCUProjectCreationRegistry instance;

	// Project nature providers
	private Set<IMCUProjectCreationNatureProvider> projectNatureProviderSet = new HashSet<>();

	/**
	 *
	 * @return the registry instance, created on first use
	 */
	public static MCUProjectCreationRegistry getInstance() {
		// The extensions are read only once, on the first call; later calls reuse the set built
		// then.
		if (instance == null) {
			instance = new MCUProjectCreationRegistry();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private MCUProjectCreationRegistry() {
		loadProjectNatureExtensions();
	}

	private void loadProjectNatureExtensions() {
		IConfigurationElement[] elems;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(MCUProjectCreationRegistryConstants.EXTENSION_POINT_PROVIDER__PROJECT_NATURE);
		IExtension[] exts = ep.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			elems = exts[i].getConfigurationElements();
			for (IConfigurationElement elem : elems) {
				// Elements with any other name in the same extension are ignored.
				if (elem.getName().equals(MCUProjectCreationRegistryConstants.EXTENSION_ELEMENT__PROJECT_NATURE)) {
					try {
						// The provider attribute names the class to create; the set drops
						// providers that are equal to one already added.
						projectNatureProviderSet
								.add((IMCUProjectCreationNatureProvider) elem
										.createExecutableExtension(MCUProjectCreationRegistryConstants.EXTENSION_ELEMENT_PROVIDER__PROJECT_NATURE));
					} catch (CoreException e) {
						// A provider that cannot be created is logged and skipped, so the others
						// are still registered.
						MCULoggerPlugin.logException(MCUProjectCreationRegistryConstants.PLUGIN_ID, e);
					}
				}
			}
		}
	}

	/** @return the projectNatureProviderSet */
	public Set<IMCUProjectCreationNatureProvider> getProjectNatureProviderSet() {
		// The set itself is returned, so a change made through it is seen by every later caller.
		return projectNatureProviderSet;
	}
}
