package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/**
 * Creates the startup generator of a project.
 */
public class MCUStartupGeneratorFactory {

	private MCUStartupGeneratorFactory() {
	}

	/**
	 * @param project
	 *            the project
	 * @param board
	 *            the board (or the generic board of the MCU) of the project
	 * @return the startup generator of the project
	 */
	public static IMxUStartupGenerator createStartupGenerator(IProject project, Board board) {
		return new MCUStartupGenerator(project, board);
	}
}
