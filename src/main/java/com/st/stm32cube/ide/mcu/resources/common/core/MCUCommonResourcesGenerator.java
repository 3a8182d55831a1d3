/*
 * Copies the C library hook sources sysmem.c and syscalls.c from the plugin's bare_project
 * resource folder into a project, as the common MCU resources generator. generate finds each
 * source under getBareProjectLocation, records it in a source-to-destination-name map, then hands
 * the whole map to the inherited importResourcesToProject in one call. The result is true only
 * when both sources exist and the import succeeds. getResourcesInputs builds the inputs object
 * that generate later receives.
 */
package com.st.stm32cube.ide.mcu.resources.common.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.UiMessages;
import com.st.stm32cube.ide.mcu.resources.common.MCUResourcesPlugin;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesInputs;
import com.st.stm32cube.ide.mcu.resources.core.engine.MxUResourcesGeneratorAbstract;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Basic MCU resources generator */
public class MCUCommonResourcesGenerator extends MxUResourcesGeneratorAbstract {

	/** Source */
	private static String SRC__SYSMEM__C_FILE 					= "sysmem.c"; //$NON-NLS-1$
	private static String SRC__SYSCALL__C_FILE 					= "syscalls.c"; //$NON-NLS-1$
	private static String SRC__SYSCALL_SERIALIO__C_FILE 		= "syscalls_serial_io.c"; //$NON-NLS-1$
	private static String SRC__SERIAL_IO__HEADER_FILE 			= "serial_io.h"; //$NON-NLS-1$
	private static String SRC__SERIAL_IO__C_FILE 				= "serial_io_hal.c"; //$NON-NLS-1$
	private static String SRC__BARE_PROJECT_DIRECTORY 			= "bare_project"; //$NON-NLS-1$

  /** Destination */
	private static String DEST__SYSMEM__C_FILE 					= "sysmem.c"; //$NON-NLS-1$
	private static String DEST__SYSCALL__C_FILE 					= "syscalls.c"; //$NON-NLS-1$
	private static String DEST__SERIAL_IO__HEADER_FILE 			= "serial_io.h"; //$NON-NLS-1$
	private static String DEST__SERIAL_IO__C_FILE 				= "serial_io.c"; //$NON-NLS-1$

	public MCUCommonResourcesGenerator(IProject project, BuildSetupUtilities.BuildType buildType, Board board) {
		super(project, buildType, board);
	}

	@Override
	public boolean generate(IMxUResourcesInputs resourcesInputs, IProgressMonitor monitor)
			throws CoreException {
		// Each failure only clears this flag and never stops the method, so the files that were
		// found are still imported.
		boolean status = true;
		// Keys are source files and values are destination file names, so sysmem.c maps to
		// sysmem.c and syscalls.c to syscalls.c.
		Map<File, String> mapFile = new HashMap<>();

		// Libc hooks
		File srcSysMemCFile = new File(getBareProjectLocation(),SRC__SYSMEM__C_FILE);
		if ((srcSysMemCFile != null) && (srcSysMemCFile.exists())) {
			mapFile.put(srcSysMemCFile, DEST__SYSMEM__C_FILE);
		}
		else {
			// A missing sysmem.c leaves it out of the map. If syscalls.c is present, that one file
			// is still imported, but the method returns false.
			status = false;
		}
		File srcSysCallCFile = new File(getBareProjectLocation(),SRC__SYSCALL__C_FILE);
		if ((srcSysCallCFile != null) && (srcSysCallCFile.exists())) {
			mapFile.put(srcSysCallCFile, DEST__SYSCALL__C_FILE);
		}
		else {
			status = false;
		}

		// This runs even when the map is empty or only partly filled. A failed import also makes
		// the result false.
		if (!importResourcesToProject(resourcesInputs, mapFile)) {
			status = false;
		}
		return status;
	}

	/** Return the bare project location */
	private static String getBareProjectLocation() {
		try {
			// Appends the platform separator and bare_project to the plugin resource location,
			// then turns the result into an absolute path.
			File bareProjResources = new File(MCUResourcesPlugin.getResourceLocation() + File.separatorChar + SRC__BARE_PROJECT_DIRECTORY);
			return bareProjResources.getAbsolutePath();
		} catch (URISyntaxException | IOException e) {
			// On failure the exception is logged and an error dialog is shown, and the method then
			// falls through to return null instead of throwing.
			MCULoggerPlugin.logException(MCUResourcesPlugin.getUniqueIdentifier(), e);
			MCULoggerPlugin.errorDialog(MCUResourcesPlugin.getUniqueIdentifier(),
					UiMessages.ResourcesGenerator_Error_Dialog_Title, UiMessages.ResourcesGenerator_Error_Internal_Dialog_Text,
					e);
		}
		return null;
	}

	@Override
	public IMxUResourcesInputs getResourcesInputs (CpuCoreMode coreMode) throws CoreException {
		// The inputs combine the project, build type and target held by the superclass with the
		// requested core mode and this generator.
		IMxUResourcesInputs resourcesInputs = new MCUResourcesInputs(getProject(), getBuildType(), getTarget(),
				coreMode, this);
		return resourcesInputs;
	}
}
