/*
 * Gathers link script generator and analyzer providers contributed through two Eclipse extension
 * points into two sets held by a singleton created on first use. The constructor scans the
 * generator point, then the analyzer point, instantiating each matching configuration element and
 * casting it to the provider interface. A provider that fails to load is logged and skipped.
 * Extensions are read only at construction, and callers reach the sets through the getters.
 */
package com.st.stm32cube.ide.mcu.linker.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * MCU Linker registry
 *
 */
public class MCULinkerRegistry {

	/**
	 * instance of the registry
	 */
	private static MCULinkerRegistry instance;

	// LinkScriptGenerator providers
	private Set<IMCULinkScriptGeneratorProvider> linkScriptGeneratorProviderSet = new HashSet<>();

	// LinkScriptAnalyzer providers
	private Set<IMCULinkScriptAnalyzerProvider> linkScriptAnalyzerProviderSet = new HashSet<>();

	/**
	 *
	 * @return the registry instance, created on first use
	 */
	public static MCULinkerRegistry getInstance() {
		// The first call runs the full extension scan through the constructor, and later calls
		// return that same instance.
		if (instance == null) {
			instance = new MCULinkerRegistry();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private MCULinkerRegistry() {
		loadExtensions();
	}

	private void loadExtensions() {
		loadLinkScriptGeneratorExtensions();
		loadLinkScriptAnalyzerExtensions();
	}




	private void loadLinkScriptGeneratorExtensions() {
		IConfigurationElement[] elems;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(MCULinkerRegistryConstants.EXTENSION_POINT_PROVIDER__LINK_SCRIPT_GENERATOR);
		IExtension[] exts = ep.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			elems = exts[i].getConfigurationElements();
			for (IConfigurationElement elem : elems) {
				// An extension may hold several elements; only those named as generator elements
				// are instantiated, and the rest are ignored.
				if (elem.getName().equals(MCULinkerRegistryConstants.EXTENSION_ELEMENT__LINK_SCRIPT_GENERATOR)) {
					try {
						// Each call creates a new object, so the set keeps one entry per matching
						// element unless the provider class overrides equals.
						linkScriptGeneratorProviderSet
								.add((IMCULinkScriptGeneratorProvider) elem
										.createExecutableExtension(MCULinkerRegistryConstants.EXTENSION_ELEMENT_PROVIDER__LINK_SCRIPT_GENERATOR));
					} catch (CoreException e) {
						// A CoreException, such as a class that cannot load, is logged under this
						// plug-in's id and the loop moves to the next element.
						MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
					}
				}
			}
		}
	}




	private void loadLinkScriptAnalyzerExtensions() {
		IConfigurationElement[] elems;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(MCULinkerRegistryConstants.EXTENSION_POINT_PROVIDER__LINK_SCRIPT_ANALYZER);
		IExtension[] exts = ep.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			elems = exts[i].getConfigurationElements();
			for (IConfigurationElement elem : elems) {
				// Same loop as the generator scan, against the analyzer point and element names.
				if (elem.getName().equals(MCULinkerRegistryConstants.EXTENSION_ELEMENT__LINK_SCRIPT_ANALYZER)) {
					try {
						linkScriptAnalyzerProviderSet
								.add((IMCULinkScriptAnalyzerProvider) elem
										.createExecutableExtension(MCULinkerRegistryConstants.EXTENSION_ELEMENT_PROVIDER__LINK_SCRIPT_ANALYZER));
					} catch (CoreException e) {
						MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
					}
				}
			}
		}
	}


	/** @return the linkScriptGeneratorProviderSet */
	public Set<IMCULinkScriptGeneratorProvider> getLinkScriptGeneratorProviderSet() {
		// Returns the live set, not a copy, so a caller's changes are seen by every later user.
		return linkScriptGeneratorProviderSet;
	}
	/** @return the linkScriptAnalyzerProviderSet */
	public Set<IMCULinkScriptAnalyzerProvider> getLinkScriptAnalyzerProviderSet() {
		return linkScriptAnalyzerProviderSet;
	}



}
