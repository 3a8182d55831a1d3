package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;

import org.eclipse.core.resources.IProject;

/**
 * The inputs of a startup generation: one project, its target and core, and the startup file to put into it.
 */
public interface IMxUStartupInputs {

	/** @return the project receiving the startup file */
	IProject getProject();

	/** @return the board (or the generic board of the MCU) of the project */
	Board getBoard();

	/** @return the core the project is built for */
	CpuCoreMode getCoreMode();

	/** @return the startup file to put into the project, or null if none is given */
	File getSourceFile();

	/**
	 * @param sourceFile
	 *            the startup file to put into the project
	 */
	void setSourceFile(File sourceFile);
}
