package com.st.stm32cube.ide.common.services;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class IdeServicesPlugin extends Plugin {

  /**
   * The plug-in ID.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.common.services";

  /**
   * Pointer to the unique active instance of the plug-in.
   */
  private static IdeServicesPlugin plugin;

  /**
   * Constructor.
   */
  public IdeServicesPlugin() {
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
  public static IdeServicesPlugin getDefault() {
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
   * Check if the plug-in is in debugging mode.
   *
   * @return True if the debugging is on.
   */
  public static boolean isDebuggingStatic() {
    return getDefault().isDebugging();
  }

}
