/*
 * Holds an address block's offset, size and usage as strings, each read and written through its
 * own getter and setter.
 */
package com.st.stm32cube.ide.mcu.productdb.core.svd;

/**
 * The interface for an address block
 */
public interface ISvdAddressBlockType {
    String getOffset();

    void setOffset(String offset);

    String getSize();

    void setSize(String size);

    String getUsage();

    void setUsage(String usage);

    @Override
    String toString();

}
