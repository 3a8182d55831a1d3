package com.st.stm32cube.ide.mcu.linker;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * MCU Linker plugin main class.
 */
public class MCULinkerPlugin extends Plugin {
  
  /** Plugin id. */
  public final static String PLUGIN_ID = "com.st.stm32cube.ide.mcu.linker";
  
  /** Plugin instance. */
  private static MCULinkerPlugin plugin;
  
  /** Debugging flag. */
  private Boolean isDebugging;
  
  /**
   * Default constructor.
   */
  public MCULinkerPlugin() {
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
  public static MCULinkerPlugin getDefault() {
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
  
  @Override
  public boolean isDebugging() {
    if (isDebugging == null) {
      isDebugging = super.isDebugging();
    }
    return isDebugging.booleanValue();
  }
  
  /**
   * @return Returns if debugging.
   */
  public static boolean isDebuggingStatic() {
    return getDefault().isDebugging();
  }
  
  /**
   * 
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
    URL fileURL = bundle.getEntry(IMCULinkerConstants.RESOURCES_DIRECTORY);
    return new File(fixFileURL(FileLocator.resolve(fileURL))).getAbsolutePath();
  }
  
  /**
   * Adds a workaround for mis-formated "file" URLs.
   * 
   * @param u
   *          the URL.
   * @return The converted fixed value URI.
   */
  public static URI fixFileURL(URL u) {
    
    if (!"file".equals(u.getProtocol())) {
      throw new IllegalArgumentException();
    }
    
    return new File(u.getFile()).toURI();
  }
  
  /**
   * Check if the additional resource folder exists.
   * 
   * @return <code>true</code> if it exists, <code>false</code> otherwise.
   */
  public static boolean hasAdditional() {
    File resFile = getAdditionalFile();
    if (resFile != null) {
      return resFile.exists();
    }
    return false;
  }
  
  /**
   * @return Returns resource folder.
   */
  public static File getAdditionalFile() {
    String varValue = System.getenv("STM32CUBEIDE_RESOURCES");
    if (varValue != null) {
      String path = varValue.trim();
      File resFile = new File(path);
      return resFile;
    }
    return null;
  }
  
}
