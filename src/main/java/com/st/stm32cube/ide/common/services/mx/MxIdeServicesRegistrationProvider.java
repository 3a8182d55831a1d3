package com.st.stm32cube.ide.common.services.mx;

import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.registry.IIdeServiceRegistrationProvider;
import com.st.stm32cube.ide.common.services.mx.generate.MxGenerateProjectRcpService;
import com.st.stm32cube.ide.common.services.mx.update.MxUpdateProjectRcpService;

import java.util.HashSet;
import java.util.Set;

/**
 * MxIdeServicesRegistrationProvider class - Registration Provider for the Mx IDE Services plugin.<br>
 * <p>
 * This provider lets the IDE core services plugin get references to a set of services instances
 * representing each of the services implemented by this currently running plugin.<br>
 */
@SuppressWarnings("serial")
public class MxIdeServicesRegistrationProvider implements IIdeServiceRegistrationProvider {
	
	/* - - - - - - - - - - - - - - - - - -
	 * Attributes
	 * - - - - - - - - - - - - - - - - - - */
	
	/* - - - - - - - - - - - - - - - - - - -
	 * Static immutable attributes section.
	 * - - - - - - - - - - - - - - - - - - - */
	
	// MX
	private static Set<IdeServiceAbstract> registeredServiceSet = new HashSet<IdeServiceAbstract>() {{
		
		/* - - - - - - - - - - - - - - - - - - -
		 * Project Setup Services
		 * - - - - - - - - - - - - - - - - - - - */
		
		// (1) generateProject // generate the IDE project
		add(new MxGenerateProjectRcpService());
		
		/* - - - - - - - - - - - - - - - - - - -
		 * Project update services.
		 * - - - - - - - - - - - - - - - - - - - */
		
		// (1) updateProject // update the IDE project
		add(new MxUpdateProjectRcpService());
	}};
	
	/* - - - - - - - - - - - - - - - - - - -
	 * I/F method implementation section.
	 * - - - - - - - - - - - - - - - - - - - */
	
	/*
	 * (non-Javadoc)
	 * @see com.st.stm32cube.ide.common.services.core.registry.IIdeServiceRegistrationProvider#getRegisteredServiceSet()
	 */
	public Set<IdeServiceAbstract> getRegisteredServiceSet() {
		return registeredServiceSet;
	}
}
