/*
 * Applies debug settings to one build configuration of a project. The public doDebugSetup first
 * checks that ProjectUtilities reports a language for the project. The private overloads then look
 * up the managed build info, find the configuration whose name equals the requested one, write the
 * CPU clock into it and save the build info. A failed lookup ends the call with a CoreException
 * carrying an error status before anything is changed.
 */
package com.st.stm32cube.ide.common.services.debug;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.toolchain.armnone.setup.DebugSetupUtilities;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class DebugSetupService {

	
	public static void doDebugSetup(DebugInputs debugInputs, IProgressMonitor monitor) throws CoreException, BuildException {
	
		IProject project = debugInputs.getProject();
		// A project with no language is rejected with the non-CDT project message.
		if (ProjectUtilities.getProjectLanguage(project) == null ) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.DebugSetup_NonCdtProject_Error_Text));
		}
		doDebugSetup(project, debugInputs);

	}

	private static void doDebugSetup(IProject project, DebugInputs debugInputs) throws CoreException, BuildException {

		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(debugInputs.getProject());
		if (buildInfo == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.DebugSetupService_Error_DebugInfo_NotExist_Text));
		}

		IConfiguration config = null;
		
		// Find the configuration
		IConfiguration[] configs = buildInfo.getManagedProject().getConfigurations();
		for (IConfiguration c : configs) {
			// The name match is exact and case-sensitive, and the first configuration with that
			// name wins.
			if (c.getName().equals(debugInputs.getConfigName())) {
				config = c;
				break;
			}
		}
		if (config == null) {
			// String.join with a single name returns that name unchanged, and it is bound into the
			// error message.
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), NLS.bind(UiMessages.DebugSetupService_Error_DebugConfig_NotExist_Text, String.join(", ", debugInputs.getConfigName())) ));
		}

		doDebugSetup(config, debugInputs);
	}	

	/**
	 * - Setup the CPU clock frequency
	 * @param config
	 * @throws BuildException
	 */
	private static void doDebugSetup(IConfiguration config, DebugInputs debugInputs) throws CoreException, BuildException {

		// The clock is written first so that the save below persists it; a clock never set in
		// DebugInputs is passed on as null.
		DebugSetupUtilities.setCpuClock(config, debugInputs.getCpuClock());

		// Save all the build info
		ManagedBuildManager.saveBuildInfo(debugInputs.getProject(), true);

	}
	
}
