package com.st.stm32cube.ide.mcu.build;

import org.eclipse.osgi.util.NLS;

/**
 * Class used to handle the different message associated to the UI.
 */
public class UiMessages extends NLS {
  /**
   * Message for BuildSetup_NonCdtProject_Error_Text
   */
  public static String BuildSetup_NonCdtProject_Error_Text;
  /**
   * Message for BuildSetup_BaseConfig_NotExist_Text
   */
  public static String BuildSetup_BaseConfig_NotExist_Text;
  /**
   * Message for BuildSetup_BuildInfo_NotExist_Text
   */
  public static String BuildSetup_BuildInfo_NotExist_Text;
  /**
   * Message for BuildSetup_Defaults_Undefined_Text
   */
  public static String BuildSetup_Defaults_Undefined_Text;

  static {
    // initialize resource bundle
    NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
  }

  /**
   * Default Constructor
   */
  private UiMessages() {
  }
}
