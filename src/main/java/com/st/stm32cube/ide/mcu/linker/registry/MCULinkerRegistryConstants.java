package com.st.stm32cube.ide.mcu.linker.registry;

/**
 *
 * MCU Linker Registry constants
 *
 */
@SuppressWarnings("nls")
public abstract class MCULinkerRegistryConstants {

  ////////// LinkScriptGenerator
  /**
   * LinkScriptGenerator extension point id
   */
  static final String EXTENSION_POINT_PROVIDER__LINK_SCRIPT_GENERATOR =
			"com.st.stm32cube.ide.mcu.linker.linkscriptgenerator";

  static final String EXTENSION_ELEMENT__LINK_SCRIPT_GENERATOR = "LinkScriptGenerator";

  /**
   * LinkScriptGenerator Provider Extension point element provider
   */
  static final String EXTENSION_ELEMENT_PROVIDER__LINK_SCRIPT_GENERATOR = "provider";


  ////////// LinkScriptAnalyzer
  /**
   * LinkScriptAnalyzer extension point id
   */
  static final String EXTENSION_POINT_PROVIDER__LINK_SCRIPT_ANALYZER =
			"com.st.stm32cube.ide.mcu.linker.linkscriptanalyzer";

  static final String EXTENSION_ELEMENT__LINK_SCRIPT_ANALYZER = "LinkScriptAnalyzer";

  /**
   * LinkScriptAnalyzer Provider Extension point element provider
   */
  static final String EXTENSION_ELEMENT_PROVIDER__LINK_SCRIPT_ANALYZER = "provider";


  ///////// LinkScriptDb
  /**
   * Linker db extension point id
   */
  static final String EXTENSION_POINT_PROVIDER__LINK_SCRIPT_DB =
			"com.st.stm32cube.ide.mcu.linker.db";

  static final String EXTENSION_ELEMENT__LINK_SCRIPT_DB = "LinkerRepository";

  /**
   * LinkerRepository  Provider Extension point element provider path
   */
  static final String EXTENSION_ELEMENT_PROVIDER__LINK_SCRIPT_DB = "path";
}
