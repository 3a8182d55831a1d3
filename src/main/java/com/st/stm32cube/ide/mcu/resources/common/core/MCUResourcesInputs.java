/*
 * Defines the STM32 project resources inputs as a thin subclass that adds no state or behavior of
 * its own, so all fields and logic come from MxUResourcesInputsAbstract.
 */
package com.st.stm32cube.ide.mcu.resources.common.core;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.core.engine.MxUResourcesInputsAbstract;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** STM32 Project resources inputs */
public class MCUResourcesInputs extends MxUResourcesInputsAbstract {

	public MCUResourcesInputs(IProject project, BuildSetupUtilities.BuildType buildType, ITargetPart target, CpuCoreMode coreMode,
			IMxUResourcesGenerator resourcesGenerator) throws CoreException {
		// Every argument is forwarded unchanged to the base constructor, and CoreException is
		// declared so base failures reach the caller.
		super(project, buildType, target, coreMode, resourcesGenerator);
	}

}
