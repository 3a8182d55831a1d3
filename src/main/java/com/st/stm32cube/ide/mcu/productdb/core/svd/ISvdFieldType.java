/*
 * Describes a field by its bit offset, bit width and access, all held as strings, on top of the
 * properties inherited from ISvdElement.
 */
package com.st.stm32cube.ide.mcu.productdb.core.svd;

/**
 * The interface for an Svd field
 */
public interface ISvdFieldType extends ISvdElement {
    String getBitOffset();

    void setBitOffset(String bitOffset);

    String getBitWidth();

    void setBitWidth(String bitWidth);

    String getAccess();

    void setAccess(String access);

    @Override
    String toString();

}
