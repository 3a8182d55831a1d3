package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.util.Objects;

import org.eclipse.core.resources.IProject;

/**
 * The MCU startup inputs. Two inputs for the same project, core and startup file are equal, so that a set holds one
 * per project whatever the number of build configurations.
 */
public class MCUStartupInputs implements IMxUStartupInputs {

	private IProject project;
	private Board board;
	private CpuCoreMode coreMode;
	private File sourceFile;

	/**
	 * @param project
	 *            the project receiving the startup file
	 * @param board
	 *            the board (or the generic board of the MCU) of the project
	 * @param coreMode
	 *            the core the project is built for
	 */
	public MCUStartupInputs(IProject project, Board board, CpuCoreMode coreMode) {
		this.project = project;
		this.board = board;
		this.coreMode = coreMode;
	}

	@Override
	public IProject getProject() {
		return this.project;
	}

	@Override
	public Board getBoard() {
		return this.board;
	}

	@Override
	public CpuCoreMode getCoreMode() {
		return this.coreMode;
	}

	@Override
	public File getSourceFile() {
		return this.sourceFile;
	}

	@Override
	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.project, this.coreMode, this.sourceFile);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		MCUStartupInputs other = (MCUStartupInputs) obj;
		return Objects.equals(this.project, other.project) && Objects.equals(this.coreMode, other.coreMode)
				&& Objects.equals(this.sourceFile, other.sourceFile);
	}
}
