/*
 * Names a peripheral group; equals(String) overloads Object.equals rather than overriding it.
 */
package com.st.stm32cube.ide.mcu.productdb.core.svd;

/**
 * interface for peripheral grouping
 */
public interface ISvdPeriphGroup extends ISvdElement {
    boolean equals(String value);

    @Override
    String toString();

}
