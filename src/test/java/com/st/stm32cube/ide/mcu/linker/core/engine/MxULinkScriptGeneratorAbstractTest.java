package com.st.stm32cube.ide.mcu.linker.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Fpu;
import com.st.stm32cube.ide.mcu.productdb.core.FpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parsing and patching rules of the link scripts: MEMORY block regions, memory update, heap and stack sizes; the
 * analysis of a link script's content.
 */
public class MxULinkScriptGeneratorAbstractTest {

	/**
	 * The MEMORY block mixes aligned and unaligned regions, a trailing comment, a hexadecimal
	 * length, a commented-out region and a length written as an expression (BKP). Only the plain
	 * regions count as regions.
	 */
	private static final String SCRIPT = "_estack = ORIGIN(RAM) + LENGTH(RAM);\n" //$NON-NLS-1$
			+ "_Min_Heap_Size = 0x200;\t/* required amount of heap */\n" //$NON-NLS-1$
			+ "_Min_Stack_Size = 0x400;\t/* required amount of stack */\n" //$NON-NLS-1$
			+ "/* Memories definition */\n" //$NON-NLS-1$
			+ "MEMORY\n{\n" //$NON-NLS-1$
			+ "  CCMRAM    (xrw)    : ORIGIN = 0x10000000,   LENGTH = 64K\n" //$NON-NLS-1$
			+ "  RAM    (xrw)    : ORIGIN = 0x20000000,   LENGTH = 128K   /* main RAM */\n" //$NON-NLS-1$
			+ "  FLASH    (rx)    : ORIGIN = 0x8000000,   LENGTH = 0x100000\n" //$NON-NLS-1$
			+ "  QSPI (rx) : ORIGIN = 0x90000000, LENGTH = 16M\n" //$NON-NLS-1$
			+ "/*removed by MX default:   RAM2\t(xrw)\t: ORIGIN = 0x10000000, LENGTH = 32K */\n" //$NON-NLS-1$
			+ "  BKP (rw) : ORIGIN = 0x40024000, LENGTH = 4K - 0x10\n" //$NON-NLS-1$
			+ "}\n\n" //$NON-NLS-1$
			+ "SECTIONS\n{\n  ._user_heap_stack :\n  {\n    . = . + _Min_Heap_Size;\n    . = . + _Min_Stack_Size;\n  } >RAM\n}\n"; //$NON-NLS-1$

	/** Generator whose own steps are not used here. */
	private final MxULinkScriptGeneratorAbstract generator = new MxULinkScriptGeneratorAbstract(null, null) {
		@Override
		public IMxULinkScriptInputs getLinkScriptInputs(CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuDisabled,
				boolean isLinkerScriptUpdateForced, boolean isRemoveIsrVector, boolean isAddOTA, boolean isAddBootInfo) {
			return null;
		}

		@Override
		public String doGenerate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) {
			return null;
		}

		@Override
		public String doUpdate(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, IProgressMonitor monitor) {
			return null;
		}
	};

	@Test
	void memoryBlockRegionsAreParsedWithTypeAndByteSize() {
		// Copied into a list so the regions can be read by position, which follows the block
		// order.
		List<Memory> memories = new ArrayList<>(MxULinkScriptGeneratorAbstract.getMemories(SCRIPT));

		// commented-out regions and expressions are not regions; the block order is kept
		assertEquals(Arrays.asList("CCMRAM", "RAM", "FLASH", "QSPI"), new ArrayList<>(MxULinkScriptGeneratorAbstract.getCurrentRegions(SCRIPT))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(MemoryTypeEnum.RAM, memories.get(1).getType());
		assertEquals("0x20000000", memories.get(1).getStartAddress()); //$NON-NLS-1$
		// 128K = 128 * 1024 = 131072 bytes.
		assertEquals(128 * 1024, memories.get(1).getBytesSize());
		assertEquals(MemoryTypeEnum.FLASH, memories.get(2).getType());
		// A hexadecimal length with no unit is a byte count: 0x100000 = 1048576.
		assertEquals(0x100000, memories.get(2).getBytesSize());
		// 16M = 16 * 1024 * 1024 = 16777216 bytes.
		assertEquals(16 * 1024 * 1024, memories.get(3).getBytesSize());

		// the body alone gives the same regions; a script without MEMORY block has none
		assertEquals(MxULinkScriptGeneratorAbstract.getMemories(SCRIPT),
				MxULinkScriptGeneratorAbstract.getMemoriesFromPattern(SCRIPT.substring(SCRIPT.indexOf('{'), SCRIPT.indexOf('}'))));
		// The text from the first '{' to the first '}' is the MEMORY body alone, since no brace
		// comes earlier in SCRIPT.
		assertTrue(MxULinkScriptGeneratorAbstract.getCurrentRegions("SECTIONS\n{\n}\n").isEmpty()); //$NON-NLS-1$
	}

	@Test
	void memoriesRewriteTheirRegionsAndAddTheMissingOnes() {
		// Sizes are decimal byte counts: 65536 is 64K and 32768 is 32K.
		Memory ram = new Memory("RAM", MemoryTypeEnum.RAM, "0x20000000", "65536", true, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Memory ram2 = new Memory("RAM2", MemoryTypeEnum.RAM, "0x10000000", "32768", false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// RAM exists and is rewritten in place. RAM2 exists only inside a comment, so it counts as
		// missing: the comment stays and a new line is added before the closing brace. Regions
		// absent from the set are untouched.
		String updated = generator.updateMemories(SCRIPT, new HashSet<>(Arrays.asList(ram, ram2)));

		// The first '}' closes the MEMORY block, because no brace comes before it.
		String block = updated.substring(updated.indexOf("MEMORY"), updated.indexOf("}") + 1); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("MEMORY\n{\n" //$NON-NLS-1$
				+ "  CCMRAM    (xrw)    : ORIGIN = 0x10000000,   LENGTH = 64K\n" //$NON-NLS-1$
				+ ram.printToLDFormat() + "\n" //$NON-NLS-1$
				+ "  FLASH    (rx)    : ORIGIN = 0x8000000,   LENGTH = 0x100000\n" //$NON-NLS-1$
				+ "  QSPI (rx) : ORIGIN = 0x90000000, LENGTH = 16M\n" //$NON-NLS-1$
				+ "/*removed by MX default:   RAM2\t(xrw)\t: ORIGIN = 0x10000000, LENGTH = 32K */\n" //$NON-NLS-1$
				+ "  BKP (rw) : ORIGIN = 0x40024000, LENGTH = 4K - 0x10\n" //$NON-NLS-1$
				+ ram2.printToLDFormat() + "\n}", block); //$NON-NLS-1$
		// Everything from the end of the MEMORY block on is unchanged.
		assertEquals(SCRIPT.substring(SCRIPT.indexOf("}")), updated.substring(updated.indexOf("}"))); //$NON-NLS-1$ //$NON-NLS-2$

		// a script without MEMORY block is left as it is
		assertEquals("SECTIONS\n{\n}\n", generator.updateMemories("SECTIONS\n{\n}\n", new HashSet<>(Arrays.asList(ram)))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void heapAndStackSizesAreSetInHexadecimalWhereTheyAreDefined() {
		// The heap 0x1000 stays 0x1000, and the stack 2048 is written as 0x800. Only the
		// definitions change, not the SECTIONS lines that use them.
		String updated = generator.updateHeapAndStackSizes(SCRIPT, 0x1000, 2048);

		assertEquals(SCRIPT.replace("_Min_Heap_Size = 0x200;", "_Min_Heap_Size = 0x1000;") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("_Min_Stack_Size = 0x400;", "_Min_Stack_Size = 0x800;"), updated); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The content analysis takes every output section: a code section in FLASH among sections in RAM is not all in RAM.
	 * An empty file gives no answer.
	 */
	@Test
	void analysisFindsEachSectionMemoryAndSkipsAnEmptyScript(@TempDir Path dir) throws Exception {
		// Keeps the MEMORY part and replaces the sections: .isr_vector and .data go to RAM, .text
		// goes to FLASH.
		String script = SCRIPT.substring(0, SCRIPT.indexOf("SECTIONS")) //$NON-NLS-1$
				+ "SECTIONS\n{\n  .isr_vector :\n  {\n    KEEP(*(.isr_vector))\n  } >RAM\n" //$NON-NLS-1$
				+ "  .text :\n  {\n    *(.text)\n  } >FLASH\n  .data :\n  {\n    *(.data)\n  } >RAM\n}\n"; //$NON-NLS-1$
		MxULinkScriptAnalyzerAbstract analyzer = new MCULinkScriptAnalyzer(null, null);
		// The analysis method and its result field are private, so they are reached by reflection.
		Method analyze = MxULinkScriptAnalyzerAbstract.class.getDeclaredMethod("doAnalyzeLinkerScript", String.class); //$NON-NLS-1$
		analyze.setAccessible(true);
		analyze.invoke(analyzer, script);
		Field isAllInRam = MxULinkScriptAnalyzerAbstract.class.getDeclaredField("isAllInRam"); //$NON-NLS-1$
		isAllInRam.setAccessible(true);
		// Boolean.FALSE, not null: the analysis has to set the field.
		assertEquals(Boolean.FALSE, isAllInRam.get(analyzer));

		// an empty file has nothing to analyze
		Path empty = Files.createFile(dir.resolve("EMPTY.ld")); //$NON-NLS-1$
		Core core = new Core("0", null, CpuCoreEnum.Cortex_M4, new Fpu(FpuCoreEnum.None)); //$NON-NLS-1$
		// An empty script gives null, not FALSE.
		assertNull(analyzer.isAllInRamLinkerScriptUsage(empty.toString(), core));
	}
}
