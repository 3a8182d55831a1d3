package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.DefaultCpuCoreModesGeneratorFactory;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class HierarchicalProjectTreeInputs {
  private ITargetPart target;
  private Mcu mcu;
  private Board board;

  private String projectRepository;
  private String projectName;
  private ProjectInputs.ProjectSourceNatureEnum sourceNature;
  private ProjectLanguageEnum language;

  private ProjectStructureEnum structure;

  private Set<CpuCoreMode> coreModes;

  private Map<IProject, Map<File, String>> linkedFileResources;
  private Map<IProject, Set<File>> uselessFileResources;
  private Map<IProject, Boolean> excludedProjects;
  private boolean isTargetTrustZoneDisabled;
  private boolean isTargetMultiCpuDisabled;
  private boolean isUnderRootProjectMode;
  private IProjectStructure projectStructureObject;
  private boolean hasExtMemloader;

  public boolean isHasExtMemloader() {
    return hasExtMemloader;
  }

  public void setHasExtMemloader(boolean hasExtMemloader) {
    this.hasExtMemloader = hasExtMemloader;
  }

  @SuppressWarnings("unused")
  private HierarchicalProjectTreeInputs() {
    // Not allowed 
  }

  public HierarchicalProjectTreeInputs(String projectRepository, String projectName, ITargetObject target,
      boolean trustZoneDisable, boolean targetMultiCpuDisabled, IProjectStructure projectStructureObject) {
    this(projectRepository, projectName, target, null, null, null, null, trustZoneDisable, targetMultiCpuDisabled,
      projectStructureObject);
  }

  public HierarchicalProjectTreeInputs(String projectRepository, String projectName, ITargetObject target,
      ProjectLanguageEnum language, ProjectInputs.ProjectSourceNatureEnum sourceNature, Set<CpuCoreMode> coreModes, 
      ProjectStructureEnum structure, boolean targetTrustZoneDisabled, boolean targetMultiCpuDisabled,
          IProjectStructure projectStructureObject) {
    super();
    this.projectRepository = projectRepository;
    this.projectName = projectName;
    this.target = target;
    this.language = language;
    this.sourceNature = sourceNature;
    this.structure = structure;
    if (structure == null) {
      this.structure = ProjectStructureEnum.Basic;
    }
    this.coreModes = new HashSet<>();
    if (coreModes != null) this.coreModes.addAll(coreModes);

    linkedFileResources = new HashMap<>();
    uselessFileResources = new HashMap<>();
    isTargetTrustZoneDisabled = targetTrustZoneDisabled;
    isTargetMultiCpuDisabled = targetMultiCpuDisabled;
    isUnderRootProjectMode = true;
    excludedProjects = new HashMap<>();
    this.projectStructureObject = projectStructureObject;
    setTargetDetails();
  }

  private void setTargetDetails() {
    if (target instanceof Board) {
      board = (Board) target;
      mcu = board.getMcu();
    }
    if (target instanceof Mcu) {
      mcu = (Mcu) target;
    }
    if (board == null && mcu != null) { 
      board = new Board(mcu);
    }
    if (coreModes.isEmpty())
      coreModes.addAll(DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(mcu).getDefaults(isTargetTrustZoneDisabled, isTargetMultiCpuDisabled,
        projectStructureObject));
  }

  /**
   * Gets the project repository
   * @return project repository
   */
  public String getProjectRepository() {
    return projectRepository;
  }

  /**
   * Gets the project name
   * @return project name
   */
  public String getProjectName() {
    return projectName;
  }

  /**
   * Gets the MCU instance
   * @return MCU instance
   */  
  public Mcu getMcu() {
    return mcu;
  }

  /**
   * Gets the Board instance
   * @return Board instance; null if no Board selected
   */  
  public Board getBoard() {
    return board;
  }

  /**
   * Gets the Target instance
   * @return Target instance; null if no Target selected
   */
  public ITargetPart getTarget() {
    return target;
  }

  /**
   * Gets the project language mode
   * @return project language mode
   */
  public ProjectLanguageEnum getLanguage() {
    return language;
  }

  /**
   * Gets the project structure
   * @return project structure
   */
  public ProjectStructureEnum getStructure() {
    return structure;
  }

  /**
   * Gets the core modes instance list
   * @return the core modes instance list
   */
  public Set<CpuCoreMode> getCoreModes() {
    return coreModes;
  }

  /**
   * Gets the project source type identifier
   * @return the project source type identifier
   */
  public ProjectInputs.ProjectSourceNatureEnum getsourceNatureId() {
    return sourceNature;
  }

  /**
   * Adds useless linked file resource
   * @param project project owning the file
   * @param uselessFile Useless linked file resource
   */
  public void addUselessFile(IProject project, File uselessFile) {
    if (!uselessFileResources.containsKey(project))
      uselessFileResources.put(project,  new HashSet<>());
    uselessFileResources.get(project).add(uselessFile);
  }

  /**
   * Adds useless linked file resources resolve dependency
   * @param uselessFiles Useless linked file resources per project
   */
  public void addUselessFiles(Map<IProject, Set<File>> uselessFiles) {
    for (IProject project : uselessFiles.keySet()) {
      if (!uselessFileResources.containsKey(project))
        uselessFileResources.put(project,  new HashSet<>());
      uselessFileResources.get(project).addAll(uselessFiles.get(project));
    }
  }

  /**
   * Adds Linked file resource resolve dependency
   * @param project project owning the link
   * @param srcFile linked source file
   * @param dest link destination
   */
  public void addLinkedFile(IProject project, File srcFile, String dest) {
    if (!linkedFileResources.containsKey(project))
      linkedFileResources.put(project,  new HashMap<>());
    linkedFileResources.get(project).put(srcFile, dest);
  }

  /**
   * Adds linked file resources resolve dependency
   * @param linkedFiles Linked file resources per project
   */
  public void addLinkedFiles(Map<IProject, Map<File, String>> linkedFiles) {
    for (IProject project : linkedFiles.keySet()) {
      if (!linkedFileResources.containsKey(project))
        linkedFileResources.put(project,  new HashMap<>());
      linkedFileResources.get(project).putAll(linkedFiles.get(project));
    }
  }

  /**
   * Adds excluded projects list.
   * @param excludedProjectsMap : map of excluded projects and their state
   */
  public void addExcludedProject(Map<IProject, Boolean> excludedProjectsMap) {
    for(Map.Entry<IProject, Boolean> entry : excludedProjectsMap.entrySet()) {
      excludedProjects.put(entry.getKey(), entry.getValue() );
    }
  }
  
  /**
   * Gets excluded project list
   * @return excludedProjects
   */
  public Map<IProject,Boolean> getExcludedProject() {
    return excludedProjects;
  }
  /**
   * Check if project is part of excluded list 
   * @param projectName : place name of project
   * @return excluded state of the project; false if the project is not in the list
   */
  public Boolean isExcludedProject(String projectName) {
    for(Map.Entry<IProject, Boolean> entry : excludedProjects.entrySet()) {
      if (entry.getKey().getName().equals(projectName)) 
        return entry.getValue(); 
    }
    return false;
  }

  /**
   * Gets the union of useless file resources and dependencies
   * @return union set of useless file resources and dependencies
   */
  public Set<File> getUselessFileResources() {
    Set<File> uselessLinkedSet = new HashSet<>();
    for (IProject project : uselessFileResources.keySet()) {
      uselessLinkedSet.addAll(uselessFileResources.get(project));
    }
    return uselessLinkedSet;
  }

  /**
   * Gets the useless file resources list for given project resources dependencies
   * @return useless file resources dependency
   */
  public Set<File> getUselessFileResources(IProject project) {
    if (!uselessFileResources.containsKey(project))
      return new HashSet<>();
    else
      return uselessFileResources.get(project);
  }

  /**
   * Gets linked file resources shared between at least two projects
   * @return linked file resources dependency
   */
  public Map<File, String> getCommonLinkedFileResources() {
    // Created linked file map with files not shared between project
    Map<File, String> unSharedLinkedMap = new HashMap<>();
    for (IProject project : linkedFileResources.keySet()) {
      for (File srcFile : linkedFileResources.get(project).keySet()) {
        boolean isShared = false;
        for (IProject _project : linkedFileResources.keySet()) {
          if ( !(_project.equals(project)) ) {
            if (linkedFileResources.get(_project).containsKey(srcFile)) { 
              isShared = true;
              break;
            }
          }
        }
        if (!isShared) {
          unSharedLinkedMap.put(srcFile, linkedFileResources.get(project).get(srcFile));
        }
      }
    }

    // Create linked file map with all linked files and removed  cpu specific
    Map<File, String> commmonLinkedMap = new HashMap<>();
    for (IProject project : linkedFileResources.keySet()) {
      for (File srcFile : linkedFileResources.get(project).keySet()) {
        commmonLinkedMap.put(srcFile, linkedFileResources.get(project).get(srcFile));
      }
    }
    for (File file : unSharedLinkedMap.keySet()) {
      commmonLinkedMap.remove(file);
    }
    return commmonLinkedMap;
  }

  /**
   * Gets the linked file resources of the given project
   * @return linked file resources dependency
   */
  public Map<File, String> getLinkedFileResources(IProject project) {
    if (!linkedFileResources.containsKey(project))
      return new HashMap<>();
    else
      return linkedFileResources.get(project);
  }
  
  /**
   * @return isTargetTrustZoneDisabled
   */
  boolean isTargetTrustZoneDisabled() {
    return isTargetTrustZoneDisabled;
  }
  
  /**
   * @return isTargetMultiCpuDisabled
   */
  boolean isTargetMultiCpuDisabled() {
    return isTargetMultiCpuDisabled;
  }
  
  /**
   * @return isUnderRootProjectMode
   */
  public boolean isUnderRootProjectMode() {
    return isUnderRootProjectMode;
  }
  
  /**
   * Enable or disable generation of project with cpu project under root project 
   * @param underRootProjectModeEnable
   */
  public void setUnderRootProjectModeEnable(boolean underRootProjectModeEnable) {
    this.isUnderRootProjectMode = underRootProjectModeEnable;
  }
  
  /**
   * Gets the Projects structure Object
   * @return projectStructureObject
   */
  public IProjectStructure getProjectStructureObject() {
    return projectStructureObject;
  }
}
