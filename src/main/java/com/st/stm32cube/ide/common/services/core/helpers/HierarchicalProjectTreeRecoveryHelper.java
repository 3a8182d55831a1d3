package com.st.stm32cube.ide.common.services.core.helpers;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureCreationFactory;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.project.ProjectStructureEnum;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.projectnatures.core.MCURootProjectNature;
import com.st.stm32cube.ide.mcu.targetadapter.core.DefaultCpuCoreModesGeneratorFactory;
import com.st.stm32cube.ide.mcu.targetadapter.core.TargetAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * 
 * This is a support class able to analyse and retrieve the hierarchical project tree from an
 * existing project.
 *
 */
public class HierarchicalProjectTreeRecoveryHelper {

	
  /**
   * Get the eclipse IProject given the location of the .project file
   * 
   * @param projectLocation
   *          where located the main .project file for the hierarchical project
   * @return the IProject background project or null if not found/recognize
   */
  private static IProject getProject(String projectLocation) {
    // Get the file ".project"
    File projectFile = ProjectUtilities.getDotProjectFile(new File(projectLocation));
    if (projectFile == null) {
      return null;
    }

    // Create the project object
    // First step, get the IProjectDescription ...
    IProject project = null;
    try {
      IProjectDescription description = ResourcesPlugin.getWorkspace()
          .loadProjectDescription(new Path(projectFile.getAbsolutePath()));
      // ... and create the project object
      project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
      if (project != null) {
        // Only a project unknown to the workspace is created. One already registered under that
        // name is reused without checking it against this description.
        if (!project.exists()) {
          project.create(description, null);
        }
      }
      // The project must be open before its natures or files can be queried. If it still does not
      // exist, the result is null.
      if (project != null) {
        if (project.exists()) {
          project.open(null);
        } else {
          return null;
        }
      } else {
        return null;
      }
    } catch (CoreException e) {
      // Failures while loading, creating or opening are logged and returned as null instead of
      // being thrown.
      MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
      return null;
    }

    // Double check to see if it is the correct .project
    String projectRelativePath = ProjectUtilities.getProjectName(projectFile);
    if (projectRelativePath == null) {
      return null;
    }

    return project;
  }

	/**
	 * Get the eclipse IProject root of the hierarchical structure given the location of the .project
	 * file
	 *
	 * @param projectLocation where located the main .project file for the hierarchical project
	 * @return the IProject background project or null if not found/recognize
	 */
	public static IProject getProjectTreeRoot(String projectLocation) {
		// Get the project from the ".project" file
		IProject project = getProject(projectLocation);
		IProject root = null;
		// Check if this project has already the expected nature
		try {
			if (ProjectUtilities.hasProjectNature(project, MCURootProjectNature.NATURE_ID)) {
				root = project;
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
		}
		
		// When the project is not itself the root, the root is looked up from it. A null result
		// means it belongs to no hierarchical tree.
		if (root == null) {
			// Not yet: we must find the root project and check it 
			root = ProjectUtilities.getRootProjectFromChild(project, MCURootProjectNature.NATURE_ID); 
		}
		
		return root;
	}

	/**
	 * Retrieve the hierarchical project tree from an existing project
	 * 
	 * @param projectLocation
	 *          the project location
	 * @return the hierarchical project tree from the existing project
	 */
	public static HierarchicalProjectTree getProjectTree(String projectLocation) {
		// Get the project associated to the .project file located in projectLocation directory
		IProject project = getProject(projectLocation);
		if (project == null) {
			return null;
		}

		// Get the root .project
    IProject root = getProjectTreeRoot(projectLocation);
    if (root == null) {
      return null;
    }

		// Get all children
		Set<File> dotProjectList = new HashSet<>();
		// Children are found by scanning the root directory for .project files with the MCU
		// nature. A root with none is not treated as hierarchical.
		dotProjectList.addAll(getRootProjectChildren(root));
		if (dotProjectList.isEmpty()) {
			// there are no children, so this is not an hierarchical project
			return null;
		}

	  // Creates all the projects
    Set<IProject> projectList = new HashSet<>();
    // The root goes in first, so a child .project that resolves to the root's name is not created
    // or opened again.
    projectList.add(root);

    // for all .projects in the list...
		for (File dotProjectFile : dotProjectList) {
			try {
				// ... get the project description...
				IProjectDescription description = ResourcesPlugin.getWorkspace()
						.loadProjectDescription(new Path(dotProjectFile.getAbsolutePath()));
				// ... and create the eclipse.IProject
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
				if (!projectList.contains(project)) {
					if (project != null) {
						if (!project.exists()) {
							project.create(description, null);
						}
						if (project.exists()) {
							project.open(null);
							projectList.add(project);
						} else {// Failed to create this project. Return null
							// A child that cannot be created makes the whole recovery fail. A
							// CoreException for a child is only logged, and that child is skipped.
							return null;
						}
					} else {// Failed to create this project. Return null
						return null;
					}
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			}
		}

		// Get the TargetObject or each project
		ITargetObject targetObject = getRootProjectDeviceTarget(projectList);
		if (targetObject == null) {
			// Failed to discover the target
			return null;
		}

		// Get the ProjectLanguage for each project
    ProjectLanguageEnum language = getRootProjectDeviceLanguage(projectList);
		if (language == null) {
			// Failed to identify the language
			return null;
		}

		// Get the ProjectStructureEnum for each project
    // (read from the projects of the tree: the root project has no structure nor security nature)
    ProjectStructureEnum structure = ProjectStructureEnum.Basic;
    // One project with the advanced nature makes the whole tree Advanced. A CoreException stops
    // the scan and keeps the value reached so far.
    try {
      for (IProject _project : projectList) {
        if (ProjectUtilities.hasProjectNature(_project,
            "com.st.stm32cube.ide.mcu.MCUAdvancedStructureProjectNature")) {
          structure = ProjectStructureEnum.Advanced;
        }
      }
    } catch (CoreException e) {
      MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
    }

    // TrustZone is disabled unless a project uses it
    boolean trustZoneDisabled = true;
    // One project using TrustZone is enough to enable it for the whole tree.
    for (IProject _project : projectList) {
      if (TargetAdapter.isTrustZoneUsed(_project)) {
        trustZoneDisabled = false;
      }
    }
    // Get if multicore is disabled
    boolean disableMultiCpu = false;
    // Multicore counts as disabled as soon as any single project carries the nature. A
    // CoreException stops the scan early.
    try {
      for (IProject _project : projectList) {
        if (ProjectUtilities.hasProjectNature(_project,
            "com.st.stm32cube.ide.mcu.MCUEndUserDisabledMultiCpuProjectNature")) {
          disableMultiCpu = true;
        }
      }
    } catch (CoreException e) {
      MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
    }

    // The structure comes from the root only. The same instance feeds both the default CPU list
    // and the inputs, so the two agree.
    IProjectStructure structureObj = ProjectStructureCreationFactory.createProjectStructureFromIProject(root);

    // Prepare the inputs for the CubeIDE backend to create an hierarchical project tree,
    // using the default Cpu list
		HierarchicalProjectTreeInputs hierarchicalTreeInputs = new HierarchicalProjectTreeInputs(
				root.getLocation().toOSString(), root.getName(), targetObject, language, null,
        DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(targetObject)
            .getDefaults(Boolean.valueOf(trustZoneDisabled), Boolean.valueOf(disableMultiCpu), structureObj),
        structure, trustZoneDisabled, disableMultiCpu, structureObj);

		// Call the backend for creating a hierarchical tree
		HierarchicalProjectTree hierarchicalTree = HierarchicalProjectTreeSetupService.getProjectTree(
				hierarchicalTreeInputs, false);

		return hierarchicalTree;
	}

	/**
	 * Get the ProjectLanguage of the devices
	 * 
	 * @param projectList
	 *          the collection of device projects
	 * @return the first ProjectLanguage found among the devices, or null if none
	 */
	private static ProjectLanguageEnum getRootProjectDeviceLanguage(Set<IProject> projectList) {
		Set<ProjectLanguageEnum> languageSet = new HashSet<>();
    // for all the projects...
		for (IProject project : projectList) {
			// ... return the first ProjectLanguageEnum found
			ProjectLanguageEnum language = ProjectUtilities.getProjectLanguage(project);
			// The first non-null language wins. The set has no fixed iteration order, so projects
			// with different languages may yield any one of them.
			if (language != null) {
				return language;
			}
		}

		if (languageSet.size() == 1) {
			return languageSet.iterator().next();
		}

		return null;
	}

	/**
	 * Get the TargetObject of the devices
	 * 
	 * @param projectList
	 *          the collection of device projects
	 * @return the TargetObject of the devices
	 */
	private static ITargetObject getRootProjectDeviceTarget(Set<IProject> projectList) {
		// Targets are gathered in a set, so projects with the same target count once. The tree is
		// accepted only when exactly one distinct target remains, and projects whose target cannot
		// be read are left out.
		Set<ITargetObject> targetSet = new HashSet<>();
		// for all the projects...
		for (IProject project : projectList) {
			// ... get the Target...
			ITargetObject target = null;
			TargetHelper targetHelper = null;
			try {
				targetHelper = new TargetHelper(project);
				target = targetHelper.getMcu();
			} catch (CoreException | BuildException e) {
			}
			if (target != null) {
				targetSet.add(target);
			}
		}

		// In hierarchical project all the devices target should be the same
		if (targetSet.size() == 1) {
			return targetSet.iterator().next();
		}

		return null;
	}

  /**
   * Get the collection of children projects, inside this root one
   * 
   * @param root
   *          the root project we want to start from
   * @return the collection of children projects having the MCU project nature
   */
  private static Collection<File> getRootProjectChildren(IProject root) {
    Collection<File> dotProjectList = new HashSet<>();
    if (root != null) {
      if (root.exists()) {
        // Get the directory where the root project is located
        File directory = root.getLocation().toFile();
        try {
          // for all .projects located inside it...
          for (File file : FileUtils.getFiles(directory, ".project")) {
            // ... keep those having the MCU project nature
            try {
              // The nature is read from the .project file itself, before any IProject exists for
              // it.
              if (ProjectUtilities.hasProjectNature(file, "com.st.stm32cube.ide.mcu.MCUProjectNature")) {
                dotProjectList.add(file);
              }
            } catch (CoreException e) {
              MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
            }
          }
        } catch (IOException e) {
          MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
        }
      }
    }
    // The result is empty when the root is null, does not exist, or the directory scan fails. A
    // file whose nature cannot be read is logged and skipped.
    return dotProjectList;
  }
}
