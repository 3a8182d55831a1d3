package com.st.stm32cube.ide.mpu.projectnatures.core;

import com.st.stm32cube.ide.mcu.projectnatures.core.MCUProjectNature;

/**
 * Nature of the Cortex-M projects embedded in an MPU project tree.
 */
public class MPUEmbeddedMCUProjectNature extends MCUProjectNature {

	/** Identifier of the nature */
	public static final String NATURE_ID = "com.st.stm32cube.ide.mpu.MPUEmbeddedMCUProjectNature"; //$NON-NLS-1$
}
