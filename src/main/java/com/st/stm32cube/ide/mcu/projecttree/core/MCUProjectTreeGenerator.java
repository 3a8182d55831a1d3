package com.st.stm32cube.ide.mcu.projecttree.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The MCU project tree: where the system files of a project go, and how they are put there.
 * <p>
 * An advanced-structure project (nature {@value #ADVANCED_STRUCTURE_NATURE_ID}) keeps them under Core
 * (Core/Startup, Core/Src), a basic-structure project at its root (Startup, Src).
 */
public class MCUProjectTreeGenerator {

	/** Nature of the advanced-structure projects */
	public static final String ADVANCED_STRUCTURE_NATURE_ID = "com.st.stm32cube.ide.mcu.MCUAdvancedStructureProjectNature"; //$NON-NLS-1$

	/** Main folder of the advanced-structure projects */
	private static final String CORE_REPOSITORY = "Core"; //$NON-NLS-1$

	/** Startup folder */
	private static final String STARTUP_REPOSITORY = "Startup"; //$NON-NLS-1$

	/** Source folder */
	private static final String SOURCE_REPOSITORY = "Src"; //$NON-NLS-1$

	private IProject project;

	/**
	 * @param project
	 *            the project
	 */
	public MCUProjectTreeGenerator(IProject project) {
		this.project = project;
	}

	/** @return the project */
	public IProject getProject() {
		return this.project;
	}

	/**
	 * @return the project-relative folder holding the startup file (Core/Startup or Startup)
	 * @throws CoreException
	 *             if the project is not open
	 */
	public String getStartupRepository() throws CoreException {
		return getRepository(STARTUP_REPOSITORY);
	}

	/**
	 * @return the project-relative folder holding the system sources, e.g. syscalls.c (Core/Src or Src)
	 * @throws CoreException
	 *             if the project is not open
	 */
	public String getSourceRepository() throws CoreException {
		return getRepository(SOURCE_REPOSITORY);
	}

	private String getRepository(String folderName) throws CoreException {
		if (this.project.hasNature(ADVANCED_STRUCTURE_NATURE_ID)) {
			return CORE_REPOSITORY + "/" + folderName; //$NON-NLS-1$
		}
		return folderName;
	}

	/**
	 * Creates a folder of the workspace with its missing parents (a directory already on disk is taken in).
	 *
	 * @param container
	 *            the folder
	 * @param monitor
	 *            the progress monitor
	 * @throws CoreException
	 *             if a folder cannot be created
	 */
	public static void createFolder(IContainer container, IProgressMonitor monitor) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			createFolder(container.getParent(), monitor);
			((IFolder) container).create(true, true, monitor);
		}
	}

	/**
	 * Copies a file into a folder of the workspace. Nothing is copied when the source is the destination itself.
	 *
	 * @param sourceFile
	 *            the file to copy
	 * @param folder
	 *            the destination folder, created if missing
	 * @param fileName
	 *            the destination file name
	 * @param overwrite
	 *            whether an existing destination file is replaced
	 * @param monitor
	 *            the progress monitor
	 * @throws CoreException
	 *             if the file cannot be read or written
	 */
	public static void importFile(File sourceFile, IFolder folder, String fileName, boolean overwrite,
			IProgressMonitor monitor) throws CoreException {
		try {
			File destinationFile = folder.getFile(fileName).getLocation().toFile();
			if (destinationFile.exists() && Files.isSameFile(sourceFile.toPath(), destinationFile.toPath())) {
				createFolder(folder, monitor);
				folder.getFile(fileName).refreshLocal(IResource.DEPTH_ZERO, monitor);
				return;
			}
			try (InputStream content = Files.newInputStream(sourceFile.toPath())) {
				importContent(content, folder, fileName, overwrite, monitor);
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, e.getMessage(), e));
		}
	}

	/**
	 * Writes a file into a folder of the workspace.
	 *
	 * @param content
	 *            the content of the file
	 * @param folder
	 *            the destination folder, created if missing
	 * @param fileName
	 *            the destination file name
	 * @param overwrite
	 *            whether an existing destination file is replaced
	 * @param monitor
	 *            the progress monitor
	 * @throws CoreException
	 *             if the file cannot be written
	 */
	public static void importContent(InputStream content, IFolder folder, String fileName, boolean overwrite,
			IProgressMonitor monitor) throws CoreException {
		createFolder(folder, monitor);
		IFile file = folder.getFile(fileName);
		file.refreshLocal(IResource.DEPTH_ZERO, monitor);
		if (!file.exists()) {
			file.create(content, true, monitor);
		} else if (overwrite) {
			file.setContents(content, true, false, monitor);
		}
	}
}
