/*
 * Declares shared folder-name constants, and builds the OpenOCD scripts path from two of them.
 */
package com.st.stm32cube.ide.mcu.productdb;

import java.io.File;

/**
 * Some useful constants for hard coded definitions
 */
public interface MCUProductDbConstants { 

  // Folders
  
  public static final String RESOURCES_DIRECTORY = "resources";
  public static final String OPENOCD_DIR = "openocd";
  public static final String SCRIPTS_DIR = "scripts";
  /**
   * Joined with the platform separator, so the value is openocd/scripts on Unix and
   * openocd\scripts on Windows.
   */
  public static final String OPENOCD_SCRIPTS_DIR = OPENOCD_DIR + File.separatorChar + SCRIPTS_DIR;  

  public static final String OPENOCD_SCRIPTS_BOARD_DEFAULT_DIR = "board";

}
