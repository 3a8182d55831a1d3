package com.st.stm32cube.ide.mcu.linkerdb.stinsider;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class MCULinkerDbPlugin extends Plugin {
  
	// The plug-in ID
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.linkerdb.stinsider"; //$NON-NLS-1$
  
  // The shared instance
  private static MCULinkerDbPlugin plugin;
	
	/**
	 * The constructor
	 */
	public MCULinkerDbPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
  @Override
	public void start(BundleContext context) throws Exception {
		MCULinkerDbPlugin.plugin = this;
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
  @Override
	public void stop(BundleContext context) throws Exception {
		MCULinkerDbPlugin.plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static MCULinkerDbPlugin getDefault() {
		return MCULinkerDbPlugin.plugin;
	}

  /**
   * Returns the plugin ID
   *
   * @return the plugin ID
   */
  public static String getUniqueIdentifier() {
    if (getDefault() == null) {
      /*
       * getDefault() returns null when the plugin is not started
       * In this case the id is hardcoded in this class
       */
      return PLUGIN_ID;
    } else {
      return getDefault().getBundle().getSymbolicName();
    }
  }
  

  /**
   * Return the debug mode
   * 
   * @return only true if this plugin is in debug mode, false otherwise
   */
  public static boolean isDebuggingStatic() {
    return getDefault().isDebugging();
  }

  
}
