package com.st.stm32cube.ide.mpu.resources.common.core;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.core.engine.MxUResourcesInputsAbstract;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * MPU Resources Inputs implementation
 *
 */
public class MPUResourcesInputs extends MxUResourcesInputsAbstract {

	/**
	 * Constructor
	 * @param project
	 *            Project 
	 * @param buildType
	 *            BuildType
	 * @param target
	 *            Target
	 * @param coreMode
	 *            Core Mode
	 * @param resourcesGenerator
	 *            Resources generator object
	 * @throws CoreException
	 *            Exception
	 */
	public MPUResourcesInputs(IProject project, BuildSetupUtilities.BuildType buildType, ITargetPart target, CpuCoreMode coreMode, 
			IMxUResourcesGenerator resourcesGenerator) throws CoreException {
		super(project, buildType, target, coreMode, resourcesGenerator);
	}
}
