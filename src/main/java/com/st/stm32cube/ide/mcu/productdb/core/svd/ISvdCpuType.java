/*
 * Describes a processor core through getter and setter pairs: name, revision, endianness and the
 * NVIC priority-bit count are strings, while MPU presence, FPU presence and vendor SysTick
 * configuration are booleans.
 */
package com.st.stm32cube.ide.mcu.productdb.core.svd;

/**
 * The interface for an SvdCpu object
 */
public interface ISvdCpuType {
    String getName();

    void setName(String name);

    String getRevision();

    void setRevision(String revision);

    String getEndian();

    void setEndian(String endian);

    boolean isMpuPresent();

    void setMpuPresent(boolean mpuPresent);

    boolean isFpuPresent();

    void setFpuPresent(boolean fpuPresent);

    String getNvicPrioBits();

    void setNvicPrioBits(String nvicPrioBits);

    boolean isVendorSystickConfig();

    void setVendorSystickConfig(boolean vendorSystickConfig);

}
