package com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGenerator;
import com.st.stm32cube.ide.mcu.resources.UiMessages;
import com.st.stm32cube.ide.mcu.resources.common.MCUResourcesPlugin;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Puts the newlib lock files of a project's thread-safe strategy into its thread-safe repository
 * ({@link #getCommonThreadSafeComponentRepository(IProject, ITargetObject)}):
 * the lock glue source ({@value #GLUE_FILE}) and header ({@value #HEADER_FILE}), and the end-user lock header
 * ({@value #USER_FILE}) when one is given or the strategy is user-defined ({@link ThreadSafeStrategyEnum#Generic_Custom}).
 * The strategy {@link ThreadSafeStrategyEnum#None} has no lock files. A file the inputs do not give is taken from the
 * MCU resources plug-in ({@value #DEFAULT_FILES_DIRECTORY}). The end-user header is never overwritten.
 */
public class MCUThreadSafeResourcesGenerator {

	/** Thread-safe repository of the projects */
	private static final String THREADSAFE_REPOSITORY = "Core/ThreadSafe"; //$NON-NLS-1$

	/** Default lock files, relative to the MCU resources plug-in's resources folder */
	private static final String DEFAULT_FILES_DIRECTORY = "thread_safe"; //$NON-NLS-1$

	/** Lock glue source file */
	static final String GLUE_FILE = "newlib_lock_glue.c"; //$NON-NLS-1$

	/** Lock glue header file */
	static final String HEADER_FILE = "stm32_lock.h"; //$NON-NLS-1$

	/** End-user lock header file */
	static final String USER_FILE = "stm32_lock_user.h"; //$NON-NLS-1$

	/**
	 * Adds the lock files of the inputs' strategy to the project.
	 *
	 * @param threadSafeInputs
	 *            the inputs
	 * @param monitor
	 *            the progress monitor
	 * @return true
	 * @throws CoreException
	 *             if a file cannot be written
	 */
	public boolean generate(ThreadSafeInputs threadSafeInputs, IProgressMonitor monitor) throws CoreException {
		IFolder threadSafeFolder = threadSafeInputs.getProject().getFolder(
				getCommonThreadSafeComponentRepository(threadSafeInputs.getProject(), threadSafeInputs.getBoard()));
		for (Map.Entry<String, File> lockFile : getThreadSafeFiles(threadSafeInputs, null).entrySet()) {
			MCUProjectTreeGenerator.importFile(lockFile.getValue(), threadSafeFolder, lockFile.getKey(),
					!USER_FILE.equals(lockFile.getKey()), monitor);
		}
		return true;
	}

	/**
	 * Brings the project's lock files in line with the inputs' strategy: the files are refreshed, or, for
	 * {@link ThreadSafeStrategyEnum#None}, the project's thread-safe repository is removed.
	 *
	 * @param threadSafeInputs
	 *            the inputs
	 * @param monitor
	 *            the progress monitor
	 * @return true
	 * @throws CoreException
	 *             if a file cannot be written or removed
	 */
	public boolean update(ThreadSafeInputs threadSafeInputs, IProgressMonitor monitor) throws CoreException {
		if (ThreadSafeStrategyEnum.None.equals(threadSafeInputs.getThreadSafeStrategy())) {
			IFolder threadSafeFolder = threadSafeInputs.getProject().getFolder(
					getCommonThreadSafeComponentRepository(threadSafeInputs.getProject(), threadSafeInputs.getBoard()));
			if (threadSafeFolder.exists()) {
				threadSafeFolder.delete(true, monitor);
			}
			return true;
		}
		return generate(threadSafeInputs, monitor);
	}

	/**
	 * @param project
	 *            the project, may be null
	 * @param target
	 *            the board or MCU of the project
	 * @return the project-relative folder holding the lock files; the same for every project, so that it can be
	 *         found without one
	 */
	public static String getCommonThreadSafeComponentRepository(IProject project,
			ITargetObject target) {
		return THREADSAFE_REPOSITORY;
	}

	/**
	 * @param threadSafeInputs
	 *            the inputs
	 * @param defaultFilesDirectory
	 *            the folder of the default lock files, or null for the MCU resources plug-in's one
	 * @return the lock files of the inputs' strategy: destination file name to source file (empty for
	 *         {@link ThreadSafeStrategyEnum#None})
	 * @throws CoreException
	 *             if a default file is needed and the plug-in's folder cannot be located
	 */
	static Map<String, File> getThreadSafeFiles(ThreadSafeInputs threadSafeInputs, File defaultFilesDirectory)
			throws CoreException {
		Map<String, File> lockFiles = new LinkedHashMap<>();
		ThreadSafeStrategyEnum strategy = threadSafeInputs.getThreadSafeStrategy();
		if (strategy == null || ThreadSafeStrategyEnum.None.equals(strategy)) {
			return lockFiles;
		}
		lockFiles.put(GLUE_FILE, threadSafeInputs.getGlueFile());
		lockFiles.put(HEADER_FILE, threadSafeInputs.getHeaderFile());
		if (threadSafeInputs.getUserFile() != null || ThreadSafeStrategyEnum.Generic_Custom.equals(strategy)) {
			lockFiles.put(USER_FILE, threadSafeInputs.getUserFile());
		}
		for (Map.Entry<String, File> lockFile : lockFiles.entrySet()) {
			if (lockFile.getValue() == null) {
				if (defaultFilesDirectory == null) {
					defaultFilesDirectory = getDefaultFilesDirectory();
				}
				lockFile.setValue(new File(defaultFilesDirectory, lockFile.getKey()));
			}
		}
		return lockFiles;
	}

	private static File getDefaultFilesDirectory() throws CoreException {
		try {
			return new File(MCUResourcesPlugin.getResourceLocation(), DEFAULT_FILES_DIRECTORY);
		} catch (URISyntaxException | IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, MCUResourcesPlugin.getUniqueIdentifier(),
					UiMessages.ThreadSafeResourcesGenerator_Error_Resources_Text, e));
		}
	}
}
