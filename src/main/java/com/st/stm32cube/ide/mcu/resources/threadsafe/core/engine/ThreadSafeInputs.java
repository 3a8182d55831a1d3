package com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;

import java.io.File;
import java.util.Objects;

import org.eclipse.core.resources.IProject;

/**
 * The inputs of a thread-safe resources generation: a project, its thread-safe strategy and the lock files given
 * for it (each may be null: the generator then uses its default file).
 */
public class ThreadSafeInputs {

	private IProject project;
	private Board board;
	private ThreadSafeStrategyEnum threadSafeStrategy;
	private File headerFile;
	private File userFile;
	private File glueFile;

	/**
	 * @param project
	 *            the project receiving the lock files
	 * @param board
	 *            the board of the project, may be null
	 * @param threadSafeStrategy
	 *            the thread-safe strategy of the project
	 */
	public ThreadSafeInputs(IProject project, Board board, ThreadSafeStrategyEnum threadSafeStrategy) {
		this.project = project;
		this.board = board;
		this.threadSafeStrategy = threadSafeStrategy;
	}

	/** @return the project receiving the lock files */
	public IProject getProject() {
		return this.project;
	}

	/** @return the board of the project, may be null */
	public Board getBoard() {
		return this.board;
	}

	/** @return the thread-safe strategy of the project */
	public ThreadSafeStrategyEnum getThreadSafeStrategy() {
		return this.threadSafeStrategy;
	}

	/** @return the lock glue header file (stm32_lock.h), may be null */
	public File getHeaderFile() {
		return this.headerFile;
	}

	/** @param headerFile the lock glue header file (stm32_lock.h) */
	public void setHeaderFile(File headerFile) {
		this.headerFile = headerFile;
	}

	/** @return the end-user lock header file (stm32_lock_user.h), may be null */
	public File getUserFile() {
		return this.userFile;
	}

	/** @param userFile the end-user lock header file (stm32_lock_user.h) */
	public void setUserFile(File userFile) {
		this.userFile = userFile;
	}

	/** @return the lock glue source file (newlib_lock_glue.c), may be null */
	public File getGlueFile() {
		return this.glueFile;
	}

	/** @param glueFile the lock glue source file (newlib_lock_glue.c) */
	public void setGlueFile(File glueFile) {
		this.glueFile = glueFile;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.project, this.threadSafeStrategy, this.headerFile, this.userFile, this.glueFile);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ThreadSafeInputs other = (ThreadSafeInputs) obj;
		return Objects.equals(this.project, other.project) && Objects.equals(this.threadSafeStrategy, other.threadSafeStrategy)
				&& Objects.equals(this.headerFile, other.headerFile) && Objects.equals(this.userFile, other.userFile)
				&& Objects.equals(this.glueFile, other.glueFile);
	}
}
