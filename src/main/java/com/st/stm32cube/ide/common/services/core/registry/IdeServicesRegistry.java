/*
 * Gathers the plug-in contributions for two Eclipse extension points and makes them available to
 * the IDE services. getInstance creates the single registry on its first call. The constructor
 * reads both extension points at that moment, so the set of contributions is fixed from then on.
 * For each matching element, the provider class is instantiated and stored in a set; an element
 * whose instantiation throws a CoreException is logged and left out. getRegisteredIdeServices then
 * asks every stored registration provider for its services and merges the results.
 */
package com.st.stm32cube.ide.common.services.core.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.core.IIdeService;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class IdeServicesRegistry {

	//
	// Members
	//

	private static IdeServicesRegistry instance;

	/**
	 * Providers created from the default build configuration extension point; this set is filled
	 * only while the constructor runs.
	 */
	private Set<IDefaultBuildConfigDescProvider> defaultBuildConfigDescProviderSet = new HashSet<>();

	/**
	 * Registration providers, each of which is asked for its services on every
	 * getRegisteredIdeServices call.
	 */
	private Set<IIdeServiceRegistrationProvider> ideServiceRegistrationProviderSet = new HashSet<>();

	//
	// Operations
	//

	/**
	 * Singleton design pattern
	 */
	public static IdeServicesRegistry getInstance() {
		// Lazy creation: the first caller pays for reading the extension registry, and later calls
		// return the same object.
		if (instance == null) {
			instance = new IdeServicesRegistry();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private IdeServicesRegistry() {
		loadExtensions();
	}

	/**
	 * Loads the extension points
	 */
	private void loadExtensions() {
		// A CoreException for one element is logged inside the loader, so the second loader still
		// runs after the first.
		loadDefaultBuildConfigDescExtensions();
		loadIdeServiceRegistrationProviders();
	}

	/**
	 * Load the extension point for the default build configuration
	 */
	private void loadDefaultBuildConfigDescExtensions() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(IdeServicesRegistryConstants.EXTENSION_POINT_PROVIDER__DEFAULT_BUILD_CONFIG_DESC);
		IExtension[] exts = ep.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			IConfigurationElement[] configs = exts[i].getConfigurationElements();
			for (IConfigurationElement elem : configs) {
				// Only elements with the expected name are used; other element kinds in the same
				// extension are ignored.
				if (elem.getName().equals(IdeServicesRegistryConstants.EXTENSION_ELEMENT__DEFAULT_BUILD_CONFIG_DESC)) {
					try {
						// createExecutableExtension instantiates the class named in the element's
						// provider attribute, and the cast expects that class to implement the
						// provider interface.
						defaultBuildConfigDescProviderSet
								.add((IDefaultBuildConfigDescProvider) elem.createExecutableExtension(IdeServicesRegistryConstants.EXTENSION_ELEMENT_PROVIDER__DEFAULT_BUILD_CONFIG_DESC));
					} catch (CoreException e) {
						MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Load the IDE services registration 
	 */
	private void loadIdeServiceRegistrationProviders() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(IdeServicesRegistryConstants.EXTENSION_POINT_PROVIDER__SERVICE_REGISTRATION);
		IExtension[] exts = ep.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			IConfigurationElement[] configs = exts[i].getConfigurationElements();
			for (IConfigurationElement elem : configs) {
				if (elem.getName().equals(IdeServicesRegistryConstants.EXTENSION_ELEMENT__SERVICE_REGISTRATION)) {
					try {
						ideServiceRegistrationProviderSet
								.add((IIdeServiceRegistrationProvider) elem.createExecutableExtension(IdeServicesRegistryConstants.EXTENSION_ELEMENT_PROVIDER__SERVICE_REGISTRATION));
					} catch (CoreException e) {
						MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
					}
				}
			}
		}
	}

	/**
	 * Gets the Default BuildConfig Desc Provider
	 */
	public Set<IDefaultBuildConfigDescProvider> getDefaultBuildConfigDescProviderSet() {
		// Returns the field itself, not a copy, so additions made by a caller show up in later
		// calls.
		return defaultBuildConfigDescProviderSet;
	}


	/**
	 * Returns the registered IDE services
	 * @return the registered IDE services
	 */
	public Set<IIdeService> getRegisteredIdeServices() {

		// A new set is built on each call. Because it is a HashSet, a service returned by two
		// providers appears only once when their equals and hashCode match.
		Set<IIdeService> registeredIdeServiceSet = new HashSet<>();
		for (IIdeServiceRegistrationProvider provider : ideServiceRegistrationProviderSet) {
			registeredIdeServiceSet.addAll(provider.getRegisteredServiceSet());
		}

		return registeredIdeServiceSet;
	}

}
