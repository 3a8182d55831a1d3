package com.st.stm32cube.ide.mcu.productdb.core.svd;

/**
 * This interface contains the description of an interrupt in a MCU.
 */
public interface ISvdInterruptType extends ISvdElement
{
    int getValue();

    void setValue(int value);

    @Override
    String toString();

}
