/*
 * Constants shared by the service layer: an identifier string, the default project language and
 * build type, the generic success and failure codes, and one base value per service that marks out
 * its own numeric range for return codes.
 */
package com.st.stm32cube.ide.common.services.mx;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

public class MxIdeServicesConstants {

  /**
   * The NON-NLS marker keeps this literal out of message externalization, unlike the texts held in
   * UiMessages.
   */
  public static final String CUBE_IDE_ID                      = "STM32CubeIDE"; //$NON-NLS-1$

  public static final ProjectLanguageEnum CUBE_IDE_DEFAULT_PROJECT_LANGUAGE = ProjectLanguageEnum.C;
  public static final BuildSetupUtilities.BuildType CUBE_IDE_DEFAULT_BUILD_TYPE = BuildSetupUtilities.BuildType.Executable;

  /**
   * Returncode related to service execution.
   */
  public static final int RETURNCODE_SUCCESS    =     0;
  /**
   * Failure is negative, so it can never collide with the positive per-service base ranges below.
   */
  public static final int RETURNCODE_FAIL       =    -1;

  /**
   * Returncode bases regarding the tested service (value subsets segregation).
   */
  public static final int RETURNCODE_BASE_CMDLINEPARSER           = 90000;

  /**
   * Most bases descend in steps of 5000, but the two scratch bases sit 2500 apart: an offset added
   * to 87500 must stay under 2500 to remain above 85000, while one added to 75000 may go up to
   * 4999 before reaching 70000.
   */
  public static final int RETURNCODE_BASE_CUBESCRATCHCHECK        = 87500;
  public static final int RETURNCODE_BASE_CUBESCRATCHPARSER       = 85000;

  public static final int RETURNCODE_BASE_PROJECTSETUP            = 80000;
  public static final int RETURNCODE_BASE_BUILDSETUP              = 75000;
  public static final int RETURNCODE_BASE_STARTUPSETUP            = 70000;
  public static final int RETURNCODE_BASE_LINKSCRIPTSETUP         = 65000;
  public static final int RETURNCODE_BASE_RESOURCESSETUP          = 60000;
  public static final int RETURNCODE_BASE_CLEANUP                 = 55000;
  public static final int RETURNCODE_BASE_THREADSAFESETUP         = 50000;
  public static final int RETURNCODE_BASE_DEBUGSETUP              = 45000;

  public static final int RETURNCODE_BASE_UPDATESCOPEFINDER       = 40000;

  public static final int RETURNCODE_BASE_PROJECTUPDATE           = 35000;
  public static final int RETURNCODE_BASE_BUILDUPDATE             = 30000;
  public static final int RETURNCODE_BASE_LINKSCRIPTUPDATE        = 25000;
  public static final int RETURNCODE_BASE_THREADSAFEUPDATE        = 20000;
  public static final int RETURNCODE_BASE_DEBUGUPDATE             = 15000;

}
