package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

/**
 * Factory of the generators of the default CPU core modes of a target.
 */
public class DefaultCpuCoreModesGeneratorFactory {

	private DefaultCpuCoreModesGeneratorFactory() {
		// Static factory only
	}

	/**
	 * Creates the generator of the default CPU core modes of a target
	 *
	 * @param target the target (MCU or board)
	 * @return the generator
	 */
	public static DefaultCpuCoreModesGenerator createDefaultCpuCoreModesGenerator(ITargetObject target) {
		return new DefaultCpuCoreModesGenerator(target);
	}
}
