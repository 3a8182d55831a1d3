/*
 * Describes a register by its display name, address offset, size, access, reset value and reset
 * mask, all held as strings, together with the list of fields it contains.
 */
package com.st.stm32cube.ide.mcu.productdb.core.svd;

import java.util.ArrayList;

/**
 * The interface for a SVD register
 */
public interface ISvdRegisterType extends ISvdElement {

    String getDisplayName();

    void setDisplayName(String displayName);

    String getAddressOffset();

    void setAddressOffset(String addressOffset);

    String getSize();

    void setSize(String size);

    String getAccess();

    void setAccess(String access);

    String getResetValue();

    void setResetValue(String resetValue);

    String getResetMask();

    void setResetMask(String resetMask);

    /**
     * Fields come back as a concrete ArrayList, the same list type the peripheral interface uses
     * for its registers.
     */
    ArrayList<ISvdFieldType> getListFields();

    void setListFields(ArrayList<ISvdFieldType> listFields);

    @Override
    String toString();

}
