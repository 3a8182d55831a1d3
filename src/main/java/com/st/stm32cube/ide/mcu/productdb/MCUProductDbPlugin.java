package com.st.stm32cube.ide.mcu.productdb;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class MCUProductDbPlugin extends Plugin {
  
	// The plug-in ID
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.productdb"; //$NON-NLS-1$

  // The debug id for the bundle access provider
  public static final String DEBUG_BUNDLE_ACCESS_PROVIDER = PLUGIN_ID + "/debug/bundleaccessprovider";  //$NON-NLS-1$

  // The shared instance
  private static MCUProductDbPlugin plugin;
  
  // The flag is debugging, initialized at first getter
  private Boolean isDebug;
  
  /**
   * The constructor
   */
  public MCUProductDbPlugin() {
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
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

  /**
   * Returns the shared instance.
   *
   * @return the shared instance
   */
  public static MCUProductDbPlugin getDefault() {
    return plugin;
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
   * Returns the list of directories where to found resources
   *
   * @return list of directories containing resources
   *
   * @throws URISyntaxException exception if URI is not valid
   * @throws IOException exception while accessing directoy of the database
   */
  public static List<String> getResourceLocations() throws URISyntaxException, IOException {
  	List<String> ressources = new ArrayList<>();

  	List<Bundle> bundles = new ArrayList<>();
  	Bundle bundle = Platform.getBundle(PLUGIN_ID);
  	bundles.add(bundle);
  
  	Bundle[] fragments = Platform.getFragments(bundle);
  	if (fragments != null) {
  		bundles.addAll(Arrays.asList(fragments));
  	}

  	for (Bundle b : bundles) {
  		URL fileURL = b.getEntry(MCUProductDbConstants.RESOURCES_DIRECTORY);
  		ressources.add(new File(fixFileURL(FileLocator.resolve(fileURL))).getAbsolutePath());
  	}

  	return ressources;
  }

  
  /**
   * Convert a file URL to a URI
   *
   * @param u file URL to convert
   * @return URI converted from file URL
   */
  public static URI fixFileURL(URL u) {
    if (!"file".equals(u.getProtocol())) { //$NON-NLS-1$
      throw new IllegalArgumentException();
    }
    return new File(u.getFile()).toURI();
  }

  
  /* *
   * @see org.eclipse.core.runtime.Plugin#isDebugging()
   */
  @Override
  public boolean isDebugging() {
    if (this.isDebug == null) {
      // not yet initialized: do it now
      this.isDebug = super.isDebugging();
    }
    return this.isDebug;
  }

  /**
   * Return the debug mode
   * 
   * @return only true if this plugin is in debug mode, false otherwise
   */
  public static boolean isDebuggingStatic() {
    return getDefault().isDebugging();
  }


  /**
   * Checks whether a Resources repository (aka Back-Door repository) is provided.
   *
   * @return true if a back door repository is available, false otherwise
   */
  public static boolean hasAdditional() {
    File resFile = getAdditionalFile();
    if (resFile != null) {
      return resFile.exists();
    }
    return false;
  }

  /**
   * Get the back-door repository
   *
   * @return file indirection to a back door repository
   */
  public static File getAdditionalFile() {
    /* test-oriented back door resources repository highest priority */
    if (MCUProductDbResources.testOrientedResourcesBackDoorRepository == null) {
      /* environment variable second */
      String varValue = System.getenv(
          MCUProductDbResources.ENV_STM32CUBEIDE_RESOURCES);
      if (varValue != null) {
        varValue = varValue.trim();
        File resFile = new File(varValue);
        return resFile;
      }
    } else {
      return MCUProductDbResources.testOrientedResourcesBackDoorRepository;
    }
    return null;
  }  

}
