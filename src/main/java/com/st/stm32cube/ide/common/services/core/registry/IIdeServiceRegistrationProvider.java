package com.st.stm32cube.ide.common.services.core.registry;

import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;

import java.util.Set;

/**
* Registers IDE services via an extension.
*/
public interface IIdeServiceRegistrationProvider {

	/**
	 * Returns the set of the registered IDE services.
	 */
	Set<IdeServiceAbstract> getRegisteredServiceSet();

}
