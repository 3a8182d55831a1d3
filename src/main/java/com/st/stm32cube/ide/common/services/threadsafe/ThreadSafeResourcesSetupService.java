package com.st.stm32cube.ide.common.services.threadsafe;

import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.MCUThreadSafeResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.ThreadSafeInputs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Service class used to generate thread safe resources files according the MX generator.
 */
public class ThreadSafeResourcesSetupService {
  
  /**
   * Generate thread safe resources files according the MX generator.
   * 
   * @param threadSafeInputs
   *          ThreadSafe Inputs by the user.
   * @param monitor
   *          IProgressMonitor
   * 
   * @throws CoreException
   *           if an issue occurs.
   */
  public static void doThreadSafeResourcesSetup(final ThreadSafeInputs threadSafeInputs, final IProgressMonitor monitor)
      throws CoreException {
    MCUThreadSafeResourcesGenerator threadSafeGenerator = new MCUThreadSafeResourcesGenerator();
    threadSafeGenerator.generate(threadSafeInputs, monitor);
  }
}
