package com.st.stm32cube.ide.mcu.resources.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGenerator;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGeneratorFactory;
import com.st.stm32cube.ide.mcu.resources.UiMessages;
import com.st.stm32cube.ide.mcu.resources.common.MCUResourcesPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.helpers.NOPLoggerFactory;

/**
 * Base of the resources generators: the project, build type and board a generator works for, and the import of
 * resources files into the project. Existing files of the project are kept.
 */
public abstract class MxUResourcesGeneratorAbstract implements IMxUResourcesGenerator {

	private IProject project;
	private BuildSetupUtilities.BuildType buildType;
	private Board board;

	/**
	 * @param project
	 *            the project
	 * @param buildType
	 *            the build type of the project
	 * @param board
	 *            the board (or the generic board of the MCU) of the project
	 */
	public MxUResourcesGeneratorAbstract(IProject project, BuildSetupUtilities.BuildType buildType, Board board) {
		this.project = project;
		this.buildType = buildType;
		this.board = board;
	}

	/** @return the project */
	public IProject getProject() {
		return this.project;
	}

	/** @return the build type of the project */
	public BuildSetupUtilities.BuildType getBuildType() {
		return this.buildType;
	}

	/** @return the board (or the generic board of the MCU) of the project */
	public Board getTarget() {
		return this.board;
	}

	/**
	 * Copies files into the system source folder of the inputs' project
	 * ({@link MCUProjectTreeGenerator#getSourceRepository()}, e.g. Core/Src).
	 *
	 * @param resourcesInputs
	 *            the inputs
	 * @param files
	 *            source file to destination file name
	 * @return false if a file cannot be copied
	 */
	protected boolean importResourcesToProject(IMxUResourcesInputs resourcesInputs, Map<File, String> files) {
		try {
			return importResourcesToProject(resourcesInputs.getProject().getFolder(MCUProjectTreeGeneratorFactory
					.createProjectTreeGenerator(resourcesInputs.getProject(), resourcesInputs.getBoard())
					.getSourceRepository()), files);
		} catch (CoreException e) {
			logError(e);
			return false;
		}
	}

	/**
	 * Copies files into a folder of the project.
	 *
	 * @param folder
	 *            the destination folder, created if missing
	 * @param files
	 *            source file to destination file name
	 * @return false if a file cannot be copied
	 */
	protected boolean importResourcesToProject(IFolder folder, Map<File, String> files) {
		try {
			for (Map.Entry<File, String> file : files.entrySet()) {
				MCUProjectTreeGenerator.importFile(file.getKey(), folder, file.getValue(), false, new NullProgressMonitor());
			}
			return true;
		} catch (CoreException e) {
			logError(e);
			return false;
		}
	}

	/**
	 * Renders a Velocity template into a folder of the project.
	 *
	 * @param templateFile
	 *            the template
	 * @param context
	 *            the template context
	 * @param folder
	 *            the destination folder, created if missing
	 * @param fileName
	 *            the destination file name
	 * @return false if the template cannot be rendered or the file cannot be written
	 */
	protected boolean importTemplateResourceToProject(File templateFile, VelocityContext context, IFolder folder,
			String fileName) {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		try {
			VelocityEngine templateEngine = new VelocityEngine();
			thread.setContextClassLoader(templateEngine.getClass().getClassLoader());
			templateEngine.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger("")); //$NON-NLS-1$ //$NON-NLS-2$
			templateEngine.addProperty("resource.loader.file.path", templateFile.getParentFile().getAbsolutePath()); //$NON-NLS-1$
			templateEngine.init();
			StringWriter writer = new StringWriter();
			templateEngine.mergeTemplate(templateFile.getName(), "UTF-8", context, writer); //$NON-NLS-1$
			MCUProjectTreeGenerator.importContent(
					new ByteArrayInputStream(writer.toString().getBytes(StandardCharsets.UTF_8)), folder, fileName,
					false, new NullProgressMonitor());
			return true;
		} catch (VelocityException | CoreException e) {
			logError(e);
			return false;
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	private static void logError(Exception e) {
		MCULoggerPlugin.errorDialog(MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourcesGenerator_Error_Dialog_Title,
				UiMessages.ResourcesGenerator_Error_Internal_Dialog_Text, e);
	}
}
