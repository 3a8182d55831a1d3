package com.st.stm32cube.ide.common.services.mx;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class MxIdeServicesPlugin extends Plugin {
	
	/* - - - - - - - - - - - - - - - - - - - -
	 * Static attributes
	 * - - - - - - - - - - - - - - - - - - - - */
	
	// The plug-in unique identifier.
	public static final String PLUGIN_ID = "com.st.stm32cube.ide.common.services.mx"; //$NON-NLS-1$

	// The shared instance.
	private static MxIdeServicesPlugin plugin;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		plugin = this;
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/* - - - - - - - - - - - - - - - - - - - -
	 * Services section
	 * - - - - - - - - - - - - - - - - - - - - */

	/**
	 * The Activator getDefault static method makes the plug-in activator accessible.
	 */
	public static MxIdeServicesPlugin getDefault() {
		return plugin;
	}

	/**
	 * Return the bundle symbolic name, or the plug-in identifier when the plug-in is not started.
	 */
	public static String getUniqueIdentifier() {
		return getDefault() == null ? PLUGIN_ID : getDefault().getBundle().getSymbolicName();
	}

	/**
	 * <p>
	 * Return whether or not the specified plugin is in debug mode.<br>
	 *
	 * @return true if in debug mode (i.e. if the "-debug" option is enabled
	 * at the target platform level launcher), false otherwise.
	 */
	public static boolean isDebuggingStatic() {
		return getDefault().isDebugging();
	}
}
