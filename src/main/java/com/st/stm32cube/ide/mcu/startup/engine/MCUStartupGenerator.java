package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGenerator;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGeneratorFactory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The default MCU startup generator: puts the given startup file into the project's startup repository
 * ({@link MCUProjectTreeGenerator#getStartupRepository()}, e.g. Core/Startup), replacing a file of the same name.
 */
public class MCUStartupGenerator implements IMxUStartupGenerator {

	private IProject project;
	private Board board;

	/**
	 * @param project
	 *            the project
	 * @param board
	 *            the board (or the generic board of the MCU) of the project
	 */
	public MCUStartupGenerator(IProject project, Board board) {
		this.project = project;
		this.board = board;
	}

	@Override
	public IMxUStartupInputs getStartupInputs(CpuCoreMode coreMode) throws CoreException {
		return new MCUStartupInputs(this.project, this.board, coreMode);
	}

	@Override
	public boolean generate(IMxUStartupInputs startupInputs, IProgressMonitor monitor) throws CoreException {
		File sourceFile = startupInputs.getSourceFile();
		if (sourceFile == null || !sourceFile.exists()) {
			return false;
		}
		IFolder startupFolder = startupInputs.getProject().getFolder(MCUProjectTreeGeneratorFactory
				.createProjectTreeGenerator(startupInputs.getProject(), startupInputs.getBoard()).getStartupRepository());
		MCUProjectTreeGenerator.importFile(sourceFile, startupFolder, sourceFile.getName(), true, monitor);
		return true;
	}
}
