package com.st.stm32cube.ide.common.services.mx.rcp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the program as a user does: the start script at the root of the project, in a new process.
 */
public final class CubeIdeServicesRun {

	/** Exit code of the process */
	public final int exitCode;

	/** Standard output and error of the process */
	public final String output;

	private CubeIdeServicesRun(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	/**
	 * Runs {@code cubeide-services -data <workspace> <args>...}.
	 *
	 * @param workspace the Eclipse workspace
	 * @param environment variables added to the environment of the process
	 * @param args the service and its options
	 * @return the exit code and the output
	 */
	public static CubeIdeServicesRun run(Path workspace, Map<String, String> environment, String... args)
			throws IOException, InterruptedException {
		// The working directory of the test run must be the project root, where the start script
		// is.
		Path root = Paths.get(System.getProperty("user.dir"));
		List<String> command = new ArrayList<>(Arrays.asList(root.resolve("cubeide-services").toString(), "-data",
				workspace.toString()));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so the output holds both streams in the
		// order written.
		ProcessBuilder builder = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true);
		// Entries are added to the inherited environment and replace variables of the same name.
		builder.environment().putAll(environment);
		Process process = builder.start();
		// readAllBytes returns only when the process closes its output, so the pipe never fills.
		// The timeout below only counts from then.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			// After 5 minutes the process is killed forcibly.
			process.destroyForcibly();
		}
		return new CubeIdeServicesRun(process.exitValue(), output);
	}

	/**
	 * Runs {@code cubeide-services -data <workspace> <args>...} with the environment of the tests.
	 */
	public static CubeIdeServicesRun run(Path workspace, String... args) throws IOException, InterruptedException {
		// No added variables: the process inherits the test environment as it is.
		return run(workspace, Map.of(), args);
	}
}
