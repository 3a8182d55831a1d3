package com.st.stm32cube.ide.mpu.projectnatures.core;

import com.st.stm32cube.common.projectcreation.registry.IMCUProjectCreationNatureProvider;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

/**
 * Gives the MPU nature to the new projects of the MPU targets (the targets having Cortex-A CPUs).
 */
public class MPUProjectCreationNatureProvider implements IMCUProjectCreationNatureProvider {

	@Override
	public String[] getProjectNature(String targetName) {
		ITargetObject target = MCUProductDbResources.getInstance().getTarget(targetName);
		if (target != null && !target.getCortexACpus().isEmpty()) {
			return new String[] { MPUEmbeddedMCUProjectNature.NATURE_ID };
		}
		return null;
	}
}
