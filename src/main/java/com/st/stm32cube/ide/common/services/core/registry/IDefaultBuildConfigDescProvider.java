package com.st.stm32cube.ide.common.services.core.registry;

import com.st.stm32cube.ide.common.services.build.BuildConfigurationDesc;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Provides default build configuration descriptions via an extension.
 */
public interface IDefaultBuildConfigDescProvider {

	/**
	 * Returns the list of the default build configuration descriptions.
	 */
	List<BuildConfigurationDesc> getDefaultBuildConfigurationsDesc(IProject project, ITargetPart targetPart);

}
