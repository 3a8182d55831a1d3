package com.st.stm32cube.ide.common.services.mx.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.common.services.mx.ScratchProject;
import com.st.stm32cube.ide.common.services.mx.rcp.CubeIdeServicesRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * generateProject on 3.x scratch files of multi-project parts, through the start script: the root project and one
 * sub-project per core (dual-core STM32H745ZITx) or per security context (TrustZone STM32L552ZETxQ).
 */
class MultiProjectGenerateTest {

	/**
	 * Prefix stripped from each option's superClass, which leaves keys such as option.target_mcu
	 * or tool.c.linker.option.script.
	 */
	private static final String OPTION = "com.st.stm32cube.ide.mcu.gnu.managedbuild.";

	@TempDir
	Path dir;

	/** The file names the MultiCore structure, whose CM7/CM4 contexts are no IDE project structure contexts */
	@Test
	void dualCoreGivesOneProjectPerCore() throws Exception {
		// generate has already checked the root project, which has no C nature and no .cproject.
		Path root = generate("h745");
		String ld = "${workspace_loc:/${ProjName}/STM32H745ZITX_FLASH.ld}";
		// CM7 expects CPU id "0" and CM4 expects "1". Both expect the same script string because
		// it resolves through ${ProjName} into each project's own folder.
		Path cm7 = assertSubProject(root.resolve("CM7"), "MyProj_CM7", "STM32H745ZITx", "0", "fpv5-d16", ld,
				"startup_stm32h745zitx.s");
		// assertMemory compares the whole set of regions, so an extra or missing region fails too.
		assertMemory(cm7.resolve("STM32H745ZITX_FLASH.ld"), "_Min_Heap_Size = 0x200;",
				"RAM_D1 (xrw) : ORIGIN = 0x24000000, LENGTH = 512K", "FLASH (rx) : ORIGIN = 0x08000000, LENGTH = 1024K");
		Path cm4 = assertSubProject(root.resolve("CM4"), "MyProj_CM4", "STM32H745ZITx", "1", "fpv4-sp-d16", ld,
				"startup_stm32h745zitx.s");
		// The CM4 gets a smaller heap (0x100), RAM_D2, and the flash bank at 0x08100000, right
		// after the CM7's 1024K.
		assertMemory(cm4.resolve("STM32H745ZITX_FLASH.ld"), "_Min_Heap_Size = 0x100;",
				"RAM_D2 (xrw) : ORIGIN = 0x10000000, LENGTH = 288K", "FLASH (rx) : ORIGIN = 0x08100000, LENGTH = 1024K");
	}

	@Test
	void trustZoneGivesSecureAndNonSecureProjects() throws Exception {
		Path root = generate("l552");
		String ld = "${workspace_loc:/${ProjName}/STM32L552ZETXQ_FLASH.ld}";
		// Unlike the dual-core case, both TrustZone projects expect CPU id "0" and the same FPU.
		Path secure = assertSubProject(root.resolve("Secure"), "MyProj_Secure", "STM32L552ZETxQ", "0", "fpv5-sp-d16",
				ld, "startup_stm32l552zetxq.s");
		assertTrue(natures(secure).contains("com.st.stm32cube.ide.mcu.MCUSecureProjectNature"));
		assertMemory(secure.resolve("STM32L552ZETXQ_FLASH.ld"), "_estack = ORIGIN(RAM) + LENGTH(RAM);",
				"RAM (xrw) : ORIGIN = 0x30000000, LENGTH = 96K", "FLASH (rx) : ORIGIN = 0x0C000000, LENGTH = 256K");
		Path nonSecure = assertSubProject(root.resolve("NonSecure"), "MyProj_NonSecure", "STM32L552ZETxQ", "0",
				"fpv5-sp-d16", ld, "startup_stm32l552zetxq.s");
		assertTrue(natures(nonSecure).contains("com.st.stm32cube.ide.mcu.MCUNonSecureProjectNature"));
		// The non-secure build uses the object produced in the Debug folder of the secure project.
		assertTrue(Files.readString(nonSecure.resolve(".cproject"))
				.contains("${workspace_loc:/MyProj_Secure/Debug/secure_nsclib.o}"));
		// The non-secure regions (0x20018000, 0x08040000) differ from the secure ones (0x30000000,
		// 0x0C000000), with the same lengths.
		assertMemory(nonSecure.resolve("STM32L552ZETXQ_FLASH.ld"), "_estack = ORIGIN(RAM) + LENGTH(RAM);",
				"RAM (xrw) : ORIGIN = 0x20018000, LENGTH = 96K", "FLASH (rx) : ORIGIN = 0x08040000, LENGTH = 256K");
	}

	/** A project excluded from the import is neither checked for its startup file and FPU nor set up */
	@Test
	void anExcludedProjectIsSkipped() throws Exception {
		// Pairs of replacements: CM4 is marked excluded, its startup path points to missing.s, and
		// "<fpu>SP</fpu>" is removed. Any of these would fail CM4 if it were checked, so success
		// shows it was skipped.
		Path root = copyEdited("h745", "<ProjectName>CM4</ProjectName>", "<ProjectName>CM4</ProjectName><Excluded>true</Excluded>",
				"CM4/Core/Startup/startup_stm32h745zitx.s", "CM4/Core/Startup/missing.s", "<fpu>SP</fpu>", "");
		CubeIdeServicesRun run = generateEdited(root);
		assertEquals(0, run.exitCode, run.output);
		assertTrue(Files.exists(root.resolve("CM7/.cproject")));
		// The excluded CM4 folder gets no .project, while CM7 is fully set up.
		assertFalse(Files.exists(root.resolve("CM4/.project")));
	}

	/** Errors of files without configuration, or with an unknown device and no structure */
	@Test
	void badFilesEndWithTheirError() throws Exception {
		// Renaming the config tags leaves the file with no configuration item.
		CubeIdeServicesRun run = generateEdited(copyEdited("h745", "<config>", "<notAConfig>", "</config>", "</notAConfig>"));
		// Only the low byte of the error number reaches the exit code: 85008 & 0xFF = 85008 − 332
		// × 256 = 16.
		assertEquals(85008 & 0xFF, run.exitCode, run.output);
		assertTrue(run.output.contains("ERROR (85008): ERROR__CUBESCRATCHFILE__CONFIGITEM_REQUIRED"), run.output);
		// Drops the structure and names an unknown device, so no structure can be derived. 87503 &
		// 0xFF gives exit code 207.
		run = generateEdited(copyEdited("h745", "<Structure>MultiCore</Structure>", "", "STM32H745ZITx", "STM32H999ZZTx"));
		assertEquals(87503 & 0xFF, run.exitCode, run.output);
		assertTrue(run.output.contains("ERROR (87503): The cube scratch file describes an unsupported project."), run.output);
	}

	/** A project of the workspace is in the CM4 folder: the sub-project error is reported and the files stay */
	@Test
	void aSubProjectThatCannotBeCreatedFailsWithItsErrorAndKeepsTheFiles() throws Exception {
		Path root = ScratchProject.copy("h745", dir.resolve("src")).resolve("MyProj");
		Path cm4 = root.resolve("CM4");
		// Copies f407 into the CM4 folder. Its .cube is edited so the project path is the CM4
		// folder and the name is Other, and its .ioc is copied as Other.ioc. After the first run,
		// the workspace holds a project in that folder.
		Path other = ScratchProject.copy("f407", cm4).resolve("MyProj/.cube");
		Files.writeString(other, Files.readString(other).replace("<ProjectPath>" + other.getParent() + "<",
				"<ProjectPath>" + cm4 + "<").replace("<ProjectName>MyProj<", "<ProjectName>Other<"));
		Files.copy(other.resolveSibling("MyProj.ioc"), cm4.resolve("Other.ioc"));
		Path workspace = dir.resolve("ws");
		// This run must succeed, or the later failure would test nothing.
		assertEquals(0, CubeIdeServicesRun.run(workspace, "generateProject", "-csf", other.toString()).exitCode);

		CubeIdeServicesRun run = CubeIdeServicesRun.run(workspace, "generateProject", "-csf",
				root.resolve(".cube").toString());
		// 105 is below 256, so the exit code is the error number itself.
		assertEquals(105, run.exitCode, run.output);
		assertTrue(run.output.contains("ERROR (105): The project cannot be set up: Invalid project description."),
				run.output);
		// The failure removes neither the generated sources, the .ioc, nor the other project's
		// .project.
		assertTrue(Files.exists(root.resolve("MyProj.ioc")) && Files.exists(root.resolve("CM7/Core/Src/main.c"))
				&& Files.exists(cm4.resolve(".project")), run.output);
	}

	/** Copies jobs/&lt;name&gt; into a new folder with the given replacements (pairs) in MyProj/.cube */
	private Path copyEdited(String name, String... replacements) throws Exception {
		// createTempDirectory gives a new folder for each call, so edited copies of the same job
		// never overlap.
		Path root = ScratchProject.copy(name, Files.createTempDirectory(dir, name)).resolve("MyProj");
		String cube = Files.readString(root.resolve(".cube"));
		// Steps by two over replacement and value. An odd count throws
		// ArrayIndexOutOfBoundsException, and String.replace changes every literal match.
		for (int i = 0; i < replacements.length; i += 2) {
			cube = cube.replace(replacements[i], replacements[i + 1]);
		}
		Files.writeString(root.resolve(".cube"), cube);
		return root;
	}

	private static CubeIdeServicesRun generateEdited(Path root) throws Exception {
		// The workspace is a sibling of MyProj inside that call's own temporary folder.
		return CubeIdeServicesRun.run(root.resolveSibling("ws"), "generateProject", "-csf", root.resolve(".cube").toString());
	}

	/** Runs generateProject on jobs/&lt;name&gt;/MyProj/.cube and checks the root project */
	private Path generate(String name) throws Exception {
		Path root = ScratchProject.copy(name, dir.resolve("src")).resolve("MyProj");
		CubeIdeServicesRun run = CubeIdeServicesRun.run(dir.resolve("ws"), "generateProject", "-cubeScratchFile",
				root.resolve(".cube").toString());
		assertEquals(0, run.exitCode, run.output);
		assertFalse(Files.exists(root.resolve(".cube")), "scratch file deleted");
		assertTrue(Files.exists(root.resolve("MyProj.ioc")));
		List<String> natures = natures(root);
		assertTrue(natures.contains("com.st.stm32cube.ide.mcu.MCURootProjectNature"), natures.toString());
		// The root project is a container, not a C build project.
		assertFalse(natures.contains("org.eclipse.cdt.core.cnature"), natures.toString());
		assertFalse(Files.exists(root.resolve(".cproject")));
		return root;
	}

	/** Checks the natures, the Debug and Release configurations, the startup and the syscalls/sysmem of a sub-project */
	private static Path assertSubProject(Path project, String name, String mcu, String cpuId, String fpu,
			String linkScript, String startup) throws Exception {
		assertTrue(Files.readString(project.resolve(".project")).contains("<name>" + name + "</name>"));
		assertTrue(natures(project).containsAll(Arrays.asList("com.st.stm32cube.ide.mcu.MCUProjectNature",
				"org.eclipse.cdt.core.cnature", "org.eclipse.cdt.managedbuilder.core.managedBuildNature")));
		// getElementsByTagName searches at every depth, so options of every tool in the
		// configuration are collected.
		NodeList configurations = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(project.resolve(".cproject").toFile()).getElementsByTagName("configuration");
		Set<String> configNames = new HashSet<>();
		for (int i = 0; i < configurations.getLength(); i++) {
			Element configuration = (Element) configurations.item(i);
			configNames.add(configuration.getAttribute("name"));
			// Keyed by the stripped superClass. If several elements share a key, the last one read
			// wins.
			Map<String, String> options = new HashMap<>();
			NodeList optionList = configuration.getElementsByTagName("option");
			for (int j = 0; j < optionList.getLength(); j++) {
				Element option = (Element) optionList.item(j);
				options.put(option.getAttribute("superClass").replace(OPTION, ""), option.getAttribute("value"));
			}
			String where = name + " " + configuration.getAttribute("name") + " " + options;
			assertEquals(mcu, options.get("option.target_mcu"), where);
			assertEquals(cpuId, options.get("option.target_cpuid"), where);
			assertEquals(fpu, options.get("option.fpu"), where);
			assertEquals(linkScript, options.get("tool.c.linker.option.script"), where);
		}
		// Set equality: exactly Debug and Release, in any order.
		assertEquals(Set.of("Debug", "Release"), configNames);
		assertTrue(Files.exists(project.resolve("Core/Startup/" + startup)));
		assertTrue(Files.exists(project.resolve("Core/Src/syscalls.c")));
		assertTrue(Files.exists(project.resolve("Core/Src/sysmem.c")));
		return project;
	}

	/** Checks a line of a link script and its MEMORY regions (whitespace collapsed) */
	private static void assertMemory(Path ld, String line, String... regions) throws Exception {
		String content = Files.readString(ld);
		assertTrue(content.contains(line), content);
		// The block must begin on a new line, and the capture stops at the first '}'. Only the
		// first MEMORY block is checked.
		Matcher memory = Pattern.compile("\nMEMORY\\s*\\{([^}]*)\\}").matcher(content);
		assertTrue(memory.find(), content);
		// Each line is trimmed, runs of whitespace become one space, and blank lines are dropped.
		// For example, "  RAM_D1    (xrw) : ORIGIN = 0x24000000,   LENGTH = 512K" becomes the
		// expected text. Set comparison ignores order.
		assertEquals(Set.of(regions), Arrays.stream(memory.group(1).split("\n")).map(l -> l.trim().replaceAll("\\s+", " "))
				.filter(l -> !l.isEmpty()).collect(Collectors.toSet()));
	}

	private static List<String> natures(Path project) throws Exception {
		// Returns the nature texts in document order, one entry per nature element.
		NodeList natures = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(project.resolve(".project").toFile()).getElementsByTagName("nature");
		List<String> list = new ArrayList<>();
		for (int i = 0; i < natures.getLength(); i++) {
			list.add(natures.item(i).getTextContent());
		}
		return list;
	}
}
