package com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The lock files each thread-safe strategy puts into a project: none for None; the lock glue source and header
 * for the others, plus the end-user header for the user-defined strategy or when one is given; the files given
 * by the scratch file before the shipped default ones. Writing them into a workspace project needs the platform
 * (job test).
 */
public class MCUThreadSafeResourcesGeneratorTest {

	/** Default lock files shipped by the MCU resources bundle */
	private static final File DEFAULTS = new File(
			"src/main/bundles/com.st.stm32cube.ide.mcu.resources.common/resources/thread_safe"); //$NON-NLS-1$

	private static Map<String, File> lockFiles(ThreadSafeStrategyEnum strategy, File glue, File header, File user)
			throws Exception {
		ThreadSafeInputs inputs = new ThreadSafeInputs(null, null, strategy);
		inputs.setGlueFile(glue);
		inputs.setHeaderFile(header);
		inputs.setUserFile(user);
		// DEFAULTS is a relative path, so the working directory must be the repository root.
		return MCUThreadSafeResourcesGenerator.getThreadSafeFiles(inputs, DEFAULTS);
	}

	@Test
	public void noneGivesNoLockFile() throws Exception {
		// None gives an empty map even when all three files are given.
		assertEquals(Map.of(), lockFiles(ThreadSafeStrategyEnum.None, new File("g.c"), new File("h.h"), new File("u.h"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Without files from the scratch file, every strategy but None gets the shipped defaults, which exist. */
	@Test
	public void strategiesGetTheirDefaultLockFiles() throws Exception {
		for (ThreadSafeStrategyEnum strategy : ThreadSafeStrategyEnum.values()) {
			if (strategy == ThreadSafeStrategyEnum.None) {
				continue;
			}
			Map<String, File> files = lockFiles(strategy, null, null, null);
			// Only Generic_Custom gets the end-user header by default.
			List<String> expected = (strategy == ThreadSafeStrategyEnum.Generic_Custom)
					? List.of("newlib_lock_glue.c", "stm32_lock.h", "stm32_lock_user.h") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					: List.of("newlib_lock_glue.c", "stm32_lock.h"); //$NON-NLS-1$ //$NON-NLS-2$
			// The key set is copied to a list, so the order glue, header, user is checked too.
			assertEquals(expected, List.copyOf(files.keySet()), strategy.toString());
			for (Map.Entry<String, File> file : files.entrySet()) {
				assertEquals(new File(DEFAULTS, file.getKey()), file.getValue());
				// Checks that the shipped default files exist.
				assertTrue(file.getValue().isFile(), file.getValue().toString());
			}
		}
	}

	/** Files given by the scratch file win; a given end-user header comes along whatever the strategy. */
	@Test
	public void givenLockFilesWin() throws Exception {
		File glue = new File("mx/glue.c"); //$NON-NLS-1$
		File header = new File("mx/lock.h"); //$NON-NLS-1$
		File user = new File("mx/user.h"); //$NON-NLS-1$
		// The end-user header is kept although FreeRTOS_DenyLockFromIRQ is not the user-defined
		// strategy.
		assertEquals(Map.of("newlib_lock_glue.c", glue, "stm32_lock.h", header, "stm32_lock_user.h", user), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				lockFiles(ThreadSafeStrategyEnum.FreeRTOS_DenyLockFromIRQ, glue, header, user));
	}
}
