package com.st.stm32cube.common.utils.metadata.registry;

/**
 * Registry of the metadata providers of the MCU utilities.
 * <p>
 * No IDE descriptor provider is contributed in this product: the link script metadata are kept by the link script generator
 * and {@link #getIdeDescriptorProvider()} gives <code>null</code>.
 */
public class MCUUtilsRegistry {

	/** Instance of the registry. */
	private static MCUUtilsRegistry instance;

	private MCUUtilsRegistry() {
	}

	/**
	 * @return the registry instance, created on first use
	 */
	public static MCUUtilsRegistry getInstance() {
		if (instance == null) {
			instance = new MCUUtilsRegistry();
		}
		return instance;
	}

	/**
	 * @return the IDE descriptor provider, <code>null</code>: none is registered
	 */
	public Object getIdeDescriptorProvider() {
		return null;
	}
}
