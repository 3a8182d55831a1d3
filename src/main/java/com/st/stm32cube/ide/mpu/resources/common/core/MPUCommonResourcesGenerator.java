package com.st.stm32cube.ide.mpu.resources.common.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.UiMessages;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesInputs;
import com.st.stm32cube.ide.mcu.resources.core.engine.MxUResourcesGeneratorAbstract;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mpu.projecttree.core.MPUProjectTreeGenerator;
import com.st.stm32cube.ide.mpu.resources.common.MPUResourcesPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Define the method to generate the template initialization file
 *
 */
public class MPUCommonResourcesGenerator extends MxUResourcesGeneratorAbstract {
	
	// Src files
	
	/*
	 * <-------------------------------- Project - bare_project
	 * \___sysmem.c
	 * \___syscalls.c
	 * \___README
	 * \___fw_cortex_m4.sh__template
	 */
	private static String SRC__SYSMEM__C_FILE = "sysmem.c"; //$NON-NLS-1$	
	private static String SRC__SYSCALL__C_FILE = "syscalls.c"; //$NON-NLS-1$	
	private static String SRC__README_FILE = "README"; //$NON-NLS-1$
	private static String SRC__FWLOAD_TEMPLATE_SCRIPT_FILE = "fw_cortex_m4.sh__template"; //$NON-NLS-1$
	private static String SRC__BARE_PROJECT_DIRECTORY = "bare_project"; //$NON-NLS-1$
	private static String TEMPLATE_VAR_BINARY_NAME = "binary"; //$NON-NLS-1$
	
	
	// Dest files
	
	/*
	 * <-------------------------------- Project
	 * \___sysmem.c
	 * \___syscalls.c
	 * \___ScriptsRepository //only for STM32MP1 M core
	 *         \___README
	 *         \___fw_cortex_m4.sh
	 */	
	private static String DEST__SYSMEM__C_FILE = "sysmem.c"; //$NON-NLS-1$	
	private static String DEST__SYSCALL__C_FILE = "syscalls.c"; //$NON-NLS-1$	
	private static String DEST__README_FILE = "README"; //$NON-NLS-1$
	private static String DEST__FWLOAD__SCRIPT_FILE = "fw_cortex_m4.sh"; //$NON-NLS-1$	
	
	
	
	
	
	public MPUCommonResourcesGenerator(IProject project, BuildSetupUtilities.BuildType buildType, Board board) {
		super(project, buildType, board);
	}
	
	/**
	 * Perform the actual generation of resources files
	 * 
	 * @param resourcesInputs
	 *            Resources input
	 * @param monitor
	 *            Eclipse monitor
	 * @throws CoreException
	 *            Exception
	 * @return return true or false depending if all checks are satisfied
	 */
	public boolean generate(IMxUResourcesInputs resourcesInputs, IProgressMonitor monitor) throws CoreException {
		
		boolean	status = true;
		
		Map<File, String> mapFile = new HashMap<File, String>();
		Board board = resourcesInputs.getBoard();
		IProject project = resourcesInputs.getProject();
		
		// First copy of following files sysmem.c and syscalls.c
		
		File srcSysMemCFile = new File(getBareProjectLocation(), SRC__SYSMEM__C_FILE);		
		if ((srcSysMemCFile != null) && srcSysMemCFile.exists()) {					
			mapFile.put(srcSysMemCFile, DEST__SYSMEM__C_FILE);
		} else {
			status = false;
		}
		
		File srcSysCallCFile = new File(getBareProjectLocation(), SRC__SYSCALL__C_FILE);
		if ((srcSysCallCFile != null) && srcSysCallCFile.exists()) {
			mapFile.put(srcSysCallCFile, DEST__SYSCALL__C_FILE);
		} else {
			status = false;
		}
		
		// Import
		if (importResourcesToProject(resourcesInputs, mapFile) == false) {
			status = false;
		}
		
		mapFile.clear();
		
		//
		// Then, copy of the following script files:
		// - fw_cortex_m4.sh
		// - README
		// ONLY IF M core AND MCU == STM32MP1Xxx
		// Those files must be located into the ScriptsRepository directory.
		//
		if (resourcesInputs.getCoreMode().getCore().getCpuCore().getArmArchitecture().isMArchitecture()) {
			if (resourcesInputs.getBoard().getMcu().getName().toUpperCase().contains("STM32MP1")) {	// NOSONAR
				
				// README
				
				File srcReadmeFile = new File(getBareProjectLocation(), SRC__README_FILE);
				if ((srcReadmeFile != null) && srcReadmeFile.exists()) {
					mapFile.put(srcReadmeFile, DEST__README_FILE);
				} else {
					status = false;
				}				
				
				// Import
				if (importResourcesToProject(new MPUProjectTreeGenerator(project, board).getScriptsRepository(), mapFile) == false) {
					status = false;
				}
				
				// FWLOAD file template needs to be filled
				String binaryFile = new StringBuilder(String.valueOf(project.getName())).append(".elf").toString(); //$NON-NLS-1$
				
				VelocityContext ctx = new VelocityContext();				
				ctx.put("date", new SimpleDateFormat("yyyy").format(new Date())); //$NON-NLS-1$ //$NON-NLS-2$
				ctx.put(TEMPLATE_VAR_BINARY_NAME, binaryFile);
				
				if (importTemplateResourceToProject(new File(getBareProjectLocation(), SRC__FWLOAD_TEMPLATE_SCRIPT_FILE), ctx, new MPUProjectTreeGenerator(project, board).getScriptsRepository(), DEST__FWLOAD__SCRIPT_FILE) == false) {
					status = false;
				}
			}				
		}

		return status;
	}
	
	/**
	 * Get the absolute location of MPU Bare Project dir
	 * 
	 * @return Bare Project location
	 */
	private static String getBareProjectLocation() {

		try {
			File bareProjResources = new File(MPUResourcesPlugin.getResourceLocation() + File.separatorChar + SRC__BARE_PROJECT_DIRECTORY);
			return bareProjResources.getAbsolutePath();
		} catch (URISyntaxException | IOException e) {
			MCULoggerPlugin.logException(MPUResourcesPlugin.getUniqueIdentifier(), e);
			MCULoggerPlugin.errorDialog(MPUResourcesPlugin.getUniqueIdentifier(),
					UiMessages.ResourcesGenerator_Error_Dialog_Title,
					UiMessages.ResourcesGenerator_Error_Internal_Dialog_Text, e);
		}
		return null;
	}

	@SuppressWarnings("squid:S1166")
	@Override
	public IMxUResourcesInputs getResourcesInputs(CpuCoreMode coreMode) throws CoreException {
		IMxUResourcesInputs resourcesInputs = new MPUResourcesInputs(getProject(), getBuildType(), getTarget(), coreMode, this);
		return resourcesInputs;
	}

}
