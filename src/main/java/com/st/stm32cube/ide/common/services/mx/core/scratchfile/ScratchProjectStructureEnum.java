package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.ide.common.services.project.ProjectStructureEnum;

import java.util.Locale;

/**
 * <h3>Description:</h3>
 * The project structure enumeration used to differentiate different project structures with
 * CubeMx scratch file.
 */
public enum ScratchProjectStructureEnum {
  /** Basic project structure. */
  Basic("Src", ProjectStructureEnum.Basic),

  /** Advanced project structure. */
  Advanced("Core", ProjectStructureEnum.Advanced);



  /**
   * <h3>Description:</h3>
   * Method to get the project structure enumerator from the given String.
   * @param structure Structure to convert into the enum.
   * @return The correspondent enum.
   * @throws IllegalArgumentException If the nature doesn't exist.
   */
  public static ScratchProjectStructureEnum fromString(String structure) throws IllegalArgumentException {
    if (structure != null) {
      switch (structure.toLowerCase(Locale.ENGLISH)) {
      case "basic":
        return ScratchProjectStructureEnum.Basic;
      case "advanced":
        return ScratchProjectStructureEnum.Advanced;
      default:
        break;
      }
    }

    throw new IllegalArgumentException("Unknown project nature (aka. project language): " + structure);
  }

  ScratchProjectStructureEnum(String primarySourceFolder, ProjectStructureEnum projectStructure) {
    this.primarySourceFolder = primarySourceFolder;
    this.projectStructure = projectStructure;
  }

  ScratchProjectStructureEnum(String primarySourceFolder) {
    this.primarySourceFolder = primarySourceFolder;
  }

  public String getPrimarySourceFolder() {
    return this.primarySourceFolder;
  }

  public ProjectStructureEnum getProjectStructure() {
    return this.projectStructure;
  }

  /** Primary source folder. */
  private String primarySourceFolder;

  /** Project structure type. */
  private ProjectStructureEnum projectStructure;
}
