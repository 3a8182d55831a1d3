/*
 * Returns the default build configuration descriptions for a project and target by asking each
 * provider registered in IdeServicesRegistry, in the set's iteration order. The first non-null,
 * non-empty list wins; when no provider gives one, MCUDefaultBuildConfigDescProvider supplies the
 * result.
 */
package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.ide.common.services.core.registry.IDefaultBuildConfigDescProvider;
import com.st.stm32cube.ide.common.services.core.registry.IdeServicesRegistry;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;

import java.util.List;

import org.eclipse.core.resources.IProject;

public class DefaultBuildConfigDescFactory {

    public static List<BuildConfigurationDesc> getDefaultBuildConfigDescList(IProject project, ITargetPart target) {

        // If a IDefaultBuildConfigDescProvider set a list, then stop iteration
        List<BuildConfigurationDesc> defaultBuildConfigDescList = null;
        for (IDefaultBuildConfigDescProvider provider : IdeServicesRegistry.getInstance().getDefaultBuildConfigDescProviderSet()) {
            defaultBuildConfigDescList = provider.getDefaultBuildConfigurationsDesc(project, target);

            // A null list and an empty list are treated alike and move the search on to the next
            // provider.
            if (defaultBuildConfigDescList != null && !defaultBuildConfigDescList.isEmpty()) {
                return defaultBuildConfigDescList;
            }
        }

        // If no IDefaultBuildConfigDescProvider set a list, then use default implementation
        return new MCUDefaultBuildConfigDescProvider().getDefaultBuildConfigurationsDesc(project, target);
    }

}
