/*
 * Describes an SVD device as a set of paired getters and setters. It covers identity and text
 * fields, a CPU type, address unit bits and width, and lists of peripherals and peripheral groups.
 * A single peripheral or group can also be fetched by name.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.ide.mcu.productdb.core.svd.ISvdCpuType;
import com.st.stm32cube.ide.mcu.productdb.core.svd.ISvdPeriphGroup;
import com.st.stm32cube.ide.mcu.productdb.core.svd.ISvdPeripheralType;

import java.util.ArrayList;

public interface ISvdDevice {
    public String getVendor();
    public void setVendor(String vendor);
    public String getVendorID();
    public void setVendorID(String vendorID);
    public String getName();
    public void setName(String name);
    public String getSeries();
    public void setSeries(String series);
    public String getVersion();
    public void setVersion(String version);
    public String getDescription();
    public void setDescription(String description);
    public String getLicenceText();
    public void setLicenceText(String licenceText);
    public ISvdCpuType getCpu();
    public void setCpu(ISvdCpuType cpu);
    /**
     * Address unit bits and width are kept as strings rather than numbers, so callers must parse
     * them before any arithmetic.
     */
    public String getAddressUnitBits();
    public void setAddressUnitBits(String addressUnitBits);
    public String getWidth();
    public void setWidth(String width);
    /**
     * Lists are typed as ArrayList rather than List, so every implementation must return and
     * accept that concrete class.
     */
    public ArrayList<ISvdPeripheralType> getListPeripherals();
    public void setListPeripherals(ArrayList<ISvdPeripheralType> listPeripherals);
    public ArrayList<ISvdPeriphGroup> getListPeriphGroups();
    public void setListPeriphGroups(ArrayList<ISvdPeriphGroup> listPeriphGroups);
    public void initListPeriphGroup();
    @Override  
    public String toString();
    public ISvdPeripheralType getPeripheral(String peripheralName);
    public ISvdPeriphGroup getPeriphGroup(String groupName);
}
