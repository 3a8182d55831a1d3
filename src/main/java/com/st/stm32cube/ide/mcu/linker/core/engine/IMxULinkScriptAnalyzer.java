package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Core;

/**
 * Interface defining a the methods of a link script analyzer.<br>
 */
public interface IMxULinkScriptAnalyzer {
  
  /**
   * @param linkerFile
   *          Current linker file.
   * 
   * @param core ICore used.
   * 
   * @return <code>true</code> if the linker script is provided with a custom file.
   */
  public Boolean isCustomLinkerScriptFileUsage(String linkerFile, Core core);
  
  /**
   * @param linkerFile
   *          Current linker file.
   * 
   * @param core ICore used.
   * 
   * @return <code>true</code> if the linker script is provided with a custom content.
   */
  public Boolean isCustomLinkerScriptContentUsage(String linkerFile,  Core core);
  
  /**
   * @param linkerFile
   *          Current linker file.
   * 
   * @param core ICore used.
   * 
   * @return <code>true</code> if the linker script is provided with a 'All In Ram' solution.
   */
  public Boolean isAllInRamLinkerScriptUsage(String linkerFile, Core core);
  
  /**
   * 
   * @param linkerFile
   *          Current linker file.
   * 
   * @return the application critical content of the linker script.
   * 
   */
  public String getApplicationCriticalLinkerScriptContent(String linkerFile);


}
