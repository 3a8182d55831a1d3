package com.st.stm32cube.ide.mcu.linker;

/**
 * Interface gathering some implementation constants of the MCULinker plugin
 */
public interface IMCULinkerConstants {
  /** MCU Linker plugin id */
  public final static String PLUGIN_ID = MCULinkerPlugin.getUniqueIdentifier();
  /** Sub-folder from of the Linker plugin containing all resources. */
  public final static String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$
}
