package com.st.stm32cube.ide.common.services;

import org.eclipse.osgi.util.NLS;

/**
 * Messages translated in user language (depending on the Eclipse environment).
 */
public class UiMessages extends NLS {

  /**
   * Name of a key to be used when putting/getting options to/from a map, for the option controlling the use of a plain or CMSIS-based service
   * implementation for a dedicated project type.
   */
  public static String VersionTestService_OptionKeyPlain_Service_Text;

  /**
   * Short text describing a service.
   */
  public static String VersionTestService_Description_Text;

  /**
   * Default name of a non-specified application (step).
   */
  public static String Application_Step_Version_Default_Text;

  /**
   * Name of an application (step).
   */
  public static String Application_Step_Version_Text;

  /**
   * Inputs error, when a project name is not specified.
   */
  public static String Inputs_Error_Project_NotSpecified_Text;

  /**
   * Inputs error, when a project is not existing.
   */
  public static String Inputs_Error_Project_NotExist_Text;

  /**
   * Inputs error, when a language is not supported.
   */
  public static String Inputs_Error_Project_LanguageNotSupported_Text;

  /**
   * Inputs error, when a project language is not specified.
   */
  public static String Inputs_Error_ProjectLanguage_NotSpecified_Text;

  /**
   * Inputs error, when a build configuration name is not specified.
   */
  public static String Inputs_Error_Config_NotSpecifiedName_Text;

  /**
   * Inputs error, when a build type is not specified.
   */
  public static String Inputs_Error_Build_NotSpecifiedType_Text;

  /**
   * Inputs error, when a target (device or board) is not specified.
   */
  public static String Inputs_Error_Target_NotSpecified_Text;

  /**
   * Error, when some default values cannot be found.
   */
  public static String BuildSetupService_Error_UnresolvedDefaults_Text;

  /**
   * Error, when some project build information cannot be found.
   */
  public static String BuildUpdateService_Error_BuildInfo_NotExist_Text;

  /**
   * Error, when a project build configuration cannot be found.
   */
  public static String BuildUpdateService_Error_BuildConfig_NotExist_Text;

  /**
   * Error, when the heap size is not defined for a built project.
   */
  public static String LinkSetupService_Error_HeapSize_Undef_Text;

  /**
   * Error, when the stack address is not defined for a built project.
   */
  public static String LinkSetupService_Error_StackAddress_Undef_Text;

  /**
   * Error, when the stack size is not defined for a built project.
   */
  public static String LinkSetupService_Error_StackSize_Undef_Text;

  /**
   * Error, when a memory area is not defined for a built project.
   */
  public static String LinkSetupService_Error_MemoryArea_Undef_Text;

  /**
   * Error, when the heap size is not defined for an updated project.
   */
  public static String LinkUpdateService_Error_HeapSize_Undef_Text;

  /**
   * Error, when the stack address is not defined for an updated project.
   */
  public static String LinkUpdateService_Error_StackAddress_Undef_Text;

  /**
   * Error, when the stack size is not defined for an updated project.
   */
  public static String LinkUpdateService_Error_StackSize_Undef_Text;

  /**
   * Error, when a memory area is not defined for an updated project.
   */
  public static String LinkUpdateService_Error_MemoryArea_Undef_Text;

  /**
   * Search string, used to find the scope of code for the initialization of the "Cube" source code management.
   */
  public static String ProjectSetup_SourceNature_Cube_Key;

  /**
   * Search string, used to find the scope of code for the initialization of the "Managed Makefile" source code management.
   */
  public static String ProjectSetup_SourceNature_ManagedMakefile_Key;

  /**
   * Search string, used to find the scope of code for the initialization of the "Non-Managed Makefile" source code management.
   */
  public static String ProjectSetup_NonManagedMakefile_Key;

  /**
   * Error, when a target is not defined for a built project.
   */
  public static String TargetHelper_ProjectSetup_Error_Text;

  /**
   * Error, when a target is not defined for a project.
   */
  public static String TargetHelper_ProjectBuildSetup_Error_Text;

  /**
   * Error, when a board target is not defined.
   */
  public static String TargetHelper_NotAbleToGetBoardTarget_Error_Text;

  /**
   * Error, when a device target is not defined.
   */
  public static String TargetHelper_NotAbleToGetMcuTarget_Error_Text;

  /**
   * Error, when a toolchain is not found between the build configuration arguments.
   */
  public static String TargetHelper_BuildConfigToolchain_Error_text;

  /**
   * Error, when a device target ID is not found between the build configuration arguments.
   */
  public static String TargetHelper_BuildConfigMissingMcuOption_Error_text;

  /**
   * Error, when a device target description is not found between the build configuration arguments.
   */
  public static String TargetHelper_BuildConfigMissingMcuDesc_Error_text;

  /**
   * Error, when a board target ID is not found between the build configuration arguments.
   */
  public static String TargetHelper_BuildConfigMissingBoardOption_Error_text;

  /**
   * Error, when a board target description is not found between the build configuration arguments.
   */
  public static String TargetHelper_BuildConfigMissingBoardDesc_Error_text;

  /**
   * Error, when a device target is not supported between the build configuration arguments.
   */
  public static String TargetHelper_BuildConfigUnsupportedMcuTarget_Error_text;

  /**
   * Error, when a CPU frequency is not defined for a built project.
   */
  public static String TargetHelper_NotAbleToGetCpuClock_Error_Text;

  /**
   * Error, when a CPU frequency is not found between the debug configuration arguments.
   */
  public static String TargetHelper_DebugConfigMissingCpuClockOption_Error_text;

  /**
   * Error, when a CPU frequency text description is not found between the debug configuration arguments.
   */
  public static String TargetHelper_DebugConfigMissingCpuClockDesc_Error_text;

  /**
   * Error, when a project is not specified.
   */
  public static String ProjectSetupService_ProjectSetup1_Error_Text;

  /**
   * Error, when a board not existing for a built project.
   */
  public static String ProjectSetupService_ProjectSetup2_Error_Text;

  /**
   * Error, when a build type is not defined for a built project.
   */
  public static String ProjectSetupService_ProjectSetup3_Error_Text;

  /**
   * Error, when a debug information cannot be found for a debugged project.
   */
  public static String DebugSetupService_Error_DebugInfo_NotExist_Text;

  /**
   * Error, when a debug configuration is cannot be found for a debugged project.
   */
  public static String DebugSetupService_Error_DebugConfig_NotExist_Text;

  /**
   * Error, when a debug configuration cannot be created, because the project is not a C/C++ type.
   */
  public static String DebugSetup_NonCdtProject_Error_Text;

  /**
   * Error, when a debug information cannot be found for an updated project.
   */
  public static String DebugUpdateService_Error_DebugInfo_NotExist_Text;

  /**
   * Error, when a debug configuration cannot be found for an updated project.
   */
  public static String DebugUpdateService_Error_DebugConfig_NotExist_Text;

  static {
    NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
  }

  /**
   * Empty private constructor.
   */
  private UiMessages() {
  }

}
