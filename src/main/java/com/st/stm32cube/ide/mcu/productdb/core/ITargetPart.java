package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.MarketingStatusEnum;

import java.util.Collection;

public interface ITargetPart  extends Comparable<ITargetPart>{

    /**
     * @return the unique name used to get the element in the program
     */
    public String getName();

    /**
     * @return the part "real" name intended to be displayed to the final user
     */
    public String getCpn();

    public void setCpn(String cpn);

    /**
     * @return the part marketing status
     */
    public MarketingStatusEnum getMarketingStatus();

    public void setMarketingStatus(MarketingStatusEnum marketingStatus);

    public Collection<String> getCDefines();

    public void addCDefines(Collection<String> cDefines);

    public void addCDefines(String cDefine);

    /**
     * 
     * @return direct children
     */
    public Collection<ITargetPart> getChildren();

    /**
     * 
     * @return all children under the element, child of child of child etc...
     */
    public Collection<ITargetPart> getDescendants();

    public ITargetPart getParent();

    /**
     * 
     * @return the parent elements.
     */
    public Collection<ITargetPart> getParents();

    /**
     * 
     * @return top most parent element.
     */
    public ITargetPart getTopMostParent();

    /**
     * Get the debugInterfaces list of the ElementType objects.
     */
    public Collection<DebugInterfaceEnum> getDebugInterfaces();

    /**
     * @return debug interface
     */
    public DebugInterfaceEnum getDebugInterface();

    /**
     * Add a debugInterface into the list of ElementType objects
     */
    public void addDebugInterfaces(DebugInterfaceEnum dbgIf);

    /**
     * Add debugInterfaces into the list of ElementType objects
     */
    public void addDebugInterfaces(Collection<DebugInterfaceEnum> dbgIfList);

    public Collection<Peripheral> getPeripherals();

    public void addPeripherals(Peripheral peri);

    public void addPeripherals(Collection<Peripheral> peripherals);

    /**
     * @return direct parent, can be a Line or a Family
     */
    public Serie getFamily();

    /**
     * @return direct parent, can be a Line or a Family
     */
    public Serie getSerie();

    public String getParentName();
    /**
     * @return The package name 
     */
    public String get_package();
    /**
     * @param package_ the package name 
     */
    public void set_package(String package_);
}
