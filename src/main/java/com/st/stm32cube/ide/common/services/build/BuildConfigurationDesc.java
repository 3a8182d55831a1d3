/*
 * Holds a fixed description of one default build configuration: its name, whether it is a debug
 * build, and whether RAM and flash link scripts are required. Fields are set only by the public
 * constructor and read through getters.
 */
package com.st.stm32cube.ide.common.services.build;

public class BuildConfigurationDesc {

    private String name;
    private boolean isDebug;
    private boolean isInRamLinkScriptRequired;
    private boolean isInFlashLinkScriptRequired;


    /**
     * Kept private so each instance gets all four values from the public constructor.
     */
    @SuppressWarnings("unused")
    private BuildConfigurationDesc() {
        // Private constructor should never be used
    }

    public BuildConfigurationDesc(String name, boolean isDebug, boolean isInRamLinkScriptRequired, boolean isInFlashLinkScriptRequired) {
        this.name = name;
        this.isDebug = isDebug;
        this.isInRamLinkScriptRequired = isInRamLinkScriptRequired;
        this.isInFlashLinkScriptRequired = isInFlashLinkScriptRequired;
    }

    public String getName() {
        return name;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isInFlashLinkScriptRequired() {
        return isInFlashLinkScriptRequired;
    }

    public boolean isInRamLinkScriptRequired() {
        return isInRamLinkScriptRequired;
    }

}
