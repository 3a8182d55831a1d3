package com.st.stm32cube.ide.mcu.build;

/**
 * The MCU build plug-in (build configuration setup). It has no bundle of its own here: its code lives in the
 * services bundle, so it is never activated and only names the plug-in.
 */
public class MCUBuildPlugin {

  /**
   * The plug-in ID.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.build"; //$NON-NLS-1$

  /**
   * Get the unique identifier of the plug-in.
   *
   * @return The identifier.
   */
  public static String getUniqueIdentifier() {
    return PLUGIN_ID;
  }
}
