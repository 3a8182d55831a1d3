package com.st.stm32cube.ide.common.services;

/**
 * Constants used by the IDE Services.
 */
public class IdeServicesConstants {

  /**
   * A service operation completed successfully.
   */
  public static final int RETURNCODE_SUCCESS = 0;

  /**
   * A service operation failed.
   */
  public static final int RETURNCODE_FAIL = -1;

}
