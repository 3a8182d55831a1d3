package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/**
 * The Class defining the default link script analyzer used by applications.
 */
public class MCULinkScriptAnalyzer extends MxULinkScriptAnalyzerAbstract {
  
  /**
   * Instantiates a new MCU link script analyzer.
   *
   * @param project the project
   * @param board the board
   */
  public MCULinkScriptAnalyzer(IProject project, Board board) {
    super(project, board);
    
  }
}
