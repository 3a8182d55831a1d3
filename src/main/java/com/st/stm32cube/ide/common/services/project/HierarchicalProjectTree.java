package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSymmetryModeEnum;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class HierarchicalProjectTree {
  
  private Set<Project> projectSet;
  
  private HierarchicalProjectTree(HierarchicalProjectTree projectTree) {
    this();
    projectSet.addAll(projectTree.projectSet);
  }
  
  public HierarchicalProjectTree() {
    projectSet = new HashSet<>();
  }
  
  public class Project {
    private IProject project;
    private Cpu cpu;
    private CpuCoreMode coreMode;
    
    private Project() {}
    
    public Project(IProject project, CpuCoreMode coreMode) {
      this.project = project;
      this.coreMode = coreMode;
      if (coreMode == null) {
        this.cpu = null;
      } else {
        this.cpu = coreMode.getCore().getCpu();
      }
    }
    
    public Project(IProject project, Cpu cpu) {
      this.project = project;
      this.coreMode = null;
      this.cpu = cpu;
    }
    
    public IProject getProject() {
      return project;
    }
    
    public Cpu getCpu() {
      return cpu;
    }
    
    public CpuCoreMode getCoreMode() {
      return coreMode;
    }
    
    /**
     * Equality and hash use the owning tree, the core mode and the project, but not the CPU. Two
     * entries with the same project and no core mode are therefore duplicates, and the set keeps
     * whichever was added first.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + getOuterType().hashCode();
      result = prime * result + ((coreMode == null) ? 0 : coreMode.hashCode());
      result = prime * result + ((project == null) ? 0 : project.hashCode());
      return result;
    }
    
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Project other = (Project) obj;
      // An entry bound to another tree instance is never equal to one of this tree, even with the
      // same project and core mode.
      if (!getOuterType().equals(other.getOuterType()))
        return false;
      if (coreMode == null) {
        if (other.coreMode != null)
          return false;
      } else if (!coreMode.equals(other.coreMode))
        return false;
      if (project == null) {
        if (other.project != null)
          return false;
      } else if (!project.equals(other.project))
        return false;
      return true;
    }
    
    private HierarchicalProjectTree getOuterType() {
      return HierarchicalProjectTree.this;
    }
  }
  
  /**
   * Sets the root project
   * @param rootProject root project
   */
  public void setRootProject(IProject rootProject) {
      projectSet.add(new Project(rootProject, (Cpu) null));
  }
  
  /**
   * Sets the CPU sub-project
   * @param cpuProject CPU sub-project
   * @param cpu CPU core
   */
  public void setCpuProject(IProject cpuProject, Cpu cpu) {
    projectSet.add(new Project(cpuProject, cpu));
  }
  
  /**
   * Gets the root project from project store
   * @return root project
   */
  public IProject getRootProject() {
    // With a single entry it is returned as root even if it carries a CPU.
    if (projectSet.size() == 1) {
      // Mono-project's case => root project
      return projectSet.iterator().next().getProject();
    }
    // Multi-project's case => find project not related to a CPU
    for (Project project : projectSet) {
      // The first entry without a CPU is returned; with several, hash order decides which.
      if (project.getCpu() == null) {
        return project.getProject();
      }
    }
    return null;
  }
  
  /**
   * Gets the collection of CPU projects
   * @return list of CPU projects
   */
  public Set<IProject> getCpuProjects() {
    Set<IProject> cpuProjectSet = new HashSet<IProject>();
    // A lone entry yields an empty set, even when that entry is a CPU project.
    if (projectSet.size() == 1) {
      // Mono-project's case => expected no CPU project
      return cpuProjectSet;
    }
    for (Project project : projectSet) {
      if (project.getCpu() != null && project.getCoreMode() == null) {
        cpuProjectSet.add(project.getProject());
      }
    }
    return cpuProjectSet;
  }
  
  /**
   * Gets the CPU project from project store
   * @param cpu CPU core
   * @return CPU project
   */
  public IProject getCpuProject(Cpu cpu) {
    // A lone entry yields null, even when it matches the given CPU.
    if (projectSet.size() == 1) {
      // Mono-project's case => expected no CPU project
      return null;
    }
    for (Project project : projectSet) {
      if (project.getCpu() != null && project.getCoreMode() == null && cpu.equals(project.getCpu())) {
        // CPU project found
        return project.getProject();
      }
    }
    return null;
  }
  
  /**
   * Sets the project(s) (i.e. root project for mono-project, CPU projects for multi-project, ...) under CPU core mode setting
   * CPU and CPU core can be unspecified for root source fork disabled mono-project
   * @param project project
   * @param cpu CPU core
   * @param coreMode CPU core mode
   */
  public void setProject(IProject project, Cpu cpu, CpuCoreMode coreMode) {
    if (project == null) {
      // Cannot add a null instance of project
      return;
    }
    // With no CPU the project becomes the root entry and any core mode given is ignored.
    if (cpu == null) {
      // Mono-project's case
      setRootProject(project);
      return;
    }
    // A core mode whose CPU differs from the given CPU is dropped without any change to the tree.
    if (coreMode != null && (!cpu.equals(coreMode.getCore().getCpu()))) {
      // Incoherent cpu & coreMode values
      return;
    }
    Project projectToBeRemoved = null;
    for (Project _project : projectSet) {
      if (coreMode == null) {
        // No core mode given => CPU project
        if (_project.getCoreMode() == null && cpu.equals(_project.getCpu())) {
          // Project already exists
          projectToBeRemoved = _project;
          break;
        }
      } else {
        if (coreMode.equals(_project.getCoreMode())) {
          // Project already exists
          projectToBeRemoved = _project;
          break;
        }
      }
    }
    // Removal must come before adding. A new entry with a different project for the same slot
    // would not be equal to the old one. One equal to it would leave the old object in place,
    // because add does not replace an existing element.
    if (projectToBeRemoved != null) {
      projectSet.remove(projectToBeRemoved);
    }
    if (coreMode == null) {
      projectSet.add(new Project(project, cpu));
    } else {
      projectSet.add(new Project(project, coreMode));
    }
  }
  
  /**
   * Gets the project associated to the CPU core mode
   * CPU and CPU core can be unspecified for root source fork disabled mono-project
   * @param cpu CPU instance
   * @param coreMode CPU core mode instance
   * @return the project associated to the CPU core mode
   */
  public IProject getProject(Cpu cpu, CpuCoreMode coreMode) {
    if (cpu == null) {
      return this.getRootProject();
    }
    if (coreMode == null) {
      return this.getCpuProject(cpu);
    }
    // A core mode belonging to a different CPU than the one given yields null.
    if (coreMode.getCore().getCpu().equals(cpu)) {
      for (Project project : projectSet) {
        if (coreMode.equals(project.getCoreMode())) {
          // Project found
          return project.getProject();
        }
      }
    }
    // Project not found
    return null;
  }
  
  /**
   * Gets list of all projects
   * @return list of all projects
   */
  public Set<IProject> getProjects() {
    Set<IProject> projectSet = new HashSet<>();
    for (Project project : this.projectSet) {
      projectSet.add(project.getProject());
    }
    return projectSet;
  }
  
  /**
   * Gets list of all application projects (projects with a CPU core mode)
   * @return list of all application projects
   */
  public Set<IProject> getApplicationProjects() {
    Set<IProject> projectSet = new HashSet<>();
    for (Project project : this.projectSet) {
      if (project.getCpu() != null && project.getCoreMode() != null) {
        projectSet.add(project.getProject());
      }
    }
    return projectSet;
  }
  
  /**
   * Gets list of all Cortex-M application projects
   * @return list of all Cortex-M application projects
   */
  public Set<IProject> getCortexMApplicationProjects() {
    Set<IProject> projectSet = new HashSet<>();
    for (Project project : this.projectSet) {
      if (project.getCpu() != null && project.getCoreMode() != null && 
          project.getCoreMode().getCore().getCpuCore().getArmArchitecture().isMArchitecture()) {
        projectSet.add(project.getProject());
      }
    }
    return projectSet;
  }
  
  /**
   * Gets the Cortex-A SMP application project
   * @return the Cortex-A application project
   */
  public IProject getRichOSApplicationProject() {
    // Only the first matching entry is returned; hash iteration order decides among several.
    for (Project project : projectSet) {
      if (project.getCpu() != null && project.getCoreMode() != null && 
          project.getCpu().getCpuCore().getArmArchitecture().isAArchitecture() &&
          CpuCoreSymmetryModeEnum.SMP.equals(project.getCoreMode().getSymmetryMode())) {
        return project.getProject();
      }
    }
    return null;
  }
  
  /**
   * Delete all projects of the hierarchical project tree including of the root project and all dependent projects
   * from the workspace; their files are kept
   * @return true if all projects are successfully deleted
   */
  public boolean deleteAll() {
    // Delete dependent projects first, then the root project
    Set<IProject> _projectSet = new HashSet<>();
    for (Project project : projectSet) {
      _projectSet.add(project.getProject());
    }
    // The root is excluded here so it is deleted last, after every dependent project.
    _projectSet.remove(getRootProject());
    for (IProject _project : _projectSet) {
      // The first failure stops the loop, and the remaining projects and the root are left in the
      // workspace.
      if (!ProjectUtilities.deleteProject(_project, false)) {
        return false;
      }
    }
    if (!ProjectUtilities.deleteProject(getRootProject(), false)) {
      return false;
    }
    return true;
  }
  
  /**
   * Gets a copy of the project tree
   * @param includeNonExisting if true, non existing project(s) are always part of project tree
   * @return new projectTree
   */
  public HierarchicalProjectTree get(boolean includeNonExisting) {
    // The copy shares the same Project entries; only the set holding them is new.
    final HierarchicalProjectTree projectTree = new HierarchicalProjectTree(this);
    
    final Set<Project> uselessProjectSet = new HashSet<>();
    // When non-existing projects are excluded, an entry is dropped if its workspace project does
    // not exist.
    if (!includeNonExisting) {
      for (Project project : projectTree.projectSet) {
        if (!project.getProject().exists()) {
          // Adding project to be removed
          uselessProjectSet.add(project);
        }
      }
    }
    
    // Remove useless project(s) from the copied project tree
    projectTree.projectSet.removeAll(uselessProjectSet);
    
    return projectTree;
  }
  
  /**
   * Gets the parent project of a project, i.e. the project located in the parent folder of the given project
   * @param project reference CPU project
   * @return parent project of reference CPU project
   */
  public IProject getParent(IProject project) {
    // Entries are keyed by OS location; a later entry with the same location replaces an earlier
    // one.
    final Map<String, IProject> projectMap = new HashMap<>();
    for (Project _project : projectSet) {
      projectMap.put(_project.getProject().getLocation().toOSString(), _project.getProject());
    }
    // The parent folder of the given location is looked up, e.g. /ws/App/CM4 maps to /ws/App. Null
    // comes back when that folder holds no project of this tree.
    return projectMap.get(new File(project.getLocation().toOSString()).getParent());
  }
  
  /**
   * Gets the CPU linked to the given project
   * @param project given project
   * @return the CPU based on given project; return null if the CPU is not found
   */
  public Cpu getCpu(IProject project) {
    for (Project _project : projectSet) {
      // Entries without a CPU are skipped, so a project stored only as root yields null.
      if (project.equals(_project.getProject()) && _project.getCpu() != null) {
        return _project.getCpu();
      }
    }
    
    return null;
  }
  
  /**
   * Gets the project MCU
   * @return project MCU
   */
  public Mcu getMcu() {
    // The MCU is taken from the first entry with a CPU in hash order.
    for (Project project : projectSet) {
      if (project.getCpu() != null) {
        return project.getCpu().getMcu();
      }
    }
    return null;
  }
  
  /**
   * Indicates true if the hierachal project is basically a legacy mono-project structure
   * @return true if the hierarchical project is basically a mono project
   */
  public boolean isMonoProjectStructure() {
    // An empty tree counts as mono-project. The root is recomputed for each entry.
    for (Project project : projectSet) {
      if (!project.getProject().equals(getRootProject())) {
        return false;
      }
    }
    return true;
  }
}
