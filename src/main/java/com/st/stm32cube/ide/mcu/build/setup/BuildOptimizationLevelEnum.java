package com.st.stm32cube.ide.mcu.build.setup;

/**
 * The optimisation levels of the compiler.
 */
public enum BuildOptimizationLevelEnum {
	None, Optimize, More, Most, Size, Speed, Debug;

	/**
	 * Inverse of {@link #toString()}.
	 *
	 * @param optimizationLevel the text of a level
	 * @return the level
	 * @throws IllegalArgumentException if the level is unknown or empty
	 */
	public static BuildOptimizationLevelEnum fromString(String optimizationLevel) throws IllegalArgumentException {
		return valueOf(optimizationLevel);
	}
}
