package com.st.stm32cube.common.projectcreation.registry;

/**
 *
 * MCU project creation registry constants
 *
 */
@SuppressWarnings("nls")
public abstract class MCUProjectCreationRegistryConstants {

  /**
   * Plug-in declaring the extension point
   */
  static final String PLUGIN_ID = "com.st.stm32cube.common.projectcreation";

  ////////// Project nature
  /**
   * Project nature provider extension point id
   */
  static final String EXTENSION_POINT_PROVIDER__PROJECT_NATURE =
			"com.st.stm32cube.common.projectcreation.projectnature";

  static final String EXTENSION_ELEMENT__PROJECT_NATURE = "ProjectNature";

  /**
   * Project nature Provider Extension point element provider
   */
  static final String EXTENSION_ELEMENT_PROVIDER__PROJECT_NATURE = "provider";
}
