/*
 * Builds or looks up a hierarchy of Eclipse projects: a root project, optional intermediate CPU
 * projects, and one child project per selected core mode. HierarchicalProjectTreeSetup walks the
 * core modes and derives each child's folder and name from its parent through two helpers that
 * share the same rule order. When asked to set up, it creates each child through
 * ProjectSetupService or refreshes it through ProjectUpdateService. doProjectTreeSetup runs that
 * walk for a new tree and then sets up the root project last, with its linked files.
 * getProjectTree runs the walk without setup and returns null on failure;
 * HierarchicalProjectTreeUpdateService runs it with isUpdate true.
 */
package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructureEnum;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSymmetryModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuMode;

import java.io.File;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Service to help to set up a Hierarchical project tree
 */
public class HierarchicalProjectTreeSetupService {

	/**
	 * Returns a tree holding the root, any CPU projects and one project per core mode. doSetup
	 * decides whether projects are created and configured; isUpdate first reads the current tree
	 * so that projects already in it are updated rather than set up again. If a child fails during
	 * a fresh setup, deleteAll is called on the partial tree. An error with an empty message is
	 * rethrown with a generic UI text.
	 */
	protected static HierarchicalProjectTree HierarchicalProjectTreeSetup(HierarchicalProjectTreeInputs projectInputs,
			boolean doSetup, boolean isUpdate) throws CoreException, BuildException {
		HierarchicalProjectTree projectTree = new HierarchicalProjectTree();
		HierarchicalProjectTree currentProjectTree = new HierarchicalProjectTree(); // tree update parameter: only to be
																					// used if isUpdate == true
		if (isUpdate) {
			// includeNonExisting false keeps only projects already in the workspace, so only those
			// count as current. A failed lookup returns null, which the next check turns into an
			// empty tree.
			currentProjectTree = getProjectTree(projectInputs, false);
		}
		if (currentProjectTree == null) {
			// No current tree: every project of the tree is set up
			currentProjectTree = new HierarchicalProjectTree();
		}
		IProject rootProject;

		try {
			// Setup root project
			rootProject = ProjectUtilities.getProject(projectInputs.getProjectRepository(),
					projectInputs.getProjectName(), doSetup);
			projectTree.setRootProject(rootProject);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			// Keeps the original error when it has text; otherwise wraps it with the same severity
			// and plugin so the user still sees a readable message.
			if (e.getMessage() != null && !e.getMessage().isEmpty()) {
				throw e;
			} else {
				throw new CoreException(new Status(e.getStatus().getSeverity(), e.getStatus().getPlugin(),
						UiMessages.ProjectSetupService_ProjectSetup1_Error_Text));
			}
		}
		// Every child name and folder is derived from the root, so the walk cannot go on without
		// it. getProjectTree catches this exception and returns null.
		if (!rootProject.exists()) {
			throw new CoreException(new Status(Status.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.ProjectSetupService_ProjectSetup1_Error_Text));
		}

		try {
			// Setup Specialized Projects
			for (final CpuCoreMode coreMode : projectInputs.getCoreModes()) {

				// Generate the core project (skip extra projects if no External Memory loader
				// is required)
				if (coreMode.getExtMemMode() != null && !projectInputs.isHasExtMemloader()) {
					// External memory loader projects are built only when the inputs ask for a
					// loader.
					continue;
				}

				final Core core = coreMode.getCore();
				final Cpu cpu = core.getCpu();
				// If Multicore, create extra parent project
				IProject parentProject = rootProject;
				// This first name uses the root as parent and serves only the exclusion check
				// below. It is derived again at 112 once a CPU project becomes the parent.
				String projectName = getProjectName(parentProject, cpu, coreMode,
						projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled(),
						projectInputs.getProjectStructureObject());
				// Stays false in lookup mode or for an excluded name. The project is then still
				// added to the tree as a handle but is never set up.
				Boolean createIfMissing = (doSetup && !projectInputs.isExcludedProject(projectName));
				// An intermediate CPU project is inserted when the CPU runs its cores
				// asymmetrically (AMP), or when the MCU has several CPUs with TrustZone support
				// and TrustZone is not disabled. Example: root R, CPU short name C and secure mode
				// S give CPU project R_C in R/C, then child R_C_S in R/C/S, as long as no project
				// structure object is set.
				if ((cpu.isMultiCore()
						&& CpuCoreSymmetryModeEnum.AMP.equals(CpuMode.getSymetry(cpu, projectInputs.getCoreModes())))
						|| (((cpu.getMcu().isMultiCpu()) && cpu.isTrustZoneSupported())
								&& !projectInputs.isTargetTrustZoneDisabled())) {
					// A null core mode selects the CPU branch of both helpers. Creation follows
					// doSetup, not the exclusion check.
					IProject project = ProjectUtilities.getProject(
							getProjectLocation(parentProject, cpu, null, projectInputs.isTargetTrustZoneDisabled(),
									projectInputs.isTargetMultiCpuDisabled(),
									projectInputs.getProjectStructureObject()),
							getProjectName(parentProject, cpu, null, projectInputs.isTargetTrustZoneDisabled(),
									projectInputs.isTargetMultiCpuDisabled(),
									projectInputs.getProjectStructureObject()),
							doSetup);
					projectTree.setCpuProject(project, cpu);
					parentProject = project;
					if (createIfMissing) {
						ProjectInputs _projectInputs = new ProjectInputs(project, projectInputs.getsourceNatureId(),
								projectInputs.getTarget(), false, projectInputs.isTargetTrustZoneDisabled(),
								projectInputs.isTargetMultiCpuDisabled(), null, IProjectStructureEnum
										.getSubProjectStructureFromEnum(coreMode.getProjectStructureMode()));
						_projectInputs.setUnderRootProjectModeEnable(projectInputs.isUnderRootProjectMode());
						_projectInputs.setCpuProject(true);
						// In a fresh setup the current tree is empty, so this always takes the
						// setup branch.
						if (!currentProjectTree.getProjects().contains(project)) 
						{
							ProjectSetupService.doProjectSetup(_projectInputs);
						}
						else {
							ProjectUpdateService.doProjectUpdate(_projectInputs);
						}
					}
					// Re-derived under the CPU project, so the exclusion check sees the full
					// nested name.
					projectName = getProjectName(parentProject, cpu, coreMode,
							projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled(),
							projectInputs.getProjectStructureObject());
					createIfMissing = (doSetup && !projectInputs.isExcludedProject(projectName));
				}
				// Create the project
				IProject project = ProjectUtilities.getProject(
						getProjectLocation(parentProject, cpu, coreMode, projectInputs.isTargetTrustZoneDisabled(),
								projectInputs.isTargetMultiCpuDisabled(), projectInputs.getProjectStructureObject()),
						getProjectName(parentProject, cpu, coreMode, projectInputs.isTargetTrustZoneDisabled(),
								projectInputs.isTargetMultiCpuDisabled(), projectInputs.getProjectStructureObject()),
						createIfMissing);
				// Recorded even when createIfMissing is false, so lookups list every expected
				// project.
				projectTree.setProject(project, cpu, coreMode);
				if (createIfMissing) {
					// The secure flag is true only for the Secure mode; a core mode with no secure
					// mode counts as non-secure.
					ProjectInputs _projectInputs = new ProjectInputs(projectTree.getProject(cpu, coreMode),
							projectInputs.getLanguage(), projectInputs.getsourceNatureId(), projectInputs.getTarget(),
							(coreMode.getSecureMode() != null)
									? coreMode.getSecureMode().equals(CpuCoreSecureModeEnum.Secure)
									: false,
							projectInputs.getStructure(), projectInputs.isTargetTrustZoneDisabled(),
							projectInputs.isTargetMultiCpuDisabled(), null, IProjectStructureEnum
									.getSubProjectStructureFromEnum(coreMode.getProjectStructureMode()));
					_projectInputs.setUnderRootProjectModeEnable(projectInputs.isUnderRootProjectMode());
					// Only cores in SMP symmetry mode are marked rich-OS capable.
					_projectInputs.setRichOSCapable(CpuCoreSymmetryModeEnum.SMP.equals(coreMode.getSymmetryMode()));
					IProject _project = projectTree.getProject(cpu, coreMode);
					// Both branches pass the project's linked files. Only an update also passes
					// the useless files, so stale links can be deleted.
					if (true == isUpdate) {
						// For project update deletion of useless linked files: the already present
						// linked files need to be specified.
						Map<File, String> linkedFiles = projectInputs.getLinkedFileResources(_project);
						for (final File srcFile : linkedFiles.keySet()) {
							_projectInputs.addLinkedFile(srcFile, linkedFiles.get(srcFile));
						}
						// for project update deletion of useless linked files: the useless files should
						// be added to the useless files list
						for (final File uselessFile : projectInputs.getUselessFileResources()) {
							_projectInputs.addUselessFile(uselessFile);
						}
					} else {
						Map<File, String> linkedFiles = projectInputs.getLinkedFileResources(_project);
						for (final File srcFile : linkedFiles.keySet()) {
							_projectInputs.addLinkedFile(srcFile, linkedFiles.get(srcFile));
						}
					}
					if (!currentProjectTree.getProjects().contains(project)) {
						ProjectSetupService.doProjectSetup(_projectInputs);
					} else {
						ProjectUpdateService.doProjectUpdate(_projectInputs);
					}
				}

			}
			return projectTree;
		} catch (CoreException e) {
			// Rollback only applies to a fresh setup; during an update the existing projects
			// predate this call and are kept.
			if (doSetup) {
				if (false == isUpdate) {
					projectTree.deleteAll();
				}
			}
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			if (e.getMessage() != null && !e.getMessage().isEmpty()) {
				throw e;
			} else {
				throw new CoreException(new Status(e.getStatus().getSeverity(), e.getStatus().getPlugin(),
						UiMessages.ProjectSetupService_ProjectSetup2_Error_Text));
			}
		}
	}

	/**
	 * The first matching rule appends exactly one folder to the parent's location, in this order:
	 * CPU (null core mode), external memory mode, project structure mode, secure mode, AMP core
	 * id, multi-CPU short name. If no rule matches, the parent folder itself is returned.
	 * getProjectName must keep the same order so each name stays in step with its folder.
	 */
	private static String getProjectLocation(IProject parent, Cpu cpu, CpuCoreMode coreMode,
			boolean isTrustZoneDisabled, boolean isMultiCpuDisabled, IProjectStructure projectStructureObject) {
		String loc = parent.getLocation().toOSString();
		if (coreMode == null) {
			loc += File.separator + cpu.getShortName();
		} else if (coreMode.getExtMemMode() != null) {
			loc += File.separator + coreMode.getExtMemMode().toString();
		} else if (projectStructureObject != null) {
			loc += File.separator + coreMode.getProjectStructureMode().toString();
			// Add a subdirectory to manage TrustZone secure/non-secure project
		} else if ((cpu.isTrustZoneSupported()) && (!isTrustZoneDisabled) && (!coreMode.isSingle())) {
			loc += File.separator + coreMode.getSecureMode().toString();
			// Add a subdirectory to manage AMP secondary projects
		} else if (cpu.isMultiCore() && CpuCoreSymmetryModeEnum.AMP.equals(coreMode.getSymmetryMode())) {
			loc += File.separator + "Core" + coreMode.getCore().getId();
			// Add a subdirectory to manage MultiCPU secondary projects
		} else if (cpu.getMcu().isMultiCpu() && !isMultiCpuDisabled) {
			loc += File.separator + cpu.getShortName();
		}
		return loc;
	}

	/**
	 * Mirrors getProjectLocation, joining with "_" instead of a path separator. Example: parent R
	 * and an AMP core whose getId is 2 give "R_Core2", located in R/Core2.
	 */
	private static String getProjectName(IProject parent, Cpu cpu, CpuCoreMode coreMode, boolean isTrustZoneDisabled,
			boolean isMultiCpuDisabled, IProjectStructure projectStructureObject) {
		String name = parent.getName();
		if (coreMode == null) {
			name += "_" + cpu.getShortName();
		} else if (coreMode.getExtMemMode() != null) {
			name += "_" + coreMode.getExtMemMode().toString();
		} else if (projectStructureObject != null) {
			name += "_" + coreMode.getProjectStructureMode().toString();
		} else if ((cpu.isTrustZoneSupported()) && (!isTrustZoneDisabled) && (!coreMode.isSingle())) {
			name += "_" + coreMode.getSecureMode().toString();
		} else if (cpu.isMultiCore() && CpuCoreSymmetryModeEnum.AMP.equals(coreMode.getSymmetryMode())) {
			name += "_" + "Core" + coreMode.getCore().getId();
		} else if (cpu.getMcu().isMultiCpu() && !isMultiCpuDisabled) {
			name += "_" + cpu.getShortName();
		}
		return name;
	}

	/**
	 * Create a project tree (root project and any subprojects) and set automatically the project inputs depending on the configuration
	 *
	 * @param projectInputs
	 * @return HierarchicalProjectTree tree
	 * @throws CoreException
	 */
	public static HierarchicalProjectTree doProjectTreeSetup(HierarchicalProjectTreeInputs projectInputs)
			throws CoreException {
		HierarchicalProjectTree projectTree = new HierarchicalProjectTree();
		// Setup Project Tree
		try {
			// get(true) keeps projects even if they are not in the workspace. The walk never
			// configures the root; that happens below, after the children.
			projectTree = HierarchicalProjectTreeSetup(projectInputs, true, false).get(true);
		} catch (BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw new CoreException(new Status(Status.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
		}

		try {
			// Setup Root Project Manually
			ProjectInputs _projectInputs = new ProjectInputs(projectTree.getRootProject(),
					projectInputs.getsourceNatureId(), projectInputs.getTarget(), false,
					projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled(),
					projectInputs.getProjectStructureObject(), null);
			_projectInputs.setUnderRootProjectModeEnable(projectInputs.isUnderRootProjectMode());
			// Flags the root role. The sub-project structure argument is null here, unlike for
			// children.
			_projectInputs.setRootProject(true);
			// Add local linked files
			Map<File, String> linkedFiles = projectInputs.getLinkedFileResources(projectTree.getRootProject());
			for (final File srcFile : linkedFiles.keySet()) {
				_projectInputs.addLinkedFile(srcFile, linkedFiles.get(srcFile));
			}
			// Add files common from the package
			// Exclude files located under the root project
			Map<File, String> commonLinkedFiles = projectInputs.getCommonLinkedFileResources();
			for (final File srcFile : commonLinkedFiles.keySet()) {
				// Skips common files that already sit inside the root project's folder, since the
				// root already contains them on disk.
				if (!srcFile.getAbsoluteFile().toPath().startsWith(projectTree.getRootProject().getLocation().toFile().toPath())){
					_projectInputs.addLinkedFile(srcFile, commonLinkedFiles.get(srcFile));
				}
			}			
			ProjectSetupService.doProjectSetup(_projectInputs);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			if (e.getMessage() != null && !e.getMessage().isEmpty()) {
				throw e;
			} else {
				throw new CoreException(new Status(e.getStatus().getSeverity(), e.getStatus().getPlugin(),
						UiMessages.ProjectSetupService_ProjectSetup3_Error_Text));
			}
		}
		// Cube package projects get the workspace encoding
		if (projectInputs.getsourceNatureId() == ProjectInputs.ProjectSourceNatureEnum.CUBE) {
			setEncoding(projectTree);
		}
		return projectTree;
	}

	/**
	 * Sets each project's charset to the workspace default encoding. A failure is logged per
	 * project and does not stop the rest. The cast to the internal Workspace class is what gives
	 * access to the charset manager.
	 */
	private static void setEncoding(final HierarchicalProjectTree projectTree) {
		String encoding = ResourcesPlugin.getEncoding();
		for (IProject _project : projectTree.getProjects()) {
			try {
				((Workspace) ResourcesPlugin.getWorkspace()).getCharsetManager().setCharsetFor(_project.getFullPath(),
						encoding);
			} catch (CoreException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			}
		}
	}

	/**
	 * Retrieves a existing project tree depending on the configuration
	 *
	 * @param projectInputs
	 * @param includeNonExisting : indicates if projects should be included even if not existing in Eclipse workspace
	 * @return HierarchicalProjectTree tree
	 */
	public static HierarchicalProjectTree getProjectTree(final HierarchicalProjectTreeInputs projectInputs,
			boolean includeNonExisting) {
		try {
			// A read-only walk: nothing is created or configured. Any failure, including a missing
			// root, yields null, which callers must handle.
			return HierarchicalProjectTreeSetup(projectInputs, false, false).get(includeNonExisting);
		} catch (CoreException e) {
			return null;
		} catch (BuildException e) {
			return null;
		}
	}

}
