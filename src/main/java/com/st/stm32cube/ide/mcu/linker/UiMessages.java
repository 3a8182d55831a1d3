package com.st.stm32cube.ide.mcu.linker;

import org.eclipse.osgi.util.NLS;

/**
 * Class used to handle the different message associated to the UI.
 */
public class UiMessages extends NLS {
  /**
   * Message for LinkScriptInputs_Error_Target_NotSpecified_Text
   */
  public static String LinkScriptInputs_Error_Target_NotSpecified_Text;
  /**
   * Message for LinkScriptGenerator_Error_Dialog_Title
   */
  public static String LinkScriptGenerator_Error_Dialog_Title;
  /**
   * Message for LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text
   */
  public static String LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text;
  /**
   * Message for LinkScriptGenerator_Error_MissingTemplate_Dialog_Text
   */
  public static String LinkScriptGenerator_Error_MissingTemplate_Dialog_Text;
  /**
   * Message for LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text
   */
  public static String LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text;
  /**
   * Message for LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text
   */
  public static String LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text;
  /**
   * Message for LinkScriptGenerator_Error_IOAccess_Dialog_Text
   */
  public static String LinkScriptGenerator_Error_IOAccess_Dialog_Text;
  /**
   * Message for LinkScriptGenerator_Error_Internal_Dialog_Text
   */
  public static String LinkScriptGenerator_Error_Internal_Dialog_Text;
  /**
   * Message for LinkScriptGenerator_Error_UnSupportedMemoryBanksDescription_Dialog_Text
   */
  public static String LinkScriptGenerator_Error_UnSupportedMemoryBanksDescription_Dialog_Text;
  /**
   * Message for LinkScriptGenerator_Error_MMT
   */
  public static String LinkScriptGenerator_Error_MMT;
  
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
