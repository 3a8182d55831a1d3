package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureNatureAbstract;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Class to define the inputs related to project.
 *
 */
public class ProjectInputs  {

	/*
	 *  Private attributes
	 */

	// Inputs to be specified

		/** <b>REQUIRED</b> - Project */
		private IProject project;

		/** <b>REQUIRED</b> - Project language */
		private ProjectLanguageEnum language;


		/** <b>REQUIRED</b> - Project structure */
		private ProjectStructureEnum structure;

		/** <b>REQUIRED</b> - Target (i.e. Board, Mcu, etc..). Cannot be null */
		private ITargetPart target;

		/** <b>REQUIRED</b> - Project source nature */
		private ProjectSourceNatureEnum sourceNature;

		/** Project TrustZone is required */
		private boolean isSecure;

		/** Project is made for the Target with TrustZone disabled */
		private boolean isTargetTrustZoneDisabled;
		
		/** Project is made for the Target with Multi CPU disabled */
		private boolean isTargetMultiCpuDisabled;
		
		/** Project backward compatible mode: this project is under a rootProject */
		private boolean isUnderRootProjectMode;

		/** Project is the Root Project */
		private boolean isRootProject;

		/** Project is a secondary CPU project linked to a rootProject */
		private boolean isCpuProject;
		
		/** Project has Multi CPU RichOS capable */
		private boolean isRichOSCapable;
		
		/** Sub project to add inside this project */
		private ProjectStructureNatureAbstract sub_project;
				

	    /** Files added during project import with specific configurations */
		private Map<File,String> linkedFileResources;

		/** Files not used anymore by the project and to be removed */
		private Set<File> uselessFileResources;

		/** The MCU obtained from resolving the target (not necessarily specified) */
		private Mcu mcu;

		/** The Board obtained from resolving the target (not necessarily specified) */
		private Board board;

		private IProjectStructure projectStructure;


		public IProjectStructure getProjectStructure() {
			return projectStructure;
		}

		
		public void setProjectStructure(IProjectStructure projectStructure) {
			this.projectStructure = projectStructure;
		}

		/**
		 * Constructor
		 *
		 */
		public ProjectInputs (IProject projectHandle,
				ProjectSourceNatureEnum projectSourceNature,
				ITargetPart projectTarget,
				boolean projectIsSecure,
				boolean targetTrustZoneDisable,
				boolean targetMultiCpuDisable,
				IProjectStructure projectStructureObject,
				ProjectStructureNatureAbstract sub_project) throws CoreException {

			this.project = projectHandle;
			this.language = null;
			this.structure = null;
			this.target = projectTarget;
			this.isSecure = projectIsSecure;
			this.sourceNature = projectSourceNature;

			// Initialize the map for linked resources
			this.linkedFileResources = new HashMap<File, String>();

			// Initialize the set of useless resources
			this.uselessFileResources = new HashSet<File>();



			// Initialize disabling TrustZone flag
			this.isTargetTrustZoneDisabled = targetTrustZoneDisable;
			
			// Initialize disabling MultiCPU flag
			this.isTargetMultiCpuDisabled = targetMultiCpuDisable;
			
			// Initialize underRootProject flag
			this.isUnderRootProjectMode = true;
			
			// Initialize Multi CPU RichOS capable flag
			this.isRichOSCapable = false;

			this.projectStructure = projectStructureObject;
			
			this.sub_project = sub_project;
			// Initial checking of parameter validity
			if (this.project == null) {
				throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.Inputs_Error_Project_NotSpecified_Text));
			}
			if (!this.project.exists()) {
				throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), String.format(UiMessages.Inputs_Error_Project_NotExist_Text, project.getName())));
			}
			if (this.target == null) {
				throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.Inputs_Error_Target_NotSpecified_Text));
			}

			// Resolve Target details
			setTargetDetails();
		}

		/**
		 * Constructor
		 *
		 */
		public ProjectInputs (IProject projectHandle,
				ProjectLanguageEnum projectLanguage,
				ProjectSourceNatureEnum projectSourceNature,
				ITargetPart projectTarget,
				boolean projectIsSecure,
				ProjectStructureEnum projectStructure,
				boolean targetTrustZoneDisable,
				boolean targetMultiCpuDisable,
				IProjectStructure projectStructureObject,
				ProjectStructureNatureAbstract sub_projects) throws CoreException {


			this(projectHandle, projectSourceNature, projectTarget, projectIsSecure, targetTrustZoneDisable, targetMultiCpuDisable, projectStructureObject, sub_projects);

			this.language = projectLanguage;
			this.structure = projectStructure;

			if (projectLanguage == null) {
				throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.Inputs_Error_ProjectLanguage_NotSpecified_Text));
			}


		}

		/**
		 * Resolve target details to set internal attributes
		 *
		 */
		private void setTargetDetails() {
			if (this.target instanceof Board) {
				this.board = (Board)this.target;
				this.mcu = board.getMcu();
			}
			if (this.target instanceof Mcu) {
				this.mcu = (Mcu)this.target;
			}
			if ((board == null) && (mcu != null)) {
				// Create generic Board from Mcu
				board = new Board(mcu);
			}
		}


		/**
		 * Add a file to the set of useless file resources
		 *
		 * @param uselessFile The useless file resource to add
		 */
		public void addUselessFile(File uselessFile) {
			uselessFileResources.add(uselessFile);
		}

		/**
		 * Check for useless files
		 *
		 * @return A set of file resources useless for the project
		 */
		public Set<File> getUselessFiles() {
			return uselessFileResources;
		}

		/**
		 * Adding a Linked File to Project
		 *
		 * @param linkedFile The File resources which can be also outside the Project directory
		 * @param relDirectoryFromProject The Project relative directory for the File resource
		 */
		public void addLinkedFile(File linkedFile, String relDirectoryFromProject) {
			this.linkedFileResources.put(linkedFile, relDirectoryFromProject);
		}

		/**
		 * @return Map of linked resources to be added
		 */
		public Map<File,String> getLinkedFileResources(){
			return this.linkedFileResources;
		}


		public IProject getProject() {
			return project;
		}

		public ProjectLanguageEnum getLanguage() {
			return this.language;
		}

		public ProjectStructureEnum getStructure() {
			return this.structure;
		}

		public Mcu getMcu() {
			return this.mcu;
		}

		public Board getBoard() {
			return this.board;
		}

		public ProjectSourceNatureEnum getSourceNatureId() {
			return this.sourceNature;
		}
		public boolean isSecure() {
			return this.isSecure;
		}

		public boolean isTargetTrustZoneDisabled() {
			return this.isTargetTrustZoneDisabled;
		}

		
		/**
		 * True when target is not MultiCPU capable or project is disabled
		 */
		public boolean isTargetMultiCpuDisabled() {
			return this.isTargetMultiCpuDisabled;
		}
		
		/**
		 * True when is under root project mode enabled (by default it is)
		 */
		public boolean isUnderRootProjectMode() {
			return this.isUnderRootProjectMode;
		}

		public boolean isRootProject() {
			return this.isRootProject;
		}
		
		
		/**
		 * True when project should be a CPU project (linked to a rootProject)
		 */
		public boolean isCpuProject() {
			return this.isCpuProject;
		}
		
		
		/**
		 * True when project is RichOSCapable
		 */
		public boolean isRichOSCapable() {
			return this.isRichOSCapable;
		}	
		
		/**
		 * Set underRootProject Mode enable
		 *
		 * @param underRootProjectModeEnable
		 *
		 */
		public void setUnderRootProjectModeEnable(boolean underRootProjectModeEnable) {
			
			this.isUnderRootProjectMode = underRootProjectModeEnable;
		}		

		/**
		 * Set the project to be a root project
		 *
		 * @param rootProject
		 *
		 */
		public void setRootProject(boolean rootProject) {
			
			this.isRootProject = rootProject;
		}	
		
		/**
		 * Set the project to be a CPU project linked to a root project
		 *
		 * @param cpuProject
		 *
		 */
		public void setCpuProject(boolean cpuProject) {
			
			this.isCpuProject = cpuProject;
		}		
		
		/**
		 * Set the project to be a RichOSCapable project
		 *
		 * @param richOSCapable
		 *
		 */
		public void setRichOSCapable(boolean richOSCapable) {
			
			this.isRichOSCapable = richOSCapable;
		}

		/**
		 * Returns the selected sub project
		 *
		 */
		public ProjectStructureNatureAbstract getSubProject() {
			return this.sub_project;
		}
		
		



		public enum ProjectSourceNatureEnum {
		    CUBE("com.st.stm32cube.ide.mcu.MCUCubeProjectNature", UiMessages.ProjectSetup_SourceNature_Cube_Key),
		    MANAGED_MAKEFILE("com.st.stm32cube.ide.mcu.MCUManagedMakefileProjectNature", UiMessages.ProjectSetup_SourceNature_ManagedMakefile_Key),
		    NONMANAGED_MAKEFILE("com.st.stm32cube.ide.mcu.MCUNonManagedMakefileProjectNature", UiMessages.ProjectSetup_NonManagedMakefile_Key),
		    CUBEEXAMPLE("com.st.stm32cube.ide.mcu.MCUCubeExampleProjectNature", "");

		    private String natureId;
		    private String key;

			ProjectSourceNatureEnum(String natureId, String key) {
				this.natureId = natureId;
				this.key = key;
			}

			public String getNatureId() {
				return natureId;
			}


			public String getKey() {
				return key;
			}

			public static Collection<String> getSupportedKeys(){
				Set<String> supportedSet = new HashSet<>();
				for(ProjectSourceNatureEnum sourceNature : values()) {
					if(!sourceNature.key.isEmpty()) {
						supportedSet.add(sourceNature.key);
					}
				}
				return supportedSet;
			}
			
			public static ProjectSourceNatureEnum fromKey(String key) {
				for(ProjectSourceNatureEnum sourceNature : values()) {
					if(sourceNature.key.equalsIgnoreCase(key)) {
						return sourceNature;
					}
				}
				return null;
			}
		}
	
}
