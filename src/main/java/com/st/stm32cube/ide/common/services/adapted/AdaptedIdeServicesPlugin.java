package com.st.stm32cube.ide.common.services.adapted;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.URIUtil;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class AdaptedIdeServicesPlugin extends Plugin {

  /**
   * The plug-in ID.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.common.services.adapted"; //$NON-NLS-1$

  /**
   * The folder of the plug-in's resources.
   */
  private static final String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$

  /**
   * Pointer to the unique active instance of the plug-in.
   */
  private static AdaptedIdeServicesPlugin plugin;

  @Override
  public void start(final BundleContext context) throws Exception {
    // Set before super.start so that getDefault() already returns this instance while the bundle
    // starts.
    plugin = this;
    super.start(context);
  }

  @Override
  public void stop(final BundleContext context) throws Exception {
    // Cleared before super.stop, so getDefault() returns null from now on and
    // getUniqueIdentifier() falls back to PLUGIN_ID.
    plugin = null;
    super.stop(context);
  }

  /**
   * Gets the unique active instance of the plug-in.
   *
   * @return The plug-in instance.
   */
  public static AdaptedIdeServicesPlugin getDefault() {
    return plugin;
  }

  /**
   * Get the unique identifier of the plug-in.
   *
   * @return The identifier (or a default if not available).
   */
  public static String getUniqueIdentifier() {
    // If the plug-in has not been started, the constant id is used instead of the bundle's
    // symbolic name.
    if (getDefault() == null) {
      return PLUGIN_ID;
    }
    return getDefault().getBundle().getSymbolicName();
  }

  /**
   * Get the location of the plug-in's resources folder (templates).
   *
   * @return The absolute path of the resources folder.
   * @throws URISyntaxException if the location cannot be converted.
   * @throws IOException if the location cannot be resolved.
   */
  public static String getResourceLocation() throws URISyntaxException, IOException {
    Bundle bundle = Platform.getBundle(getUniqueIdentifier());
    // The bundle entry URL is resolved to a local URL before the File conversion, because a File
    // cannot be built from a bundle entry URL.
    URL fileURL = FileLocator.resolve(bundle.getEntry(RESOURCES_DIRECTORY));
    return new File(URIUtil.toURI(fileURL)).getAbsolutePath();
  }
}
