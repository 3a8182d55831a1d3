package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.linker.registry.IMCULinkScriptAnalyzerProvider;
import com.st.stm32cube.ide.mcu.linker.registry.MCULinkerRegistry;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Factory used to create a link script analyzer.<br>
 * The exact instance is retrieved using the registered link script analyzer providers.
 */
public class MCULinkScriptAnalyzerFactory {
  
  /**
   * Create link script analyzer.
   *
   * @param project the project
   * @param board the board
   * @return the link script analyzer
   */
  public static IMxULinkScriptAnalyzer createLinkScriptAnalyzer(IProject project, final Board board) {
    
    IMxULinkScriptAnalyzer linkScriptAnalyzer = null;
    
    // Check if some registered link script analyzer
    Set<IMCULinkScriptAnalyzerProvider> linkScriptAnalyzerProviderSet =
        MCULinkerRegistry.getInstance().getLinkScriptAnalyzerProviderSet();
    for (IMCULinkScriptAnalyzerProvider linkScriptProvider : linkScriptAnalyzerProviderSet) {
      linkScriptAnalyzer = linkScriptProvider.getLinkScriptAnalyzer(project, board);
      if (linkScriptAnalyzer != null) {
        return linkScriptAnalyzer;
      }
    }
    return new MCULinkScriptAnalyzer(project, board);
  }
}
