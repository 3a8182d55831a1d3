/*
 * Hands the service registry a static set holding a single VersionTestService, created once when
 * the class loads.
 */
package com.st.stm32cube.ide.common.services.version;

import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.registry.IIdeServiceRegistrationProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers the version services.
 */
public class VersionServiceRegistrationProvider implements IIdeServiceRegistrationProvider {

  /** Registered service providers */
  private static Set<IdeServiceAbstract> registeredServiceSet = new HashSet<IdeServiceAbstract>() {

    {
      add(new VersionTestService());
    }
  };


  @Override
  public Set<IdeServiceAbstract> getRegisteredServiceSet() {
    // Returns the static set itself rather than a copy, so a change made by one caller is seen by
    // every later caller.
    return registeredServiceSet;
  }
}
