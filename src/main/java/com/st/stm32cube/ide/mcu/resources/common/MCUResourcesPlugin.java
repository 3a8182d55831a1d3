package com.st.stm32cube.ide.mcu.resources.common;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class of the MCU resources plug-in, which holds the files of the bare projects.
 */
public class MCUResourcesPlugin extends Plugin {

	/**
	 * The plug-in ID.
	 */
	public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.resources.common"; //$NON-NLS-1$

	/**
	 * Pointer to the unique active instance of the plug-in.
	 */
	private static MCUResourcesPlugin plugin;

	/**
	 * Constructor.
	 */
	public MCUResourcesPlugin() {
		super();
	}

	/**
	 * Override that is called during the activation.
	 *
	 * @param context The OSGI context.
	 * @throws Exception An exception that occurs during the activation.
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		plugin = this;
		super.start(context);
	}

	/**
	 * Override that is called during the deactivation.
	 *
	 * @param context The OSGI context.
	 * @throws Exception An exception that occurs during the deactivation.
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Gets the unique active instance of the plug-in.
	 *
	 * @return The plug-in instance.
	 */
	public static MCUResourcesPlugin getDefault() {
		return plugin;
	}

	/**
	 * Get the unique identifier of the plug-in.
	 *
	 * @return The identifier (or a default if not available).
	 */
	public static String getUniqueIdentifier() {
		if (getDefault() == null) {
			return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * @return the absolute path of the plug-in's resources folder.
	 * @throws URISyntaxException
	 *             URI syntax exception.
	 * @throws IOException
	 *             I/O exception, or the plug-in is not a directory bundle.
	 */
	public static String getResourceLocation() throws URISyntaxException, IOException {
		Bundle bundle = Platform.getBundle(getUniqueIdentifier());
		// Get the <install location>/resources folder
		URL fileURL = FileLocator.resolve(bundle.getEntry(IMCUResourcesConstants.RESOURCES_DIRECTORY));
		if (!"file".equals(fileURL.getProtocol())) { //$NON-NLS-1$
			throw new IOException(fileURL.toString());
		}
		return new File(fileURL.getFile()).getAbsolutePath();
	}
}
