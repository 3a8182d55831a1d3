package com.st.stm32cube.ide.common.services.build;

/**
 * Converts the separators of file paths.
 */
public class SystemPathAdpaterUtils {

	private SystemPathAdpaterUtils() {
	}

	/**
	 * @param path a path, may be null
	 * @return the path with '/' separators, or null
	 */
	public static String separatorsToUnix(String path) {
		return path == null ? null : path.replace('\\', '/');
	}
}
