package com.st.stm32cube.ide.common.services.threadsafe;

import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.MCUThreadSafeResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.ThreadSafeInputs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Service class used to update thread safe resources files according the MX generator.
 */
public class ThreadSafeResourcesUpdateService {
  
  /**
   * Update thread safe resources files according the MX generator.
   * 
   * @param threadSafeInputs
   *          ThreadSafe Inputs by the user.
   * @param monitor
   *          IProgressMonitor
   * 
   * @throws CoreException
   *           if an issue occurs.
   */
  public static void doThreadSafeResourcesUpdate(final ThreadSafeInputs threadSafeInputs, final IProgressMonitor monitor)
      throws CoreException {
    MCUThreadSafeResourcesGenerator threadSafeGenerator = new MCUThreadSafeResourcesGenerator();
    threadSafeGenerator.update(threadSafeInputs, monitor);
  }
}
