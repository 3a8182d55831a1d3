package com.st.stm32cube.ide.common.services.resources;

import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesInputs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Service class used to generate resources files.
 */
public class ResourcesSetupService {
  
  /**
   * Generate resources files according the MX generator.
   * 
   * @param resourcesInputs
   *          Resources inputs by the user.
   * @param monitor
   *          IProgressMonitor
   * 
   * @throws CoreException
   *           if an issue occurs.
   */
  public static void doResourcesSetup(final IMxUResourcesInputs resourcesInputs, final IProgressMonitor monitor)
      throws CoreException {
    _doResourcesSetup(resourcesInputs, monitor);
  }
  
  /**
   * Generate resources files according the MX generator.
   * 
   * @param resourcesInputs
   *          Resources inputs by the user.
   * @param monitor
   *          IProgressMonitor
   * 
   * @throws CoreException
   *           if an issue occurs.
   */
  private static void _doResourcesSetup(final IMxUResourcesInputs resourcesInputs, final IProgressMonitor monitor)
      throws CoreException {
    resourcesInputs.getResourcesGenerator().generate(resourcesInputs, monitor);
  }
}
