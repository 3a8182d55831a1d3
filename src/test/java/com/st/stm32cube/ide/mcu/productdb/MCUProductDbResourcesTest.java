/*
 * Points MCUProductDbResources at a chosen targets definition file through a static test hook,
 * then reads the parsed series, MCUs, boards, CPUs, cores, memories and structures back from
 * getInstance() and checks how they link to each other. The hook is static state shared by all
 * tests, so each test sets it through load and the after-each method clears it. Small helpers turn
 * CPU and memory collections into maps keyed by name so single items can be picked out. One test
 * attaches a capturing appender to the plugin logger to check the error report for a malformed
 * file, and another reads the shipped file from a path relative to the working directory.
 */
package com.st.stm32cube.ide.mcu.productdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.common.ecosystemintegration.core.BoardTypeEnum;
import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.ecosystemintegration.core.MarketingStatusEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Fpu;
import com.st.stm32cube.ide.mcu.productdb.core.FpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.Structure;
import com.st.stm32cube.ide.mcu.productdb.core.TargetsDefinitionFileParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/**
 * Loads targets definition files through the test hook of {@link MCUProductDbResources} and checks the links,
 * memories, FPUs and structures of the parsed targets, the error report of a malformed file, and the shipped
 * targets definition file of the productdb bundle.
 */
public class MCUProductDbResourcesTest {

	/**
	 * Relative path, resolved against the process working directory, so the test has to run from
	 * the directory that holds src/main/bundles.
	 */
	private static final File SHIPPED_FILE = new File(
			"src/main/bundles/com.st.stm32cube.ide.mcu.productdb/resources/board_def/stm32targets.xml");

	@AfterEach
	public void resetHook() {
		// Runs after every test, passed or failed, so a file set by one test does not remain set
		// for tests that run later in the same JVM.
		MCUProductDbResources.setTestOrientedSupportedTargetsBoardDefFile(null);
	}

	private static MCUProductDbResources load(File file) {
		// The hook is set before getInstance is called; the tests expect the instance returned
		// here to reflect the file just given.
		MCUProductDbResources.setTestOrientedSupportedTargetsBoardDefFile(file);
		return MCUProductDbResources.getInstance();
	}

	private static File resource(String name) throws Exception {
		// getResource resolves the name relative to this class's package, so the XML must sit next
		// to the class in the test resources. A missing resource gives null and toURI then throws
		// NullPointerException, and new File(URI) accepts only file: URIs, so the resource cannot
		// come from inside a jar.
		return new File(MCUProductDbResourcesTest.class.getResource(name).toURI());
	}

	private static Map<String, Cpu> cpusByShortName(Mcu mcu) {
		// Collectors.toMap throws IllegalStateException on a duplicate key, so two CPUs with the
		// same short name fail here instead of one silently replacing the other.
		return mcu.getCpus().stream().collect(Collectors.toMap(Cpu::getShortName, Function.identity()));
	}

	private static Map<String, Memory> memoriesByName(Collection<Memory> memories) {
		// As with CPUs, a duplicate memory name throws IllegalStateException instead of keeping
		// only one of the entries.
		return memories.stream().collect(Collectors.toMap(Memory::getName, Function.identity()));
	}

	/** Attributes, namespace prefix, legacy keys: links, FPU defaults, serie structures filtered by target, descendants. */
	@Test
	public void parsesLinksMemoriesFpusAndStructures() throws Exception {
		MCUProductDbResources db = load(resource("targets-test.xml"));

		Mcu mcu = db.getMcu("mcua1");
		Board board = db.getBoard("BOARDA");
		// assertSame, not assertEquals: the board must hold the very Mcu object that getMcu
		// returns, so the links point to shared objects, not copies.
		assertSame(mcu, board.getMcu());
		assertEquals(BoardTypeEnum.Nucleo, board.getBoardType());
		assertEquals(MarketingStatusEnum.ACTIVE, board.getMarketingStatus()); // inherited from the serie

		// Every CPU and core must point back to its owner, and every core must carry an Fpu
		// object; the CM4 below shows that "no FPU" is FpuCoreEnum.None inside an Fpu, not a null.
		for (Cpu cpu : mcu.getCpus()) {
			assertSame(mcu, cpu.getMcu());
			for (Core core : cpu.getCores()) {
				assertSame(cpu, core.getCpu());
				assertNotNull(core.getFpu());
			}
		}
		// CPUs are looked up by their string id, not by position in the collection.
		Cpu cm7 = mcu.getCpu("0");
		Cpu cm4 = mcu.getCpu("1");
		assertEquals(CpuCoreEnum.Cortex_M7, cm7.getCpuCore());
		assertEquals(FpuCoreEnum.FPv5_D16, cm7.getFpu().getFpuCore());
		assertEquals(FpuCoreEnum.None, cm4.getFpu().getFpuCore());
		// 0x80000 is 524288 bytes, i.e. 512 KiB of RAM on the CM7; the CM4 gets an empty
		// collection, not null.
		assertEquals(0x80000, memoriesByName(cm7.getMemories()).get("RAM").getBytesSize());
		assertTrue(cm4.getMemories().isEmpty());

		// If the MCU had no structure, next() would throw NoSuchElementException before the size
		// check runs.
		Structure structure = mcu.getStructures().iterator().next();
		assertEquals(1, mcu.getStructures().size());
		List<String> projects = new ArrayList<>();
		for (Structure.Context context : structure.getContexts()) {
			// Each context becomes "project:cpu:default"; the expected list also fixes the
			// iteration order, CM7 first and marked as the default.
			projects.add(context.getProjectName() + ":" + context.getCpu() + ":" + context.isDefault());
		}
		assertEquals(List.of("CM7:0:true", "CM4:1:false"), projects);

		/* child elements, legacy CPU description, target filter of the serie structures */
		Mcu legacy = db.getMcu("MCUA2");
		// MCUA2's single CPU is looked up by Cpu.DEFAULT_ID rather than by an id such as "0".
		Cpu cm33 = legacy.getCpu(Cpu.DEFAULT_ID);
		assertSame(cm33, cm33.getCores().iterator().next().getCpu());
		assertEquals(CpuCoreEnum.Cortex_M33, cm33.getCpuCore());
		assertEquals(FpuCoreEnum.FPv5_SP_D16, cm33.getFpu().getFpuCore());
		assertTrue(legacy.isTrustZoneSupported());
		// The secure start address is kept as text, so the comparison depends on this exact
		// spelling and case.
		assertEquals("0x0C000000", memoriesByName(legacy.getMemories()).get("FLASH").getSecureStartAddress());
		// An MCU without matching structures gives null rather than an empty collection, so
		// callers must check for null.
		assertNull(legacy.getStructures());

		/* the descendants of a family go down to its boards; a core added alone is linked to its CPU */
		assertEquals(Set.of("SERIEA", "MCUA1", "MCUA2", "BOARDA"),
				db.getSerie("FAMILYA").getDescendants().stream().map(ITargetPart::getName).collect(Collectors.toSet()));
		// A Cpu and Core built by hand, outside the parser, check that addCores alone sets the
		// core's back-link.
		Cpu cpu = new Cpu("2");
		Core core = new Core("2", null, CpuCoreEnum.Cortex_M0, new Fpu(FpuCoreEnum.None));
		cpu.addCores(core);
		assertSame(cpu, core.getCpu());
	}

	/** A file that is not well-formed is reported (error dialog, logged headless) and brings no target; a core without type is refused. */
	@Test
	public void reportsMalformedFiles() throws Exception {
		List<String> errors = new ArrayList<>();
		// The cast to the log4j core Logger is needed for addAppender and only works when
		// log4j-core implements the API.
		Logger logger = (Logger) LogManager.getLogger(MCUProductDbPlugin.PLUGIN_ID);
		// Anonymous appender with no filter or layout and ignoreExceptions true; it keeps only the
		// formatted message text of each event.
		AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				errors.add(event.getMessage().getFormattedMessage());
			}
		};
		// The appender is started before it is attached so that log4j hands events to it.
		appender.start();
		logger.addAppender(appender);
		try {
			MCUProductDbResources db = load(resource("targets-malformed.xml"));
			assertTrue(db.getSupportedMcus().isEmpty());
			// The captured messages are passed as the failure message so they are shown when no
			// line names the file.
			assertTrue(errors.stream().anyMatch(e -> e.contains("targets-malformed.xml")), errors.toString());
			assertTrue(errors.stream().anyMatch(e -> e.contains(UiMessages.ProductDb_Loading_InternalError_BoardDefinition_Dialog_Msg)),
					errors.toString());
		} finally {
			// Removed in finally so a failed assertion does not leave the appender attached and
			// still collecting into this list.
			logger.removeAppender(appender);
		}

		// A core that has an id but no type element.
		String noCoreType = "<targetDefinitions><mcu><name>M</name><cpus><cpu><cores><core><id>0</id></core></cores></cpu></cpus></mcu></targetDefinitions>";
		// The parser is called directly here; a core without a type must make parse throw
		// SAXException.
		assertThrows(SAXException.class, () -> new TargetsDefinitionFileParser()
				.parse(new ByteArrayInputStream(noCoreType.getBytes(StandardCharsets.UTF_8))));
	}

	/** The targets definition file shipped in the productdb bundle gives the parts the jobs use. */
	@Test
	public void shippedFileHasTheExpectedParts() {
		MCUProductDbResources db = load(SHIPPED_FILE);

		Mcu f407 = db.getMcu("STM32F407VGTx");
		assertSame(f407, db.getBoard("STM32F4DISCOVERY").getMcu());
		Cpu f407Cpu = f407.getCpus().iterator().next();
		assertEquals(1, f407.getCpus().size());
		assertEquals(CpuCoreEnum.Cortex_M4, f407Cpu.getCpuCore());
		assertEquals(FpuCoreEnum.FPv4_SP_D16, f407Cpu.getFpu().getFpuCore());
		Map<String, Memory> f407Memories = memoriesByName(f407Cpu.getMemories());
		// 128 * 1024 = 131072 bytes of RAM, 64 KiB of CCMRAM and 1 MiB of FLASH, all on the single
		// CPU.
		assertEquals(128 * 1024, f407Memories.get("RAM").getBytesSize());
		assertEquals(64 * 1024, f407Memories.get("CCMRAM").getBytesSize());
		assertEquals(1024 * 1024, f407Memories.get("FLASH").getBytesSize());
		assertNull(f407.getStructures());

		/* dual core: each CPU has its own RAM and FLASH (link script defaults) */
		Mcu h745 = db.getMcu("STM32H745ZITx");
		Map<String, Cpu> h745Cpus = cpusByShortName(h745);
		assertEquals(FpuCoreEnum.FPv5_D16, h745Cpus.get("CM7").getFpu().getFpuCore());
		assertEquals(FpuCoreEnum.FPv4_SP_D16, h745Cpus.get("CM4").getFpu().getFpuCore());
		// The CM4 FLASH starts at 0x08100000, an address of its own, apart from the CM7 FLASH.
		assertEquals("0x08100000", memoriesByName(h745Cpus.get("CM4").getMemories()).get("FLASH").getStartAddress());
		for (Cpu cpu : h745.getCpus()) {
			// The CPU short name is the failure message, so it shows which CPU lacks RAM or FLASH.
			assertTrue(memoriesByName(cpu.getMemories()).keySet().containsAll(List.of("RAM", "FLASH")), cpu.getShortName());
		}
		assertEquals(List.of("CM7", "CM4"), contextNames(h745));

		Mcu l552 = db.getMcu("STM32L552ZETxQ");
		assertTrue(l552.isTrustZoneSupported());
		assertEquals(CpuCoreEnum.Cortex_M33, l552.getCpus().iterator().next().getCpuCore());
		assertEquals(FpuCoreEnum.FPv5_SP_D16, l552.getCpus().iterator().next().getFpu().getFpuCore());
		assertEquals(List.of("AppliSecure", "AppliNonSecure"), contextNames(l552));
		// Only the first context, AppliSecure, is checked for the secure flag.
		assertTrue(l552.getStructures().iterator().next().getContexts().iterator().next().isSecure());

		/* MPU: A7 memories stay on the A7 CPU */
		Mcu mp157 = db.getMcu("STM32MP157CACx");
		Map<String, Cpu> mp1Cpus = cpusByShortName(mp157);
		// The Cortex-A7 CPU holds two cores, whereas each Cortex-M CPU in these files holds one.
		assertEquals(2, mp1Cpus.get("CA7").getCores().size());
		assertTrue(mp1Cpus.get("CA7").getCpuCore().getArmArchitecture().isAArchitecture());
		// getCortexMCpus leaves out the A7 CPU, so one of the two CPUs remains.
		assertEquals(1, mp157.getCortexMCpus().size());
		// DDR must not appear among the CM4 memories.
		assertFalse(memoriesByName(mp1Cpus.get("CM4").getMemories()).containsKey("DDR"));
		assertEquals(List.of("CA7", "CM4"), contextNames(mp157));
		assertTrue(mp157.getStructures().iterator().next().getContexts().iterator().next().isDTS());
	}

	private static List<String> contextNames(Mcu mcu) {
		// contextNames first requires exactly one structure, then returns the context values in
		// iteration order.
		assertEquals(1, mcu.getStructures().size());
		List<String> names = new ArrayList<>();
		for (Structure.Context context : mcu.getStructures().iterator().next().getContexts()) {
			names.add(context.getValue());
		}
		return names;
	}
}
