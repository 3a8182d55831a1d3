package com.st.stm32cube.ide.mcu.resources.core.engine;

import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generates resources files (e.g. syscalls.c, sysmem.c) into a project.
 */
public interface IMxUResourcesGenerator {

	/**
	 * Puts the generator's resources files into the project of the inputs.
	 *
	 * @param resourcesInputs
	 *            the inputs
	 * @param monitor
	 *            the progress monitor
	 * @return true if every file is in the project
	 * @throws CoreException
	 *             if the generation fails
	 */
	boolean generate(IMxUResourcesInputs resourcesInputs, IProgressMonitor monitor) throws CoreException;

	/**
	 * @param coreMode
	 *            the core the project is built for
	 * @return new resources inputs for the generator's project and target
	 * @throws CoreException
	 *             if the inputs cannot be created
	 */
	IMxUResourcesInputs getResourcesInputs(CpuCoreMode coreMode) throws CoreException;
}
