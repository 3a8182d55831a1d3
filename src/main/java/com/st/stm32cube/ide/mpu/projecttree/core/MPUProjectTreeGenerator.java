package com.st.stm32cube.ide.mpu.projecttree.core;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGenerator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

/**
 * The MPU project tree: the MCU one, plus the folder of the scripts that load the firmware of a co-processor
 * project (e.g. the Cortex-M4 of an STM32MP1) from Linux.
 */
public class MPUProjectTreeGenerator extends MCUProjectTreeGenerator {

	/** Scripts folder */
	private static final String SCRIPTS_REPOSITORY = "RemoteProc"; //$NON-NLS-1$

	/**
	 * @param project
	 *            the project
	 * @param board
	 *            the board (or the generic board of the MPU) of the project
	 */
	public MPUProjectTreeGenerator(IProject project, Board board) {
		super(project);
	}

	/** @return the folder of the project holding the firmware loading scripts */
	public IFolder getScriptsRepository() {
		return getProject().getFolder(SCRIPTS_REPOSITORY);
	}
}
