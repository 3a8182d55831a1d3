/*
 * Runs the start script with bad command lines, the version service, and -rmiServerPort against a
 * registry started by MailBoxServer. Each case checks the exit code and the merged output.
 */
package com.st.stm32cube.ide.common.services.mx.rcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.common.services.mx.rcp.rmi.MailBoxServer;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line, the usage and the version service, through the start script.
 */
class CubeIdeServicesTest {

	@TempDir
	Path workspace;

	@Test
	void badCommandLinesPrintTheErrorAndTheUsage() throws Exception {
		// Calling with no service prints the error and the list of services.
		CubeIdeServicesRun run = CubeIdeServicesRun.run(workspace);
		assertTrue(run.output.contains("ERROR__USAGE__NO_ARGS"), run.output);
		assertTrue(run.output.contains("version: Shows the product"), run.output);
		assertTrue(run.output.contains("generateProject: "), run.output);
		assertTrue(run.output.contains("updateProject: "), run.output);
		assertNotEquals(0, run.exitCode);

		run = CubeIdeServicesRun.run(workspace, "noSuchService");
		assertTrue(run.output.contains("ERROR__SERVICE__NOTFOUND"), run.output);
		assertTrue(run.output.contains("version: Shows the product"), run.output);
		assertNotEquals(0, run.exitCode);

		// An option error prints that service's option usage, not the service list.
		run = CubeIdeServicesRun.run(workspace, "generateProject", "-language", "C");
		assertTrue(run.output.contains("The mandatory option -cubeScratchFile is missing."), run.output);
		assertTrue(run.output.contains("-cubeScratchFile | -csf (optional: false)"), run.output);
		assertFalse(run.output.contains("version: Shows the product"), run.output);
		assertNotEquals(0, run.exitCode);
	}

	@Test
	void versionLogsTheBuildVersion() throws Exception {
		CubeIdeServicesRun run = CubeIdeServicesRun.run(workspace, "version");
		assertEquals(0, run.exitCode, run.output);
		// The build number must be exactly twelve digits.
		assertTrue(run.output.matches("(?s).*Service run.*version 1\\.0\\.0 \\(build \\d{12}\\).*"), run.output);
	}

	@Test
	void theMailBoxOfTheRmiServerTakesTheExitData() throws Exception {
		int port;
		// Binds port 0 to get a free port, then closes the socket so the registry can use it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Registry registry = MailBoxServer.start(port);
		try {
			CubeIdeServicesRun run = CubeIdeServicesRun.run(workspace, "version", "-rmiServerPort", String.valueOf(port));
			assertEquals(0, run.exitCode, run.output);
			// While the registry listens, the INFO (0) exit line is not in the output.
			assertFalse(run.output.contains("INFO (0)"), run.output);
		} finally {
			// true forces the unexport even with calls in progress, so the next run finds no
			// server on that port.
			UnicastRemoteObject.unexportObject(registry, true);
		}
		// With no server on the port, the exit line appears in the output again. The exit code is
		// not checked here.
		CubeIdeServicesRun run = CubeIdeServicesRun.run(workspace, "version", "-rmiServerPort", String.valueOf(port));
		assertTrue(run.output.contains("INFO (0)"), run.output);
	}
}
