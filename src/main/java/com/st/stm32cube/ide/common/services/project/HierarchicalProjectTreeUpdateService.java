package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/*
*  Service to update a hierarchical project tree
*/
public class HierarchicalProjectTreeUpdateService {
	/**
	 * Update a project tree (root project and any subprojects) and set
	 * automatically the project inputs depending on the configuration
	 *
	 * @param projectInputs
	 * @return HierarchicalProjectTree tree
	 * @throws CoreException
	 */
	public static HierarchicalProjectTree doProjectUpdate(HierarchicalProjectTreeInputs projectInputs)
			throws CoreException {

		// isUpdate true makes existing projects get updated instead of set up, and on failure they
		// are not deleted.
		HierarchicalProjectTree updatedProjectTree = new HierarchicalProjectTree();
		// Generate updated project tree by setting the isUpdate boolean to true
		try {
			updatedProjectTree = HierarchicalProjectTreeSetupService.HierarchicalProjectTreeSetup(projectInputs, true, true)
					.get(true);
		} catch (BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw new CoreException(new Status(Status.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
		}

		try {
			// Root project inputs
			ProjectInputs _projectInputs = new ProjectInputs(updatedProjectTree.getRootProject(),
					projectInputs.getsourceNatureId(), projectInputs.getTarget(), false,
					projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled(),
					projectInputs.getProjectStructureObject(), null);
		


			// Adding linked files
			// Mono project structure: the root project holds the linked files of all projects of the tree
			if (updatedProjectTree.isMonoProjectStructure()) {
				// In a mono project structure, the root inputs collect the linked files of every
				// project in the tree.
				for (IProject p : updatedProjectTree.getProjects()) {
					for (File linkFile : projectInputs.getLinkedFileResources(p).keySet()) {
						_projectInputs.addLinkedFile(linkFile, projectInputs.getLinkedFileResources(p).get(linkFile));
					}
				}
			}
			
			Map<File, String> commonLinkedFiles = projectInputs.getCommonLinkedFileResources();
			for (final File srcFile : commonLinkedFiles.keySet()) {
				if (!srcFile.getAbsoluteFile().toPath().startsWith(updatedProjectTree.getRootProject().getLocation().toFile().toPath())){
					_projectInputs.addLinkedFile(srcFile, commonLinkedFiles.get(srcFile));
				}
			}			
						
			// Old linked files to be targeted for deletion
			for (final File uselessFile : projectInputs.getUselessFileResources()) {
				_projectInputs.addUselessFile(uselessFile);
			}
			
			// Secure/Non-Secure coherency check
			for (IProject p : updatedProjectTree.getProjects()) {
				// Only existing projects with the secure application nature are adjusted. They
				// gain the non-secure-enabled nature if any existing project in the tree has the
				// non-secure application nature, and lose it otherwise.
				if (p.exists() && p.hasNature("com.st.stm32cube.ide.mcu.MCUAppSProjectNature")) {
					IProjectDescription p_description = p.getDescription();
					List<String> list_natures = new ArrayList<>(Arrays.asList(p_description.getNatureIds()));
					boolean appns_excluded = true;
					for (IProject pex : updatedProjectTree.getProjects()) {
						if (pex.exists() && pex.hasNature("com.st.stm32cube.ide.mcu.MCUAppNSProjectNature")) 
						{
							appns_excluded=false;
						}
					}
					if (appns_excluded) // If appns is not included in the tree, need to disable the NonSecure Project Nature
					{
						if (p.hasNature("com.st.stm32cube.ide.mcu.MCUNonSecureEnabledProjectNature"))
						{
							list_natures.remove("com.st.stm32cube.ide.mcu.MCUNonSecureEnabledProjectNature");
						}
					}
					else // else, need to ensure that the NonSecure Project Nature is enabled in AppS
					{
						if (!p.hasNature("com.st.stm32cube.ide.mcu.MCUNonSecureEnabledProjectNature"))
						{
							list_natures.add("com.st.stm32cube.ide.mcu.MCUNonSecureEnabledProjectNature");
						}						
					}
					// The description is written back even when the nature list is unchanged.
					p_description.setNatureIds(list_natures.toArray(new String[0]));
					p.setDescription(p_description, null);
				}

			}
					
			// The root project is updated only after the natures of its subprojects are adjusted.
			ProjectUpdateService.doProjectUpdate(_projectInputs);
			return updatedProjectTree;
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			// Every failure is rethrown with ERROR severity and the original message, which may be
			// null or empty.
			throw new CoreException(
					new Status(Status.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
		} catch (BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw new CoreException(
					new Status(Status.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
		}
	}

}
