package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.projectcreation.registry.IMCUProjectCreationNatureProvider;
import com.st.stm32cube.common.projectcreation.registry.MCUProjectCreationRegistry;
import com.st.stm32cube.ide.mcu.projectnatures.core.MCURootProjectNature;
import com.st.stm32cube.ide.mcu.projectnatures.core.MxURichOSCapableProjectNature;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class is used by other plugins to perform the project setup
 *
 *
 */
public class ProjectSetupService {

	/**
	 * Creates and sets up the project
	 *
	 * @param projectInputs
	 *
	 * @throws CoreException
	 */
	public static void doProjectSetup(ProjectInputs projectInputs) throws CoreException {

		// The base MCU nature is set on every project before any other nature.
		ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUProjectNature");

		// Setup project language (CDT)
		if (projectInputs.getLanguage() != null
				&& !projectInputs.isRichOSCapable()) {								  // not for RichOSCapable
			// CDT conversion, language and indexer setup run only when a language is given and the
			// project is not RichOS capable; with a null language the project stays non-CDT.
			ProjectUtilities.convertToCDTProject(projectInputs.getProject(), new NullProgressMonitor());
			ProjectUtilities.setProjectLanguage(projectInputs.getProject(), projectInputs.getLanguage());
			ProjectUtilities.disableIndexer(projectInputs.getProject());
		}
		
		// Setup project RootProject Nature if required
		if (projectInputs.isRootProject()) {
			// Root and CPU natures never both come from here; root wins. The root nature must be
			// set before the security check below, which reads it back from the project.
			ProjectUtilities.setProjectNature(projectInputs.getProject(), MCURootProjectNature.NATURE_ID.get(0));	
		}
		
		// Setup project CPU Nature if requested
		else if (projectInputs.isCpuProject()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUCpuProjectNature");	
		}
		
		// Setup project CubeIDEservices Nature
		ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev2ProjectNature");

		// Setup project NonUnderRootProject Nature when not in under root project mode
		if (projectInputs.isUnderRootProjectMode()==false) {
			// The update service reads this nature to decide whether existing linked resources are
			// forced to update after a services nature migration.
			ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUNonUnderRootProjectNature");	
		}
		
		// Setup project source nature
		if (projectInputs.getSourceNatureId() != null) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(), projectInputs.getSourceNatureId().getNatureId());
		}

		// Setup project structure nature
		if (projectInputs.getStructure() != null	&& projectInputs.getStructure().getNatureId() != null && !projectInputs.getStructure().getNatureId().isEmpty()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(), projectInputs.getStructure().getNatureId());
		}

		// Setup Disabled TrustZone nature
		if (projectInputs.isTargetTrustZoneDisabled()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUEndUserDisabledTrustZoneProjectNature");
		}
		
		// Setup Disabled MultiCPU nature
		if (projectInputs.isTargetMultiCpuDisabled()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUEndUserDisabledMultiCpuProjectNature");
		}		
		
		// Setup project security nature (Not For RootProject)
		if (projectInputs.getMcu().isTrustZoneSupported() && !ProjectUtilities.hasProjectNature(projectInputs.getProject(), MCURootProjectNature.NATURE_ID)) {
			// Reached only for TrustZone capable MCUs on projects without the root nature, so root
			// projects never get a secure or non-secure nature here.
			if (!projectInputs.isSecure()) {
				ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUNonSecureProjectNature");
			} else {
				ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUSecureProjectNature");
			}	
		}

		
		// Setup project RichOSCapable nature
		if (projectInputs.isRichOSCapable()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(), MxURichOSCapableProjectNature.NATURE_ID.get(0));		
		}
		
		//with IProjectstructure interface
		//add project nature
		if(projectInputs.getProjectStructure() != null) {
			for(String nature : projectInputs.getProjectStructure().getNatureSet()) {
				ProjectUtilities.setProjectNature(projectInputs.getProject(), nature);
			}
		}
		
		//with IProjectstructure interface
		//add sub-project nature
		if(projectInputs.getSubProject() != null) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(), projectInputs.getSubProject().getNature());
			
			if(!projectInputs.getSubProject().getEnabledNatures().isEmpty()) {
				for(String natures : projectInputs.getSubProject().getEnabledNatures()) {
					ProjectUtilities.setProjectNature(projectInputs.getProject(), natures);					
				}
			}
			
			// Unlike the check above, this applies whenever a sub-project is given, whatever the
			// MCU's TrustZone support or the root nature.
			if (!projectInputs.isSecure()) {
				ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUNonSecureProjectNature");
			} else {
				ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUSecureProjectNature");
			}	
		}
		
		// Add linked resources
		for (File linkedFile : projectInputs.getLinkedFileResources().keySet()) {
			// Each linked file is added with the value mapped to it; an empty map adds nothing.
			ProjectUtilities.addProjectLinkedFileResource(projectInputs.getProject(), linkedFile, projectInputs.getLinkedFileResources().get(linkedFile));
		}

		// Check if project nature has been added by add-ons and, if no, add the default nature
		boolean isAddonProjectNature = false;
		// The flag turns true only when some provider returns a non-empty array. A null or empty
		// result from every provider, or no providers at all, leads to the single CPU default.
		for (IMCUProjectCreationNatureProvider projectNatureProvider : MCUProjectCreationRegistry.getInstance().getProjectNatureProviderSet()) {
			String targetName = null;
			// A non-generic board is matched by board name; a generic board falls back to the MCU
			// name.
			if (!projectInputs.getBoard().isGeneric()) {
				targetName = projectInputs.getBoard().getName();
			} else {
				targetName = projectInputs.getMcu().getName();
			}
			String[] projectNatures = projectNatureProvider.getProjectNature(targetName);
			if (projectNatures != null) {
				for(String projectNature : projectNatures) {
					ProjectUtilities.setProjectNature(projectInputs.getProject(), projectNature);
					isAddonProjectNature = true;
				}
			}
		}
		if (!isAddonProjectNature) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUSingleCpuProjectNature");
		}

		// Refresh local to sync all the new generated resources
		projectInputs.getProject().refreshLocal(IResource.DEPTH_INFINITE,null);
		
	}
	
}
