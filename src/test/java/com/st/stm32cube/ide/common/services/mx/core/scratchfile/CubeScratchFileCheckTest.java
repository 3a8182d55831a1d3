package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.CubeScratchFileCheckerFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker.ReturnCode;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileParserFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parse and check of cube scratch files 2.0 and 3.x: the rules that reject a file, and valid files.
 */
public class CubeScratchFileCheckTest {

	@TempDir
	Path dir;

	/** The 3.x checker and the IDE adapter look the device up in the product DB */
	@BeforeAll
	static void useTestProductDb() throws Exception {
		MCUProductDbResources.setTestOrientedSupportedTargetsBoardDefFile(
				new File(CubeScratchFileCheckTest.class.getResource("targets.xml").toURI()));
	}

	@AfterAll
	static void resetProductDb() {
		// Cleared so later test classes do not look targets up in this file.
		MCUProductDbResources.setTestOrientedSupportedTargetsBoardDefFile(null);
	}

	/** Makes the files a scratch file refers to: HAL_Driver, CMSIS, the .ioc, the startup and a linker script. */
	@BeforeEach
	void makeProjectFiles() throws Exception {
		// The temporary folder is new for each test, so the files are made again before each one.
		Files.createDirectories(dir.resolve("Drivers/STM32F4xx_HAL_Driver"));
		Files.createDirectories(dir.resolve("Drivers/CMSIS"));
		Files.createFile(dir.resolve("Drivers/CMSIS/STM32F407VGTX_FLASH.ld"));
		Files.createFile(dir.resolve("MyProj.ioc"));
		Files.createFile(dir.resolve("startup_stm32f407vgtx.s"));
	}

	/** Writes the resource with @DIR@ set and the given replacements (pairs), and parses it. */
	private ICubeScratchFileParser parse(String resource, String... replacements) throws Exception {
		String text;
		try (InputStream is = getClass().getResourceAsStream(resource)) {
			text = new String(is.readAllBytes(), StandardCharsets.UTF_8).replace("@DIR@", dir.toString());
		}
		// Replacements come in pairs (old text, new text), applied in order after @DIR@; an odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < replacements.length; i += 2) {
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		// Each parse in a test overwrites the same file.
		File file = dir.resolve("scratch.xml").toFile();
		Files.writeString(file.toPath(), text);
		return CubeScratchFileParserFactory.createCubeScratchFileParser(file);
	}

	private ReturnCode check(String resource, String... replacements) throws Exception {
		return CubeScratchFileCheckerFactory.createCubeScratchFileChecker(null, parse(resource, replacements)).check(false);
	}

	private static Set<String> uniqueNames(ICubeScratchFileParser parser) {
		Set<String> names = new HashSet<>();
		for (CubeScratchFileConfig config : parser.getConfigs()) {
			names.add(config.getUniqueConfigName());
		}
		return names;
	}

	@Test
	void rejectsInvalidFiles() throws Exception {
		String v2 = "scratch-v2.xml";
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__TOOLCHAIN_UNSUPPORTED,
				check(v2, ">STM32CubeIDE<", ">Keil<"));
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__CONFIGITEM_REQUIRED,
				check(v2, "<name>MyProj</name>", ""));
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID,
				check(v2, "<memory ", "<notAMemory "));
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID,
				check(v2, "size=\"131072\"", "size=\"0x20000\""));
		// An unsupported file version fails in the parser, before any checker exists.
		assertThrows(CoreException.class, () -> parse(v2, "<FileVersion>2.0", "<FileVersion>1.1"));
	}

	@Test
	void acceptsValid20File() throws Exception {
		ICubeScratchFileParser parser = parse("scratch-v2.xml");
		assertEquals(ReturnCode.SUCCESS, CubeScratchFileCheckerFactory.createCubeScratchFileChecker(null, parser).check(false));
		assertEquals(Set.of("MyProj"), uniqueNames(parser));
		// the adapter of a 2.0 file (configurations without project) as the link script and project update use it
		CubeScratchFileParserIdeAdapter adapter = new CubeScratchFileParserIdeAdapter(parser);
		assertFalse(adapter.isRemoveIsrVector("MyProj"));
		assertEquals(Set.of("Src/old.c"), adapter.getFilesToRemove("MyProj"));
	}

	@Test
	void acceptsValid3xFile() throws Exception {
		ICubeScratchFileParser parser = parse("scratch-v3.xml");
		assertEquals(ReturnCode.SUCCESS, CubeScratchFileCheckerFactory.createCubeScratchFileChecker(null, parser).check(false));

		// configurations are keyed by project: both projects have a "Debug" configuration
		assertEquals(Set.of("Appli/Debug", "Boot/Debug"), uniqueNames(parser));
		CubeScratchFileConfig appli = CubeScratchFileConfig.getConfig("Appli/Debug");
		// Strategies are read back as the text of the file, per configuration.
		assertEquals("1", parser.getThreadSafeStrategy(appli));
		assertEquals("2", parser.getThreadSafeStrategy(CubeScratchFileConfig.getConfig("Boot/Debug")));
		assertEquals("Cpp", parser.getProjectNature("Boot"));
		assertEquals("1", parser.getSecure("Boot"));
		assertEquals(Set.of("STM32F407VGTX_FLASH.ld"), parser.getLinkerScriptFiles(appli));
		// a source entry sub-folder excluded from a configuration is excluded from that configuration's build
		assertEquals(Set.of("Drivers" + File.separator + "STM32F4xx_HAL_Driver"), parser.getExcludedFileSet(appli));
	}
}
