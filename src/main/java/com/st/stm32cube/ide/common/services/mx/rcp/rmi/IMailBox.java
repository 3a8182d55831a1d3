package com.st.stm32cube.ide.common.services.mx.rcp.rmi;

import java.rmi.Remote;

/**
 * The mailbox that STM32CubeMX binds in its RMI registry for the services it starts.
 */
public interface IMailBox extends Remote {

	/**
	 * Gets the name under which the mailbox is bound in the RMI registry.
	 *
	 * @param rmiServerPort the port of the RMI registry on this machine
	 * @return the binding name of the mailbox
	 */
	static String getRmiServerMailBoxStub(Integer rmiServerPort) {
		return "CubeIdeServicesMailBox_" + rmiServerPort; //$NON-NLS-1$
	}
}
