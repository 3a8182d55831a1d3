/*
 * Describes a peripheral by its version, group name and base address, all strings, plus mutable
 * lists of its registers, address blocks and interrupts. getRegister and getInterrupt each look up
 * a single entry by name.
 */
package com.st.stm32cube.ide.mcu.productdb.core.svd;

import java.util.ArrayList;

public interface ISvdPeripheralType extends ISvdElement {
    String getVersion();

    void setVersion(String version);

    String getGroupName();

    void setGroupName(String groupName);

    String getBaseAddress();

    void setBaseAddress(String baseAddress);

    /**
     * These lists are typed as the concrete ArrayList class, so implementations must accept and
     * return that class rather than any List.
     */
    ArrayList<ISvdRegisterType> getListRegisters();

    void setListRegisters(ArrayList<ISvdRegisterType> listRegisters);

    ArrayList<ISvdAddressBlockType> getListAddressBlock();

    void setListAddressBlock(ArrayList<ISvdAddressBlockType> listAddressBlocks);

    ArrayList<ISvdInterruptType> getListInterrupts();

    void setListInterrupt(ArrayList<ISvdInterruptType> listInterrupts);

    @Override
    String toString();

    ISvdRegisterType getRegister(String name);

    ISvdInterruptType getInterrupt(String interruptName);

}
