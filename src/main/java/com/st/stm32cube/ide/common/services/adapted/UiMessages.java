package com.st.stm32cube.ide.common.services.adapted;

import org.eclipse.osgi.util.NLS;

/**
 * Messages translated in user language (depending on the Eclipse environment).
 */
public class UiMessages extends NLS {

  /**
   * Error, when there are no imported projects to set.
   */
  public static String SetupService_Error_Project_NotExist_Text;

  /**
   * Error, when no projects are found to apply updates to them.
   */
  public static String UpdateService_Error_Project_NotExist_Text;

  /**
   * Title for a dialog interacting with the end user for selecting which build configuration to be updated.
   */
  public static String BuildUpdateService_EndUserCall_BuildConfigCandidates_Dialog_Title;

  /**
   * Message for a dialog interacting with the end user for selecting which build configuration to be updated.
   */
  public static String BuildUpdateService_EndUserCall_BuildConfigCandidates_Dialog_Msg;

  /**
   * An internal error occurred during a build setup service operation. The context of the error is the build inputs.
   */
  public static String BuildSetupService_Error_Build_InputsInternal_Text;

  /**
   * An internal error occurred during a build setup service operation. The context of the error is the build processing.
   */
  public static String BuildSetupService_Error_Build_ProcessInternal_Text;

  /**
   * An internal error occurred during a build update service operation. The context of the error is the build inputs.
   */
  public static String BuildUpdateService_Error_Build_InputsInternal_Text;

  /**
   * An internal error occurred during a build update service operation. The context of the error is the build processing.
   */
  public static String BuildUpdateService_Error_Build_ProcessInternal_Text;

  /**
   * An internal error occurred during a build update service operation to perform the correct inputs construction.
   */
  public static String BuildUpdateService_Error_Build_InputsInternal_Creation_Text;

  /**
   * An internal error occurred during a build update service operation to decide which build items needs to be updated during processing.
   * The context of the error is specified above this message.
   */
  public static String UpdateScopeFinderService_Error_Build_InputsInternal_MissingAttribute_Text;

  /**
   * An internal error occurred during a build update service operation to decide which build items needs to be updated during processing (due to
   * unmatching configuration). The context of the error is specified above this message.
   */
  public static String UpdateScopeFinderService_Error_Build_InputsInternal_UnmatchingConfig_Text;

  /**
   * An internal error occurred during a build update service operation to decide which build items needs to be updated during processing. The
   * context of the error is the build processing.
   */
  public static String UpdateScopeFinderService_Error_Build_ProcessInternal_Text;

  /**
   * An internal error occurred during a project setup service operation. The context of the error is the project check.
   */
  public static String ProjectSetupService_Error_Project_CheckInternal_Text;

  /**
   * Error, when there are no imported projects to set.
   */
  public static String ProjectSetupService_Error_Project_NotExist_Text;

  /**
   * An internal error occurred during a project setup service operation. The context of the error is the project inputs.
   */
  public static String ProjectSetupService_Error_Project_InputsInternal_Text;

  /**
   * An internal error occurred during a project setup service operation. The context of the error is the project processing.
   */
  public static String ProjectSetupService_Error_Project_ProcessInternal_Text;

  /**
   * An internal error occurred during a project setup service operation. The context of the error is the project recovery.
   */
  public static String ProjectSetupService_Error_Project_ProjectRecoveryInternal_Text;

  /**
   * An internal error occurred during a resources setup service operation. The context of the error is the resources inputs.
   */
  public static String ResourcesSetupService_Error_Resources_InputsInternal_Text;

  /**
   * An internal error occurred during a resources setup service operation. The context of the error is the resources processing.
   */
  public static String ResourcesSetupService_Error_Resources_ProcessInternal_Text;

  /**
   * An internal error occurred during a startup setup service operation. The context of the error is the startup inputs.
   */
  public static String StartupSetupService_Error_Startup_InputsInternal_Text;

  /**
   * An internal error occurred during a startup setup service operation. The context of the error is the startup processing.
   */
  public static String StartupSetupService_Error_Startup_ProcessInternal_Text;

  /**
   * An internal error occurred during a link setup service operation. The context of the error is the link script inputs.
   */
  public static String LinkSetupService_Error_LinkScript_InputsInternal_Text;

  /**
   * An internal error occurred during a link setup service operation. The context of the error is the link processing.
   */
  public static String LinkSetupService_Error_Link_ProcessInternal_Text;

  /**
   * An internal error occurred during a device tree setup service operation. The context of the error is the device tree inputs.
   */
  public static String DeviceTreeSetupService_Error_DeviceTree_InputsInternal_Text;

  /**
   * An internal error occurred during a device tree setup service operation. The context of the error is the device tree manifest generation.
   */
  public static String DeviceTreeSetupService_Error_DeviceTree_ManifestGeneration_Text;

  /**
   * An internal error occurred during a device tree setup service operation. The context of the error is the device tree processing.
   */
  public static String DeviceTreeSetupService_Error_DeviceTree_ProcessInternal_Text;

  /**
   * An internal error occurred during a thread-safe setup service operation. The context of the error is the thread-safe processing.
   */
  public static String ThreadSafeSetupService_Error_ProcessInternal_Text;

  /**
   * An internal error occurred during a project update service operation. The context of the error is the project check.
   */
  public static String ProjectUpdateService_Error_Project_CheckInternal_Text;

  /**
   * An internal error occurred during a project update service operation. The context of the error is the project inputs.
   */
  public static String ProjectUpdateService_Error_Project_InputsInternal_Text;

  /**
   * An internal error occurred during a project update service operation. The context of the error is the project processing.
   */
  public static String ProjectUpdateService_Error_Project_ProcessInternal_Text;

  /**
   * An internal error occurred during a project update service operation. The context of the error is the project recovery.
   */
  public static String ProjectUpdateService_Error_Project_ProjectRecoveryInternal_Text;

  /**
   * An internal error occurred during a link update service operation. The context of the error is the link script inputs.
   */
  public static String LinkUpdateService_Error_LinkScript_InputsInternal_Text;

  /**
   * An internal error occurred during a link update service operation. The context of the error is the link script processing.
   */
  public static String LinkUpdateService_Error_LinkScript_ProcessInternal_Text;

  /**
   * An internal error occurred during a link update service operation. The context of the error is the link script source update (e.g. called
   * method to set heap/stack size, or insertion of a memory area).
   */
  public static String LinkUpdateService_Error_LinkScript_SourceUpdate_Text;

  /**
   * An internal error occurred during a thread-safe update service operation. The context of the error is the thread-safe processing.
   */
  public static String ThreadSafeUpdateService_Error_ProcessInternal_Text;

  /**
   * An internal error occurred during a project root mode setup service operation. The context of the error is the resources processing.
   */
  public static String ProjectRootModeSetupService_Error_Resources_ProcessInternal_Text;

  /**
   * An internal error occurred during a debug setup service operation. The context of the error is the debug inputs.
   */
  public static String DebugSetupService_Error_Debug_InputsInternal_Text;

  /**
   * An internal error occurred during a debug setup service operation. The context of the error is the debug processing.
   */
  public static String DebugSetupService_Error_Debug_ProcessInternal_Text;

  /**
   * An internal error occurred during a debug update service operation. The context of the error is the debug inputs.
   */
  public static String DebugUpdateService_Error_Debug_InputsInternal_Creation_Text;

  /**
   * An internal error occurred during a debug update service operation. The context of the error is the debug processing.
   */
  public static String DebugUpdateService_Error_Debug_ProcessInternal_Text;

  static {
    NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
  }

  /**
   * Empty private constructor.
   */
  private UiMessages() {
  }

}
