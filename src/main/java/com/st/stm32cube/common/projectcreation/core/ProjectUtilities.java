package com.st.stm32cube.common.projectcreation.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Helpers to create and set up the workspace projects: project lookup and creation, .project files, natures, C/C++
 * language, CDT conversion, indexer setting and linked resources.
 */
public class ProjectUtilities {

	/** Plug-in identifier used in the status of the errors */
	private static final String PLUGIN_ID = "com.st.stm32cube.common.projectcreation"; //$NON-NLS-1$

	/** Name of the Eclipse project description file */
	private static final String DOT_PROJECT_FILE_NAME = ".project"; //$NON-NLS-1$

	/** CDT nature of the C projects (C++ projects have it too) */
	private static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature"; //$NON-NLS-1$

	/** CDT nature of the C++ projects */
	private static final String CPP_NATURE_ID = "org.eclipse.cdt.core.ccnature"; //$NON-NLS-1$

	/** CDT nature of the managed build projects */
	private static final String MANAGED_BUILD_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature"; //$NON-NLS-1$

	/** CDT nature of the projects with scanner discovery */
	private static final String SCANNER_CONFIG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.ScannerConfigNature"; //$NON-NLS-1$

	/** CDT preference node and keys of the indexer setting */
	private static final String CDT_CORE_PREFERENCES_NODE = "org.eclipse.cdt.core"; //$NON-NLS-1$
	private static final String INDEXER_PREFERENCES_NODE = "indexer"; //$NON-NLS-1$
	private static final String INDEXER_ID_KEY = "indexerId"; //$NON-NLS-1$
	private static final String INDEXER_SCOPE_KEY = "preferenceScope"; //$NON-NLS-1$
	private static final String NULL_INDEXER_ID = "org.eclipse.cdt.core.nullIndexer"; //$NON-NLS-1$
	private static final String FAST_INDEXER_ID = "org.eclipse.cdt.core.fastIndexer"; //$NON-NLS-1$

	/** CDT indexer preference scope of the project specific settings */
	private static final int INDEXER_PROJECT_SCOPE = 1;

	private ProjectUtilities() {
		// Static helpers only
	}

	/**
	 * Gets the project of the workspace with the given name, creating it in the given location when it does not exist
	 *
	 * @param projectLocation the folder of the project
	 * @param projectName the project name
	 * @return the open project
	 * @throws CoreException the project cannot be created or opened
	 */
	public static IProject getProject(String projectLocation, String projectName) throws CoreException {
		return getProject(projectLocation, projectName, true);
	}

	/**
	 * Gets the project of the workspace with the given name, and creates it in the given location when it does not
	 * exist and it is requested. An existing project is opened.
	 *
	 * @param projectLocation the folder of the project
	 * @param projectName the project name
	 * @param createIfMissing true to create the project when it does not exist
	 * @return the project (a handle of a non-existing project when it does not exist and it is not created)
	 * @throws CoreException the project cannot be created or opened
	 */
	public static IProject getProject(String projectLocation, String projectName, boolean createIfMissing)
			throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(projectName);
		// The workspace keeps closed a project whose folder was deleted: it is created again only when requested
		if (project.exists() && !project.isOpen()
				&& !project.getLocation().append(IProjectDescription.DESCRIPTION_FILE_NAME).toFile().exists()) {
			if (!createIfMissing) {
				return project;
			}
			project.delete(false, true, null);
		}
		if (!project.exists() && createIfMissing) {
			IProjectDescription description = workspace.newProjectDescription(projectName);
			IPath location = new Path(projectLocation);
			// The default location (<workspace>/<name>) is given as none
			if (!location.equals(workspace.getRoot().getLocation().append(projectName))) {
				description.setLocation(location);
			}
			project.create(description, null);
		}
		if (project.exists() && !project.isOpen()) {
			project.open(null);
		}
		return project;
	}

	/**
	 * Deletes a project from the workspace
	 *
	 * @param project the project
	 * @param deleteContent true to delete its files too
	 * @return true when the project is deleted (or did not exist)
	 */
	public static boolean deleteProject(IProject project, boolean deleteContent) {
		if (!project.exists()) {
			return true;
		}
		try {
			project.delete(deleteContent, true, null);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(PLUGIN_ID, e);
			return false;
		}
		return true;
	}

	/**
	 * Gets the Eclipse project description file of a folder
	 *
	 * @param directory the folder
	 * @return the .project file of the folder; null when it has none
	 */
	public static File getDotProjectFile(File directory) {
		File dotProjectFile = new File(directory, DOT_PROJECT_FILE_NAME);
		if (dotProjectFile.isFile()) {
			return dotProjectFile;
		}
		return null;
	}

	/**
	 * Reads the project name from a project description file
	 *
	 * @param dotProjectFile the .project file
	 * @return the project name; null when the file is not a project description
	 */
	public static String getProjectName(File dotProjectFile) {
		try {
			String name = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(dotProjectFile.getAbsolutePath()))
					.getName();
			return (name == null || name.isEmpty()) ? null : name;
		} catch (CoreException e) {
			MCULoggerPlugin.logException(PLUGIN_ID, e);
		}
		return null;
	}

	/**
	 * Indicates if a project has a nature
	 *
	 * @param project the project
	 * @param natureId the nature identifier
	 * @return true when the project is open and has the nature
	 * @throws CoreException the project description cannot be read
	 */
	public static boolean hasProjectNature(IProject project, String natureId) throws CoreException {
		if (project == null || !project.isOpen()) {
			return false;
		}
		return project.hasNature(natureId);
	}

	/**
	 * Indicates if a project has one of the identifiers of a nature
	 *
	 * @param project the project
	 * @param natureIds the identifiers of the nature
	 * @return true when the project is open and has one of the identifiers
	 * @throws CoreException the project description cannot be read
	 */
	public static boolean hasProjectNature(IProject project, List<String> natureIds) throws CoreException {
		for (String natureId : natureIds) {
			if (hasProjectNature(project, natureId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indicates if the project described by a .project file has a nature
	 *
	 * @param dotProjectFile the .project file
	 * @param natureId the nature identifier
	 * @return true when the description has the nature
	 * @throws CoreException the file is not a readable project description
	 */
	public static boolean hasProjectNature(File dotProjectFile, String natureId) throws CoreException {
		IProjectDescription description = ResourcesPlugin.getWorkspace()
				.loadProjectDescription(new Path(dotProjectFile.getAbsolutePath()));
		return description.hasNature(natureId);
	}

	/**
	 * Gets the root project of a project: the nearest project found in the parent folders of the project that has the
	 * root nature. A root project not yet in the workspace is imported and opened.
	 *
	 * @param project the child project
	 * @param rootNatureIds the identifiers of the root nature
	 * @return the root project; null when none is found
	 */
	public static IProject getRootProjectFromChild(IProject project, List<String> rootNatureIds) {
		if (project == null || project.getLocation() == null) {
			return null;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		for (File directory = project.getLocation().toFile().getParentFile(); directory != null; directory = directory
				.getParentFile()) {
			File dotProjectFile = getDotProjectFile(directory);
			if (dotProjectFile == null) {
				continue;
			}
			try {
				IProjectDescription description = workspace
						.loadProjectDescription(new Path(dotProjectFile.getAbsolutePath()));
				boolean isRoot = false;
				for (String rootNatureId : rootNatureIds) {
					isRoot |= description.hasNature(rootNatureId);
				}
				if (!isRoot) {
					continue;
				}
				IProject rootProject = workspace.getRoot().getProject(description.getName());
				if (!rootProject.exists()) {
					rootProject.create(description, null);
				}
				if (!rootProject.isOpen()) {
					rootProject.open(null);
				}
				return rootProject;
			} catch (CoreException e) {
				MCULoggerPlugin.logException(PLUGIN_ID, e);
			}
		}
		return null;
	}

	/**
	 * Adds a nature to a project
	 *
	 * @param project the project
	 * @param natureId the nature identifier
	 * @throws CoreException the project description cannot be changed
	 */
	public static void setProjectNature(IProject project, String natureId) throws CoreException {
		setProjectNature(project, natureId, true);
	}

	/**
	 * Adds or removes a nature of a project
	 *
	 * @param project the project
	 * @param natureId the nature identifier
	 * @param add true to add the nature, false to remove it
	 * @throws CoreException the project description cannot be changed
	 */
	public static void setProjectNature(IProject project, String natureId, boolean add) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<String> natureIdList = new ArrayList<>(Arrays.asList(description.getNatureIds()));
		if (add == natureIdList.contains(natureId)) {
			return;
		}
		if (add) {
			natureIdList.add(natureId);
		} else {
			natureIdList.remove(natureId);
		}
		description.setNatureIds(natureIdList.toArray(new String[0]));
		project.setDescription(description, null);
	}

	/**
	 * Gets the language of a C/C++ project
	 *
	 * @param project the project
	 * @return the language; null when the project is not a C/C++ project
	 */
	public static ProjectLanguageEnum getProjectLanguage(IProject project) {
		try {
			if (hasProjectNature(project, CPP_NATURE_ID)) {
				return ProjectLanguageEnum.CPP;
			}
			if (hasProjectNature(project, C_NATURE_ID)) {
				return ProjectLanguageEnum.C;
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(PLUGIN_ID, e);
		}
		return null;
	}

	/**
	 * Sets the language of a C/C++ project: a C project has the C nature, a C++ project the C and the C++ natures
	 *
	 * @param project the project
	 * @param language the language
	 * @throws CoreException the project description cannot be changed
	 */
	public static void setProjectLanguage(IProject project, ProjectLanguageEnum language) throws CoreException {
		setProjectNature(project, C_NATURE_ID, true);
		setProjectNature(project, CPP_NATURE_ID, ProjectLanguageEnum.CPP.equals(language));
	}

	/**
	 * Converts a project to a CDT managed build project: adds the CDT natures and gives the project a CDT project
	 * description when it has none
	 *
	 * @param project the project
	 * @param monitor progress monitor
	 * @throws CoreException the project cannot be converted
	 */
	public static void convertToCDTProject(IProject project, IProgressMonitor monitor) throws CoreException {
		setProjectNature(project, C_NATURE_ID);
		setProjectNature(project, MANAGED_BUILD_NATURE_ID);
		setProjectNature(project, SCANNER_CONFIG_NATURE_ID);
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		if (manager.getProjectDescription(project, true) == null) {
			manager.setProjectDescription(project, manager.createProjectDescription(project, false), true, monitor);
		}
	}

	/**
	 * Disables the C/C++ indexer of a project (project specific setting)
	 *
	 * @param project the project
	 */
	public static void disableIndexer(IProject project) {
		setIndexer(project, NULL_INDEXER_ID, INDEXER_PROJECT_SCOPE);
	}

	/**
	 * Enables the C/C++ indexer of a project
	 *
	 * @param project the project
	 * @param scope the CDT preference scope of the indexer setting (0: workspace settings, 1: project specific settings)
	 */
	public static void enableIndexer(IProject project, int scope) {
		setIndexer(project, FAST_INDEXER_ID, scope);
	}

	private static void setIndexer(IProject project, String indexerId, int scope) {
		IEclipsePreferences preferences = new ProjectScope(project).getNode(CDT_CORE_PREFERENCES_NODE);
		preferences.node(INDEXER_PREFERENCES_NODE).put(INDEXER_ID_KEY, indexerId);
		preferences.node(INDEXER_PREFERENCES_NODE).putInt(INDEXER_SCOPE_KEY, scope);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			MCULoggerPlugin.logException(PLUGIN_ID, e);
		}
	}

	/**
	 * Adds to a project a resource linked to a file or a folder, unless the resource exists already
	 *
	 * @param project the project
	 * @param srcFile the linked file or folder
	 * @param destPath the project relative path of the resource
	 * @throws CoreException the resource cannot be created
	 */
	public static void addProjectLinkedFileResource(IProject project, File srcFile, String destPath)
			throws CoreException {
		addProjectLinkedFileResource(project, srcFile, destPath, false);
	}

	/**
	 * Adds to a project a resource linked to a file or a folder. The missing parent folders of the resource are taken
	 * from the disk or else created as virtual folders. A path ending with a separator is a group of files: it gives a
	 * folder in the same way. A source that is the resource's own file or folder in the project is only refreshed.
	 *
	 * @param project the project
	 * @param srcFile the linked file or folder
	 * @param destPath the project relative path of the resource
	 * @param forceUpdate true to replace an existing resource, false to keep it
	 * @throws CoreException the resource cannot be created
	 */
	public static void addProjectLinkedFileResource(IProject project, File srcFile, String destPath,
			boolean forceUpdate) throws CoreException {
		IPath path = new Path(destPath).makeRelative().removeTrailingSeparator();
		IPath srcLocation = new Path(srcFile.getAbsolutePath());
		if (srcFile.exists() && project.getLocation().append(path).equals(srcLocation)) {
			// The source is the resource's own file or folder
			refreshParentFolders(project, path);
			(srcFile.isDirectory() ? project.getFolder(path) : project.getFile(path)).refreshLocal(IResource.DEPTH_ZERO,
					null);
			return;
		}
		createParentFolders(project, path.removeLastSegments(1));
		int updateFlags = forceUpdate ? IResource.REPLACE | IResource.ALLOW_MISSING_LOCAL : IResource.ALLOW_MISSING_LOCAL;
		if (destPath.endsWith("/") || destPath.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
			// A group of files
			createFolder(project.getFolder(path));
		} else if (srcFile.isDirectory()) {
			IFolder folder = project.getFolder(path);
			if (!folder.exists() || forceUpdate) {
				folder.createLink(srcLocation, updateFlags, null);
			}
		} else {
			IFile file = project.getFile(path);
			if (!file.exists() || forceUpdate) {
				file.createLink(srcLocation, updateFlags, null);
			}
		}
	}

	/**
	 * Removes from a project the linked resources of a file or folder
	 *
	 * @param project the project
	 * @param linkedFile the linked file or folder
	 * @param force true to remove the resources even when they are not in sync with the disk
	 * @throws CoreException a resource cannot be removed
	 */
	public static void removeProjectLinkedResource(IProject project, File linkedFile, boolean force)
			throws CoreException {
		final IPath location = new Path(linkedFile.getAbsolutePath());
		final List<IResource> linkedResourceList = new ArrayList<>();
		project.accept(resource -> {
			if (resource.isLinked()) {
				if (location.equals(resource.getLocation())) {
					linkedResourceList.add(resource);
				}
				return false;
			}
			return true;
		});
		for (IResource linkedResource : linkedResourceList) {
			linkedResource.delete(force, null);
		}
	}

	/**
	 * Creates the missing folders of a project relative path
	 */
	private static void createParentFolders(IProject project, IPath folderPath) throws CoreException {
		for (int i = 1; i <= folderPath.segmentCount(); i++) {
			createFolder(project.getFolder(folderPath.uptoSegment(i)));
		}
	}

	/**
	 * Refreshes the folders of a project relative path, so that those on the disk are in the workspace
	 */
	private static void refreshParentFolders(IProject project, IPath path) throws CoreException {
		for (int i = 1; i < path.segmentCount(); i++) {
			project.getFolder(path.uptoSegment(i)).refreshLocal(IResource.DEPTH_ZERO, null);
		}
	}

	/**
	 * Creates a missing folder: from the disk when it is there, as a virtual folder otherwise
	 */
	private static void createFolder(IFolder folder) throws CoreException {
		if (folder.exists()) {
			return;
		}
		folder.refreshLocal(IResource.DEPTH_ZERO, null);
		if (!folder.exists()) {
			folder.create(IResource.VIRTUAL, true, null);
		}
	}
}
