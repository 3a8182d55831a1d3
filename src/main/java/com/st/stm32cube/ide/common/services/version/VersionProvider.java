package com.st.stm32cube.ide.common.services.version;

import com.st.stm32cube.ide.common.services.UiMessages;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility used to retrieve informations set at build time.
 */
public class VersionProvider {

  /** the path to the build properties file within the plugin */
  private static final String BUILD_PROPERTIES_FILE = "/build.properties"; 
  /** id in properties file for retrieving the product version */
  private static final String BUILD_PROPERTIES_PRODUCTVERSION_ID = "productVersion"; //$NON-NLS-1$
  /** id in properties file for retrieving the build version */
  private static final String BUILD_PROPERTIES_BUILDVERSION_ID = "buildVersion"; //$NON-NLS-1$

  /** the properties extracted from the properties file */
  private static Properties buildProperties = null;
  
  
  /**
   *  Retrieve the product number value set at build time.<br>
   *  The product version number is generally the base version number of built products.
   * @return the product version number
   */
  public static String getProductVersion() {
    // This default is returned when build.properties is missing, cannot be parsed, or has no
    // productVersion key.
    String productVersion = UiMessages.Application_Step_Version_Default_Text;
    Properties _buildProperties = getBuildProperties();
    if (_buildProperties != null) {
      String _productVersion = _buildProperties.getProperty(BUILD_PROPERTIES_PRODUCTVERSION_ID);
      // A key present with an empty value still replaces the default; only an absent key falls
      // back.
      if (_productVersion != null) {
        productVersion = _productVersion;
      }
    }
    return productVersion;
  }
  
  
  /**
   *  Retrieve the build version value set at build time.
   * @return the build version (generally the qualifier)
   */
  public static String getBuildVersion() {
    String buildVersion = UiMessages.Application_Step_Version_Default_Text;
    Properties _buildProperties = getBuildProperties();
    if (_buildProperties != null) {
      String _buildVersion = _buildProperties.getProperty(BUILD_PROPERTIES_BUILDVERSION_ID);
      if (_buildVersion != null) {
        buildVersion = _buildVersion;
      }
    }
    return buildVersion;
  }
  
  
  /**
   *  Retrieve the build properties, set on build
   * @return the properties or null if not available
   */
  private static Properties getBuildProperties() {
    // Only a successful load is cached. A missing file or a failed load leaves the field null, so
    // the next call tries the lookup again.
    if (buildProperties == null) {
      // The leading slash makes the name absolute, so it is resolved from the root of the class
      // loader of VersionTestService rather than from this package.
      InputStream fileStream = VersionTestService.class.getResourceAsStream(BUILD_PROPERTIES_FILE);
      if (fileStream != null) {
        buildProperties = new Properties();
        // try-with-resources closes the stream whether load succeeds or throws.
        try (fileStream) {
          buildProperties.load(fileStream);
        } catch (IOException | IllegalArgumentException e) {
          buildProperties = null;
        }  
      }
    }
    return buildProperties;
  }

}
