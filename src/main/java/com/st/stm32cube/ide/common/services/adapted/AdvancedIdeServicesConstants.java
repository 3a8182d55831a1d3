package com.st.stm32cube.ide.common.services.adapted;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

/**
 * Constants used for the Advanced IDE Services (e.g. name of models, of IDEs, ...).
 */
public class AdvancedIdeServicesConstants {

  /**
   * ID of the CUBE IDE as given to the code management (in order to give different branches when updating).
   */
  public static final String CUBE_IDE_ID = "STM32CubeIDE";

  /**
   * Default programming language used by CUBE IDE when managing projects.
   */
  public static final ProjectLanguageEnum CUBE_IDE_DEFAULT_PROJECT_LANGUAGE = ProjectLanguageEnum.C;

  /**
   * Default build type used by CUBE IDE when managing builds.
   */
  public static final BuildSetupUtilities.BuildType CUBE_IDE_DEFAULT_BUILD_TYPE = BuildSetupUtilities.BuildType.Executable;

  /**
   * A service operation completed successfully.
   */
  public static final int RETURNCODE_SUCCESS = 0;

  /**
   * Successful range for project setup service operations (i.e. return code from "100" to "199").
   */
  public static final int RETURNCODE_BASE_PROJECTSETUP = 100;

  /**
   * Successful range for build setup service operations (i.e. return code from "200" to "299").
   */
  public static final int RETURNCODE_BASE_BUILDSETUP = 200;

  /**
   * Successful range for startup setup service operations (i.e. return code from "300" to "399").
   */
  public static final int RETURNCODE_BASE_STARTUPSETUP = 300;

  /**
   * Successful range for linkscript setup service operations (i.e. return code from "400" to "499").
   */
  public static final int RETURNCODE_BASE_LINKSCRIPTSETUP = 400;

  /**
   * Successful range for resources setup service operations (i.e. return code from "500" to "599").
   */
  public static final int RETURNCODE_BASE_RESOURCESSETUP = 500;

  /**
   * Successful range for device tree setup service operations (i.e. return code from "600" to "699").
   */
  public static final int RETURNCODE_BASE_DEVICETREESETUP = 600;

  /**
   * Successful range for cleanup setup service operations (i.e. return code from "700" to "799").
   */
  public static final int RETURNCODE_BASE_CLEANUP = 700;

  /**
   * Successful range for threadsafe setup service operations (i.e. return code from "800" to "899").
   */
  public static final int RETURNCODE_BASE_THREADSAFESETUP = 800;

  /**
   * Successful range for debug setup service operations (i.e. return code from "900" to "999").
   */
  public static final int RETURNCODE_BASE_DEBUGSETUP = 900;

  /**
   * Successful range for update scope finder service operations (i.e. return code from "1500" to "1599").
   */
  public static final int RETURNCODE_BASE_UPDATESCOPEFINDER = 1500;

  /**
   * Successful range for project update service operations (i.e. return code from "1600" to "1699").
   */
  public static final int RETURNCODE_BASE_PROJECTUPDATE = 1600;

  /**
   * Successful range for build update service operations (i.e. return code from "1700" to "1799").
   */
  public static final int RETURNCODE_BASE_BUILDUPDATE = 1700;

  /**
   * Successful range for linkscript update service operations (i.e. return code from "1800" to "1899").
   */
  public static final int RETURNCODE_BASE_LINKSCRIPTUPDATE = 1800;

  /**
   * Successful range for threadsafe update service operations (i.e. return code from "1900" to "1999").
   */
  public static final int RETURNCODE_BASE_THREADSAFEUPDATE = 1900;

  /**
   * Successful range for debug update service operations (i.e. return code from "2000" to "2099").
   */
  public static final int RETURNCODE_BASE_DEBUGUPDATE = 2000;

}
