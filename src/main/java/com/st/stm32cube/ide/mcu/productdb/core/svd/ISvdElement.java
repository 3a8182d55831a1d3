package com.st.stm32cube.ide.mcu.productdb.core.svd;

/**
 * the interface for an svd element
 */
public interface ISvdElement {
  String getName();

  void setName(String name);

  String getDescription();

  void setDescription(String description);

}
