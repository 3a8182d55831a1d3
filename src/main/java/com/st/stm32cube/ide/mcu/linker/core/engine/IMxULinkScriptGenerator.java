package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface defining a the methods of a link script generator.<br>
 */
public interface IMxULinkScriptGenerator {
  
  /**
   * Build the inputs used by the generation of the linker script.<br>
   * 
   * @param coreMode
   *          Related generator target core mode.
   * @param isTrustZoneEnabled
   *          generation option.
   * @param isMultiCpuDisabled
   *          generation option.
   * @param isLinkerScriptUpdateForced
   *          generation option.
   * @param isRemoveIsrVector
   *          generation option.
   * @param isAddOTA
   *          generation option.
   * @param isAddBootInfo
   *          generation option.
   * @return the link script inputs.
   * 
   * @throws CoreException
   *           if an issue occurs.
   */
  IMxULinkScriptInputs getLinkScriptInputs(CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuDisabled,
      boolean isLinkerScriptUpdateForced, boolean isRemoveIsrVector, boolean isAddOTA, boolean isAddBootInfo) throws CoreException;
  
  /**
   * Build the linker script in relation with inputs for association between linker script content and memories of the MCU/MPU.<br>
   * 
   * @param linkerScriptInputs
   *          Inputs to use for the generation. If <code>null</code> are found, default mapping is used.
   * 
   * @param monitor
   *          Monitor to report the progress and the creation of files. Can be <code>null</code> is the monitor is not available.
   * 
   * @param args
   *          Generator specific arguments.
   * 
   * @return created linker script file.
   * 
   * @throws CoreException
   *           The exception is thrown in the following cases:
   *           <ul>
   *           <li>Wrong parameters.
   *           <li>The Velocity process is corrupted.
   *           <li>I/O error when reading or writing files.
   *           <li>Internal error.
   *           </ul>
   */
  File generate(IMxULinkScriptInputs linkerScriptInputs, IProgressMonitor monitor, String... args) throws CoreException;
  
  /**
   * Build the linker script in relation of the inputs. The linker script contains the updates in relation with the changed in the default
   * configuration of the internal or external memory.<br>
   * 
   * @param linkerScriptInputs
   *          Inputs to use for the generation. If <code>null</code> are found, default mapping is used.
   * 
   * @param linkerScriptFileName
   *          name of the linker file to update
   * @param monitor
   *          Monitor to report the progress and the creation of files. Can be <code>null</code> is the monitor is not available.
   * 
   * @return <code>true</code> file has been updated.
   */
  boolean update(IMxULinkScriptInputs linkerScriptInputs, String linkerScriptFileName, IProgressMonitor monitor);
  
  /**
   * Generates the mapping of linker script memories for the current MCU.<br>
   * 
   * @param mcuName
   *          Name of the mcu.
   * @param monitor
   *          Monitor to report the progress and the creation of files. Can be <code>null</code> is the monitor is not available.
   * 
   * 
   * @return Link script memory mapping component. <code>null</code> if the inputs are not defined or if the target is not defined in them.
   */
  Set<Memory> getMemories(String mcuName, IProgressMonitor monitor);
  
  /**
   * Generates the name of the linker script with inputs for association between regions (Internal/ External memories) and linker script
   * tags.<br>
   * 
   * @param isAllInRam linker for All-In-RAM Projects
   * @param coreMode
   *          Related generator target core mode.
   * @return Name of the linker script.
   */
  String getLinkScriptFileName(boolean isAllInRam, CpuCoreMode coreMode);
  
  /**
   * Generate a file name which is dedicated for MultiLinker configuration. The linker file name is built with the prefix and the suffix provided in parameters.
   * 
   * @param suffix contains the suffix of the linker file name.
   * @param preffix contains the preffix content the base name of the mcu.
   * @return linker file name.
   */
  public static String getLinkScriptFileNameForMultiLinkerEnabledProject(final String suffix, final String preffix) {
    // The underscore is always inserted. For example, prefix "ABC" and suffix "default" give
    // "ABC_default.ld", and an empty suffix gives "ABC_.ld". A null argument does not throw; it
    // becomes the text "null", as in "null_default.ld". Being a static interface method, it is not
    // inherited by implementers and must be called on IMxULinkScriptGenerator itself.
    return preffix + "_" + suffix + ".ld"; 
  }
  
  /**
   * Generates the body of the linker script.<br>
   * This body contains the content of the associated template (#getLinkScriptFileName) or the default linker script.
   * 
   * @param isAllInRam linker for All-In-RAM Projects
   * @param coreMode
   *          Related generator target core mode.
   * @return body of the linker script.
   */
  String getLinkScript(boolean isAllInRam, CpuCoreMode coreMode);
  
  /**
   * Analyze if the current linkerScriptFileName is provided by the generator of IMxULinkScriptGenerator/IMxULinkScriptInputs.
   * 
   * 
   * @param project
   *          Active project to be considered.
   * 
   * @param linkScriptContent
   *          Content of the current linker file.
   * @param linkerScriptInputs
   *          Inputs to use for the generation. If <code>null</code> are found, default mapping is used.
   * @return <code>true</code> if a generator is defined in the registry for the current linkScriptFileName . else return <code>false</code>
   */
  boolean isCubeManagedLinkerScript(IProject project, String linkScriptContent, IMxULinkScriptInputs linkerScriptInputs);
  
  /**
   * Retrieves the name of the active linker script.<br>
   * 
   * @param project
   *          active project
   * @param board
   *          current board
   * @param coreMode
   *          Related generator target core mode.
   * 
   * @param bootMode
   *          Boot mode of the configuration.
   * @param isMmtProject true is the project is MMT 
   * @return Name of the active linker script regarding the Debugger Settings (Prefixed or Customized linker Scripts). Else return null
   */
  String getActiveLinkerScript(IProject project, Board board, CpuCoreMode coreMode, String bootMode, Boolean isMmtProject);
  
  /**
   * Update linker script content accordingly to the MX requirements. By default the content is returned unchanged.
   * 
   * @param linkScriptInputs
   *          linkers definition inputs
   * @param linkScriptContent
   *          content input of the linker file
   * @param isEmptyProject
   *          true if the current project has no source files
   * @param linkScriptFile
   *          full path to the linker script file
   * @param monitor
   *          current Monitor progress [optional]
   * @return updated content of the link script
   */
  default String doUpdateFromMXRQ(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, boolean isEmptyProject, String linkScriptFile , IProgressMonitor monitor) {
    // The default returns the same content reference unchanged and ignores the inputs, the
    // empty-project flag, the file path and the monitor. Null content comes back as null. Only
    // implementations that override this change the script.
    return linkScriptContent;
  }
}
