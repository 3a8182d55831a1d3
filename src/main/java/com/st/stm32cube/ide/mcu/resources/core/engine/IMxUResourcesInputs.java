package com.st.stm32cube.ide.mcu.resources.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;

/**
 * The inputs of a resources generation: one project, its target and core, and the generator to run.
 */
public interface IMxUResourcesInputs {

	/** @return the project receiving the resources */
	IProject getProject();

	/** @return the board (or the generic board of the MCU) of the project */
	Board getBoard();

	/** @return the core the project is built for */
	CpuCoreMode getCoreMode();

	/** @return the generator to run with these inputs */
	IMxUResourcesGenerator getResourcesGenerator();
}
