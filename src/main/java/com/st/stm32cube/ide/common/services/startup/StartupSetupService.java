package com.st.stm32cube.ide.common.services.startup;

import com.st.stm32cube.ide.mcu.startup.engine.IMxUStartupInputs;
import com.st.stm32cube.ide.mcu.startup.engine.MCUStartupGeneratorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Service class used to generate startup files.
 */
public class StartupSetupService {
  
  /**
   * Generate startup files according the MX generator.
   * 
   * @param startupInputs
   *          Startup inputs by the user.
   * @param monitor
   *          IProgressMonitor
   * 
   * @throws CoreException
   *           if an issue occurs.
   */
  public static void doStartupSetup(final IMxUStartupInputs startupInputs, final IProgressMonitor monitor)
      throws CoreException {
    _doStartupSetup(startupInputs, monitor);
  }
  
  /**
   * Generate startup files according the MX generator.
   * 
   * @param startupInputs
   *          Startup inputs by the user.
   * @param monitor
   *          IProgressMonitor
   * 
   * @throws CoreException
   *           if an issue occurs.
   */
  private static void _doStartupSetup(final IMxUStartupInputs startupInputs, final IProgressMonitor monitor)
      throws CoreException {
    
    // External memory loader projects get no startup files
    if (!startupInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUExtMemLoaderProjectNature")) {
      MCUStartupGeneratorFactory
          .createStartupGenerator(startupInputs.getProject(), startupInputs.getBoard())
          .generate(startupInputs, monitor);
    }
  }
}
