/*
 * Collects the names of the default build configurations for a project and target.
 * getDefaultBuildConfigNameSet walks each default configuration description, each CPU of the
 * target and each core of that CPU. For each core it asks getBuildConfigName for a non-secure
 * name, and also a secure one when TrustZone is in use. Because getBuildConfigName returns the
 * base name unchanged, the set holds each base name once.
 */
package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.TargetAdapter;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class BuildConfigNameGenerator {

    /**
     * Ignores project, target and core mode, so every mode of one base configuration maps to the
     * same name.
     */
    public String getBuildConfigName(IProject project, String configBaseName, ITargetObject target, CpuCoreMode coreMode) {
        // Configuration name is not extended with cpu or security mode
        return configBaseName;
    }

    public Set<String> getDefaultBuildConfigNameSet(IProject project, ITargetObject target) {
        // A set, so the names repeated across cores and modes collapse; Debug and Release over two
        // cores yield just {Debug, Release}.
        Set<String> buildConfigNameSet = new HashSet<>();
        for (BuildConfigurationDesc buildConfig: DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(project, target)) {
            for (Cpu cpu: target.getCpus()) {
                for (Core core: cpu.getCores()) {
                    // Add secure build only when there is support of secure mode
                    if (TargetAdapter.isTrustZoneUsage(project, cpu)) {
                        buildConfigNameSet.add(getBuildConfigName(project, buildConfig.getName(), target, new CpuCoreMode(core, CpuCoreSecureModeEnum.Secure)));
                    }
                    buildConfigNameSet.add(getBuildConfigName(project, buildConfig.getName(), target, new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure)));
                }
            }
        }

        return buildConfigNameSet;
    }
}
