/*
 * Runs the generateProject service of the start script on the copied "mp1" scratch project, then
 * checks what is left on disk. It checks the Cortex-M4 project and its in-RAM link script with its
 * memory regions, the MPU resource files, and the Cortex-A7 project with its DeviceTree folder
 * link and manifest. The second test reaches the start script through a symbolic link whose name
 * holds a space, and checks that the manifest is still written. Each test gets a fresh temporary
 * folder, which holds both the project copy and the workspace "ws".
 */
package com.st.stm32cube.ide.common.services.mx.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.common.services.mx.ScratchProject;
import com.st.stm32cube.ide.common.services.mx.rcp.CubeIdeServicesRun;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * {@code generateProject} on a 3.x scratch file for the STM32MP1 (STM32MP157CACx): a device tree project for the
 * Cortex-A7 and the Cortex-M4 firmware project, set up outside the root folder ({@code underRoot} false), with a
 * device tree repository.
 */
class MpuGenerateTest {

	/**
	 * The only link script the Cortex-M4 project may have. Both build configurations must name it
	 * through workspace_loc and ProjName, and the in-flash script must be absent.
	 */
	private static final String RAM_LD = "STM32MP157CACX_RAM.ld";

	@TempDir
	Path dir;

	@Test
	void mp1GivesTheCortexM4ProjectAndTheDeviceTreeOfTheRichOsProject() throws Exception {
		// The copy is placed under the temporary folder, and the generated project lives in its
		// MyProj folder, with the scratch file .cube at its root.
		Path project = ScratchProject.copy("mp1", dir).resolve("MyProj");
		Path scratchFile = project.resolve(".cube");
		CubeIdeServicesRun run = CubeIdeServicesRun.run(dir.resolve("ws"), "generateProject", "-cubeScratchFile",
				scratchFile.toString());
		// The program output is the failure message, so a nonzero exit shows what the service
		// logged.
		assertEquals(0, run.exitCode, run.output);
		assertFalse(Files.exists(scratchFile), "the scratch file is deleted");

		// The Cortex-M4 project: MPU nature, in-RAM link script in both configurations (MPU build configurations)
		Path cm4 = project.resolve("STM32CubeIDE/CM4");
		assertTrue(read(cm4.resolve(".project")).contains("<name>MyProj_CM4</name>"));
		assertTrue(read(cm4.resolve(".project")).contains("com.st.stm32cube.ide.mpu.MPUEmbeddedMCUProjectNature"));
		String cproject = read(cm4.resolve(".cproject"));
		assertTrue(cproject.contains("name=\"Debug\"") && cproject.contains("name=\"Release\""), cproject);
		// Captures the value of every linker script option in .cproject. Each value must be the
		// RAM script, and exactly two must be found, one per Debug and Release configuration.
		Matcher script = Pattern.compile("linker\\.option\\.script\" value=\"([^\"]*)\"").matcher(cproject);
		int scripts = 0;
		while (script.find()) {
			assertEquals("${workspace_loc:/${ProjName}/" + RAM_LD + "}", script.group(1));
			scripts++;
		}
		assertEquals(2, scripts, cproject);

		// The link script from the memory banks of the scratch file (MPU template), and no in-flash one
		String ld = read(cm4.resolve(RAM_LD));
		// (?s) lets .* span lines and \s+ absorbs the padding. The regions must come in this
		// order, with m_ipc_shm last right before the closing brace of the MEMORY block.
		assertTrue(ld.matches("(?s).*m_interrupts\\s+\\(rx\\)\\s+: ORIGIN = 0x00000000, LENGTH = 664\\s+"
				+ "m_text\\s+\\(rx\\)\\s+: ORIGIN = 0x10000000, LENGTH = 128K\\s+"
				+ "m_data\\s+\\(xrw\\)\\s+: ORIGIN = 0x10020000, LENGTH = 128K\\s+"
				+ "m_ipc_shm\\s+\\(xrw\\)\\s+: ORIGIN = 0x10040000, LENGTH = 32K\\s+\\}.*"), ld);
		assertTrue(ld.contains("_Min_Heap_Size = 0x200;") && ld.contains("_Min_Stack_Size = 0x400;"), ld);
		assertTrue(ld.contains("__OPENAMP_region_start__ = ORIGIN(m_ipc_shm);"), ld);
		assertFalse(Files.exists(cm4.resolve("STM32MP157CACX_FLASH.ld")));

		// The MPU resources: system calls, and the remoteproc script of the project's binary
		assertTrue(Files.exists(cm4.resolve("Core/Src/syscalls.c")) && Files.exists(cm4.resolve("Core/Src/sysmem.c")));
		assertTrue(Files.exists(cm4.resolve("Core/Startup/startup_stm32mp157cacx.s")));
		assertTrue(Files.exists(cm4.resolve("RemoteProc/README")));
		// The firmware name is the project name with the _CM4 suffix and .elf, so the script loads
		// this project's binary.
		assertTrue(read(cm4.resolve("RemoteProc/fw_cortex_m4.sh")).contains("fmw_name=\"MyProj_CM4.elf\""));

		// The device tree: linked into the rich OS (Cortex-A7) project, with its manifest
		Path ca7 = project.resolve("STM32CubeIDE/CA7");
		// The DeviceTree folder is under MyProj/CA7, not under STM32CubeIDE/CA7. The .project link
		// must hold its absolute path, and Pattern.quote keeps separators and dots literal.
		Path deviceTree = project.resolve("CA7/DeviceTree");
		assertTrue(read(ca7.resolve(".project")).matches("(?s).*<link>\\s*<name>DeviceTree</name>\\s*<type>2</type>\\s*"
				+ "<location>" + Pattern.quote(deviceTree.toString()) + "</location>.*"), read(ca7.resolve(".project")));
		Properties manifest = new Properties();
		// Properties parses the key=value lines, and try-with-resources closes the reader even if
		// loading fails.
		try (Reader reader = Files.newBufferedReader(ca7.resolve("manifest.prop"))) {
			manifest.load(reader);
		}
		assertEquals("5.0.0", manifest.getProperty("MANIFEST_VERSION"));
		// Both paths are relative to the CA7 project folder and go through the project name.
		assertEquals("./DeviceTree/MyProj/kernel", manifest.getProperty("KERNEL_DT"));
		assertEquals("./DeviceTree/MyProj/tf-a", manifest.getProperty("TFA_DT"));
		assertFalse(Files.exists(ca7.resolve(".cproject")), "no build configurations for the device tree project");
	}

	@Test
	void theManifestIsWrittenWhenTheProgramIsInAFolderWithASpace() throws Exception {
		Path project = ScratchProject.copy("mp1", dir).resolve("MyProj");
		// The link points at user.dir, where the start script lives, so the script runs from a
		// path holding a space. CubeIdeServicesRun cannot do this because it always builds the
		// path from user.dir itself.
		Path install = Files.createSymbolicLink(dir.resolve("install dir"), Paths.get(System.getProperty("user.dir")));
		try {
			Process process = new ProcessBuilder(install.resolve("cubeide-services").toString(), "-data",
					dir.resolve("ws").toString(), "generateProject", "-csf", project.resolve(".cube").toString())
					.redirectErrorStream(true).start();
			// All output is read before waitFor, so the child never stalls on a full pipe.
			// Standard error is merged into it.
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(0, process.waitFor(), output);
			assertTrue(read(project.resolve("STM32CubeIDE/CA7/manifest.prop")).contains("MANIFEST_VERSION=5.0.0"), output);
		} finally {
			// Removes only the link, not the folder it points to.
			Files.delete(install);
		}
	}

	private static String read(Path file) throws Exception {
		return Files.readString(file);
	}
}
