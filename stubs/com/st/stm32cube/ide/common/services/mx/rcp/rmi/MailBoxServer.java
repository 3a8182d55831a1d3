/*
 * Stand-in for the STM32CubeMX side of the RMI link (STM32CubeMX is not part of this project): it starts an RMI
 * registry on a loopback port and binds a mailbox under IMailBox.getRmiServerMailBoxStub(port), as STM32CubeMX does
 * before it starts the services with -rmiServerPort <port>.
 */
package com.st.stm32cube.ide.common.services.mx.rcp.rmi;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * Stand-in for the STM32CubeMX RMI server: a registry with the services' mailbox bound.
 */
public class MailBoxServer implements ServerMailBox {

	/**
	 * Starts a registry on the given port of this machine and binds a mailbox in it.
	 *
	 * @param port the port of the registry
	 * @return the registry, to be unexported by the caller
	 * @throws RemoteException if the registry cannot be started
	 */
	public static Registry start(int port) throws RemoteException {
		System.setProperty("java.rmi.server.hostname", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		Registry registry = LocateRegistry.createRegistry(port);
		registry.rebind(IMailBox.getRmiServerMailBoxStub(port), UnicastRemoteObject.exportObject(new MailBoxServer(), 0));
		return registry;
	}

	/**
	 * Runs the server until the process is stopped.
	 *
	 * @param args the port of the registry
	 * @throws Exception if the registry cannot be started
	 */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
		System.out.println("mailbox bound on port " + args[0]); //$NON-NLS-1$
		Thread.currentThread().join();
	}
}

/**
 * The remote interface of the mailbox on the server side (RMI refuses to export an interface with a static method,
 * such as {@link IMailBox#getRmiServerMailBoxStub(Integer)}, directly).
 */
interface ServerMailBox extends IMailBox {
}
