package com.st.stm32cube.ide.mpu.linker;

import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;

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
 * MPU Linker plugin main class.
 */
public class MPULinkerPlugin extends Plugin {

  /** Plugin id. */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mpu.linker"; //$NON-NLS-1$

  /** Plugin instance. */
  private static MPULinkerPlugin plugin;

  /**
   * Default constructor.
   */
  public MPULinkerPlugin() {
    super();
  }

  /**
   * @see BundleActivator#start(BundleContext)
   */
  @Override
  public void start(final BundleContext context) throws Exception {
    plugin = this;
    super.start(context);
  }

  /**
   * @see BundleActivator#stop(BundleContext)
   */
  @Override
  public void stop(final BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  /**
   * @return Returns the shared default plug-in instance.
   */
  public static MPULinkerPlugin getDefault() {
    return plugin;
  }

  /**
   * @return the plugin unique identifier for this plug-in.
   */
  public static String getUniqueIdentifier() {
    if (getDefault() == null) {
      // If the default instance is not yet initialized, return the static
      // identifier.
      return PLUGIN_ID;
    }
    return getDefault().getBundle().getSymbolicName();
  }

  /**
   * @return Returns resources location.
   *
   * @throws URISyntaxException
   *           URI syntax exception.
   * @throws IOException
   *           I/O exception.
   */
  public static String getResourceLocation() throws URISyntaxException, IOException {
    Bundle bundle = Platform.getBundle(getUniqueIdentifier());
    // Get the <install location>/resources folder
    URL fileURL = bundle.getEntry(IMPULinkerConstants.RESOURCES_DIRECTORY);
    return new File(MCULinkerPlugin.fixFileURL(FileLocator.resolve(fileURL))).getAbsolutePath();
  }

}
