package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * This class is used by other plugins to perform the project update
 *
 *
 */
public class ProjectUpdateService {

	/**
	 * Updating the project
	 *
	 * @param projectInputs
	 *
	 */
	public static void doProjectUpdate(ProjectInputs projectInputs) throws CoreException, BuildException {

		// Setup project language (CDT)
		if (projectInputs.getLanguage() != null) {

			// In case language not set
			if (ProjectUtilities.getProjectLanguage(projectInputs.getProject()) == null) {
				// Set language for CDT project
				if (!projectInputs.isRootProject() && !projectInputs.isRichOSCapable() ) {  // Not for root project or RichOsCapable
					// Root and RichOS capable projects get no language here, so for them this
					// branch is taken again on each update.
					ProjectUtilities.setProjectLanguage(projectInputs.getProject(), projectInputs.getLanguage());	
				}
			} else 
			// Entered when language differs from previous setting			
			if (!projectInputs.getLanguage().equals(ProjectUtilities.getProjectLanguage(projectInputs.getProject()))) {
				// Need to convert C to C++
				if (ProjectLanguageEnum.CPP.equals(projectInputs.getLanguage())) {
					// Only C to C++ changes the project. A C request on a C++ project leaves the
					// stored language as C++, so the mismatch is seen again on every update.
					ProjectUtilities.setProjectLanguage(projectInputs.getProject(), ProjectLanguageEnum.CPP);
					BuildSetupUtilities.convertToCpp(projectInputs.getProject());
				}
				else if (ProjectLanguageEnum.C.equals(projectInputs.getLanguage())) {
					// Need to convert C++ to C
					// Nothing to be done
				}
			}
		}

		// ----------------- project Nature --------------------
		// Modify nature
		if (projectInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUAppliProjectNature")) {

			// Change project nature to enable the Multi-linker support and BootMode support
			IProject appli_p = projectInputs.getProject();
			IProjectDescription p_description = appli_p.getDescription();
			// The natures are copied into a mutable list so new ones can be added; the hasNature
			// checks keep duplicates out.
			List<String> list_natures = new ArrayList<String>(Arrays.asList(p_description.getNatureIds()));


			/*
			 * Add the Multi-linker support nature
			 */
			if (!appli_p.hasNature("com.st.stm32cube.ide.mcu.MCUMultiLinkerEnabledProjectNature"))
				list_natures.add("com.st.stm32cube.ide.mcu.MCUMultiLinkerEnabledProjectNature");


			/*
			 * Add the Boot Mode support nature
			 */
			if (!appli_p.hasNature("com.st.stm32cube.ide.mcu.MCUBootModeEnabledProjectNature"))

				list_natures.add("com.st.stm32cube.ide.mcu.MCUBootModeEnabledProjectNature");


			// The whole nature list is written back at once, keeping the existing natures because
			// the list began from the current description.
			p_description.setNatureIds(list_natures.toArray(new String[] {}));
			appli_p.setDescription(p_description, null);
		}

		// ----------------- Delete useless resources ----------------
		for (File uselessFile : projectInputs.getUselessFiles()) {
			// Removal runs before linked resources are added, so a file present in both sets ends
			// up linked.
			ProjectUtilities.removeProjectLinkedResource(projectInputs.getProject(), uselessFile, false);
		}

		// ----------------- Linked resources ----------------
		// Add linked resources changing existing ones
		boolean doForceLinkedResourcesUpdate = false;
		if (!projectInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev2ProjectNature")) {
			if (projectInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAProjectNature") ||
					projectInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev1ProjectNature")
					)
			{
				// Migrate the nature from older revision to the new RevAev2 revision
				ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev2ProjectNature", true);
				// RevAev2 is added before the older revisions are removed; once it is present, the
				// outer check skips this migration on later updates.
				ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev1ProjectNature", false);
				ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAProjectNature", false);

				// Check if we are not under the root project
				if (!projectInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUNonUnderRootProjectNature")) {
					// Force the update of existing linked resources
					doForceLinkedResourcesUpdate = true;
				}
			}
		}
		for (File linkedFile : projectInputs.getLinkedFileResources().keySet()) {
			// Forcing is true only during a migration run on a project without the non-under-root
			// nature; otherwise existing links are left as they are.
			ProjectUtilities.addProjectLinkedFileResource(projectInputs.getProject(), linkedFile, projectInputs.getLinkedFileResources().get(linkedFile), doForceLinkedResourcesUpdate);
		}


		// Refresh local to sync all the new generated resources
		projectInputs.getProject().refreshLocal(IResource.DEPTH_INFINITE,null);

	}

}
