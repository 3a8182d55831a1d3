package com.st.stm32cube.ide.mcu.build;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class of the MCU build plug-in (build configuration setup).
 */
public class MCUBuildPlugin extends Plugin {

  /**
   * The plug-in ID.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.build"; //$NON-NLS-1$

  /**
   * Pointer to the unique active instance of the plug-in.
   */
  private static MCUBuildPlugin plugin;

  /**
   * Constructor.
   */
  public MCUBuildPlugin() {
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
  public static MCUBuildPlugin getDefault() {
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
}
