/*
 * Extends a target part with a reference name, its Mcu, memories, debug devices and CPUs. Memories
 * and debug devices can be added one at a time or as a collection, and memories can be removed.
 * CPU queries filter Cortex-M or Cortex-A cores and report multi-CPU and TrustZone support.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Collection;

public interface ITargetObject extends ITargetPart {

    public String getRefName();

    public Mcu getMcu();

    /**
     * The override narrows the return type to Serie for both family and serie.
     */
    @Override
    public Serie getFamily();

    @Override
    public Serie getSerie();

    public Collection<Memory> getMemories();

    public void addMemories(Collection<Memory> memory);

    public void addMemories(Memory memory);

    public void removeMemories();

    public Collection<DebugDeviceEnum> getDebugDevices();

    public DebugDeviceEnum getDebugDevice();

    public void addDebugDevices(Collection<DebugDeviceEnum> dbgDevices);

    public void addDebugDevices(DebugDeviceEnum dbgDevice);

    public Collection<Cpu> getCpus();

    public Collection<Cpu> getCortexMCpus();

    public Collection<Cpu> getCortexACpus();

    public Cpu getCpu(String name);

    public boolean isMultiCpu();

    public boolean isCortexMMultiCpu();

    public boolean isTrustZoneSupported();
}
