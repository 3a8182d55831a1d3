/*
 * Chooses the default build configuration descriptions for a project from the memory layout of its
 * microcontroller. An Mcu target is used directly, a Board contributes its Mcu, and any other
 * target gets the minimal list. Both lists hold Debug and Release with a flash link script, and
 * they differ only in whether Debug also requires a RAM link script.
 */
package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.ide.common.services.core.registry.IDefaultBuildConfigDescProvider;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class MCUDefaultBuildConfigDescProvider implements IDefaultBuildConfigDescProvider {

    /**
     * Returned when the MCU has a ROM or flash region plus a RAM region above 64 KiB; here Debug
     * needs both RAM and flash link scripts.
     */
    private static final List<BuildConfigurationDesc> inRamDebugCompliantBuildConfigDescList = new ArrayList<BuildConfigurationDesc>() {
        {
            add(new BuildConfigurationDesc("Debug", true, true, true));
            add(new BuildConfigurationDesc("Release", false, false, true));
        }
    };
    /**
     * The fallback when no MCU is found or the memory check fails; no configuration in it needs a
     * RAM link script.
     */
    private static final List<BuildConfigurationDesc> minimalBuildConfigDescList = new ArrayList<BuildConfigurationDesc>() {
        {
            add(new BuildConfigurationDesc("Debug", true, false, true));
            add(new BuildConfigurationDesc("Release", false, false, true));
        }
    };

    @Override
    public List<BuildConfigurationDesc> getDefaultBuildConfigurationsDesc(IProject project, ITargetPart target) {

        Mcu mcu = null;
        if (target instanceof Mcu) {
            mcu = (Mcu) target;
        } else if (target instanceof Board) {
            mcu = ((Board) target).getMcu();
        }

        if (mcu != null) {
            // Check if there is a ROM or FLASH memory and a RAM > 64kB
            for (Memory mem : mcu.getMemories()) {
                if (MemoryTypeEnum.ROM.equals(mem.getType()) || MemoryTypeEnum.FLASH.equals(mem.getType())) {
                    // The RAM scan reruns for each ROM or flash region, but the first qualifying
                    // RAM region returns at once.
                    for (Memory ramMem : mcu.getMemories()) {
                        if (MemoryTypeEnum.RAM.equals(ramMem.getType())) {
                            // Strictly greater: a 65536-byte RAM keeps the minimal list, while
                            // 65537 bytes qualifies.
                            if (ramMem.getBytesSize() > 64 * 1024) {
                                return inRamDebugCompliantBuildConfigDescList;
                            }
                        }
                    }
                }
            }
        }
        return minimalBuildConfigDescList;
    }

}
