package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generates the startup file of a project.
 */
public interface IMxUStartupGenerator {

	/**
	 * @param coreMode
	 *            the core the project is built for
	 * @return new startup inputs for the generator's project and target
	 * @throws CoreException
	 *             if the inputs cannot be created
	 */
	IMxUStartupInputs getStartupInputs(CpuCoreMode coreMode) throws CoreException;

	/**
	 * Puts the startup file of the inputs into the project.
	 *
	 * @param startupInputs
	 *            the inputs
	 * @param monitor
	 *            the progress monitor
	 * @return true if the project holds the startup file
	 * @throws CoreException
	 *             if the file cannot be written
	 */
	boolean generate(IMxUStartupInputs startupInputs, IProgressMonitor monitor) throws CoreException;
}
