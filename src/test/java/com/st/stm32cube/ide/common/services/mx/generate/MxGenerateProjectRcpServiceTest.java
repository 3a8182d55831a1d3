/*
 * Runs generateProject through the start script on the copied single-core "f407" 2.0 scratch
 * project and checks natures, build configurations, link scripts and resource files. A second test
 * points STM32CUBEIDE_RESOURCES at a folder with a bare_project link script and checks that it is
 * used as the base. The error tests use an unknown device or a missing scratch file. They check
 * the exit code, which is the low byte of the error number, and how often the error message is
 * printed.
 */
package com.st.stm32cube.ide.common.services.mx.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.common.services.mx.ScratchProject;
import com.st.stm32cube.ide.common.services.mx.rcp.CubeIdeServicesRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * generateProject on a 2.0 scratch file of a single-core MCU, and on bad scratch files, through the start script.
 */
class MxGenerateProjectRcpServiceTest {

	@TempDir
	Path dir;

	@Test
	void aSingleCoreScratchFileGivesOneCdtProject() throws Exception {
		Path project = ScratchProject.copy("f407", dir).resolve("MyProj");
		CubeIdeServicesRun run = CubeIdeServicesRun.run(dir.resolve("ws"), "generateProject", "-csf",
				project.resolve(".cube").toString());
		assertEquals(0, run.exitCode, run.output);

		String natures = Files.readString(project.resolve(".project"));
		assertTrue(natures.contains("<nature>org.eclipse.cdt.core.cnature</nature>"), natures);
		assertTrue(natures.contains("<nature>com.st.stm32cube.ide.mcu.MCUSingleCpuProjectNature</nature>"), natures);
		assertTrue(natures.contains("<nature>com.st.stm32cube.ide.mcu.MCURootProjectNature</nature>"), natures);

		// Splitting on "<configuration " yields the text before the first one plus one piece per
		// configuration, so a length of 3 means exactly two configurations.
		String[] configurations = Files.readString(project.resolve(".cproject")).split("<configuration ");
		assertEquals(3, configurations.length);
		String debug = configurations[1];
		String release = configurations[2];
		assertTrue(debug.contains("name=\"Debug\"") && release.contains("name=\"Release\""));
		for (String configuration : configurations) {
			// Fails only for a piece that has a toolChain but lacks any of the expected values.
			// The header piece has no toolChain and passes.
			assertFalse(configuration.contains("<toolChain") && !(configuration.contains("value=\"STM32F407VGTx\"")
					&& configuration.contains("value=\"fpv4-sp-d16\"") && configuration.contains("<listOptionValue value=\"USE_HAL_DRIVER\"/>")
					&& configuration.contains("<listOptionValue value=\"../Core/Inc\"/>") && configuration.contains("<entry name=\"Core\"/>")
					&& configuration.contains("value=\"${workspace_loc:/${ProjName}/STM32F407VGTX_FLASH.ld}\"")), configuration);
		}
		assertTrue(release.contains("optimization.level\" value=\"-Os\""), release);
		assertTrue(debug.contains("cpuclock\" value=\"168\""), debug);

		String flashLinkScript = Files.readString(project.resolve("STM32F407VGTX_FLASH.ld"));
		assertTrue(flashLinkScript.matches("(?s).*RAM\\s+\\(xrw\\)\\s+: ORIGIN = 0x20000000, LENGTH = 128K.*"), flashLinkScript);
		assertTrue(flashLinkScript.contains("_Min_Heap_Size = 0x200;") && flashLinkScript.contains("_Min_Stack_Size = 0x400;"));
		// Unlike the MPU case, the in-RAM script is generated too.
		assertTrue(Files.exists(project.resolve("STM32F407VGTX_RAM.ld")));
		assertTrue(Files.exists(project.resolve("Core/Startup/startup_stm32f407vgtx.s")));
		assertTrue(Files.exists(project.resolve("Core/Src/syscalls.c")) && Files.exists(project.resolve("Core/Src/sysmem.c")));
		assertFalse(Files.exists(project.resolve(".cube")));
	}

	@Test
	void aResourcesLinkScriptNamedAfterTheWholePartNumberIsTheProjectOne() throws Exception {
		Path project = ScratchProject.copy("f407", dir).resolve("MyProj");
		Path linkScripts = Files.createDirectories(dir.resolve("resources/bare_project"));
		// The file starts with a marker comment and a heap size of 0. The result must keep the
		// marker and carry 0x200, which shows the file was taken and then patched.
		Files.writeString(linkScripts.resolve("STM32F407VGTX_FLASH.ld"), "/* resources link script */\n_Min_Heap_Size = 0;\n");
		CubeIdeServicesRun run = CubeIdeServicesRun.run(dir.resolve("ws"),
				Map.of("STM32CUBEIDE_RESOURCES", dir.resolve("resources").toString()), "generateProject", "-csf",
				project.resolve(".cube").toString());
		assertEquals(0, run.exitCode, run.output);

		String flashLinkScript = Files.readString(project.resolve("STM32F407VGTX_FLASH.ld"));
		assertTrue(flashLinkScript.startsWith("/* resources link script */") && flashLinkScript.contains("_Min_Heap_Size = 0x200;"),
				flashLinkScript);
	}

	@Test
	void anUnknownDeviceEndsWithItsErrorAfterTheCleanup() throws Exception {
		Path scratchFile = ScratchProject.copy("f407", dir).resolve("MyProj/.cube");
		// Every occurrence of the device name is replaced.
		Files.writeString(scratchFile, Files.readString(scratchFile).replace("STM32F407VGTx", "STM32F999ZZTx"));
		CubeIdeServicesRun run = CubeIdeServicesRun.run(dir.resolve("ws"), "generateProject", "-csf", scratchFile.toString());
		// 87503 & 0xFF = 207.
		assertEquals(87503 & 0xFF, run.exitCode, run.output);
		assertTrue(run.output.contains("ERROR (87503): The cube scratch file describes an unsupported project."), run.output);
		// the cleanup checks the scratch file again
		assertEquals(2 * 2, run.output.split("The device STM32F999ZZTx is not supported.").length - 1, run.output);
		// Nothing of the project is left after the failure.
		assertFalse(Files.exists(scratchFile.resolveSibling(".project")));
	}

	@Test
	void aMissingScratchFileEndsWithItsErrorAfterTheCleanup() throws Exception {
		// The project is not copied, so this path does not exist.
		String scratchFile = dir.resolve("MyProj/.cube").toString();
		CubeIdeServicesRun run = CubeIdeServicesRun.run(dir.resolve("ws"), "generateProject", "-csf", scratchFile);
		// 87501 & 0xFF = 205.
		assertEquals(87501 & 0xFF, run.exitCode, run.output);
		assertTrue(run.output.contains("ERROR (87501): The cube scratch file " + scratchFile + " cannot be read."), run.output);
		// the check, the cleanup's own check, the failure and the exit data
		assertEquals(4, run.output.split("The cube scratch file " + scratchFile + " cannot be read.").length - 1, run.output);
	}
}
