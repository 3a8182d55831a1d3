package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Adapts the capabilities of a target (TrustZone, multi-CPU) to what a project uses of them, as recorded by the
 * natures set at project creation.
 */
public class TargetAdapter {

	/** Nature of the projects whose end user disabled TrustZone */
	private static final String DISABLED_TRUSTZONE_NATURE_ID = "com.st.stm32cube.ide.mcu.MCUEndUserDisabledTrustZoneProjectNature"; //$NON-NLS-1$

	/** Nature of the projects whose end user disabled the multi-CPU mode */
	private static final String DISABLED_MULTICPU_NATURE_ID = "com.st.stm32cube.ide.mcu.MCUEndUserDisabledMultiCpuProjectNature"; //$NON-NLS-1$

	/** Nature of the TrustZone secure projects */
	private static final String SECURE_NATURE_ID = "com.st.stm32cube.ide.mcu.MCUSecureProjectNature"; //$NON-NLS-1$

	/** Nature of the TrustZone non-secure projects */
	private static final String NONSECURE_NATURE_ID = "com.st.stm32cube.ide.mcu.MCUNonSecureProjectNature"; //$NON-NLS-1$

	private TargetAdapter() {
		// Static helpers only
	}

	/**
	 * Indicates if the project uses the TrustZone of a CPU
	 *
	 * @param project the project
	 * @param cpu the CPU
	 * @return true when the CPU supports TrustZone and the project did not disable it
	 */
	public static boolean isTrustZoneUsage(IProject project, Cpu cpu) {
		return cpu.isTrustZoneSupported() && !hasNature(project, DISABLED_TRUSTZONE_NATURE_ID);
	}

	/**
	 * Indicates if the project uses the TrustZone of a target
	 *
	 * @param project the project
	 * @param target the target (MCU or board)
	 * @return true when the target supports TrustZone and the project did not disable it
	 */
	public static boolean isTrustZoneUsage(IProject project, ITargetObject target) {
		return target.isTrustZoneSupported() && !hasNature(project, DISABLED_TRUSTZONE_NATURE_ID);
	}

	/**
	 * Indicates if the project is a TrustZone (secure or non-secure) project
	 *
	 * @param project the project
	 * @return true when the project is secure or non-secure and did not disable TrustZone
	 */
	public static boolean isTrustZoneUsed(IProject project) {
		return (hasNature(project, SECURE_NATURE_ID) || hasNature(project, NONSECURE_NATURE_ID))
				&& !hasNature(project, DISABLED_TRUSTZONE_NATURE_ID);
	}

	/**
	 * Indicates if the project uses the several CPUs of a target
	 *
	 * @param project the project
	 * @param target the target (MCU or board)
	 * @return true when the target has several CPUs and the project did not disable the multi-CPU mode
	 */
	public static boolean isMultiCpuUsage(IProject project, ITargetObject target) {
		return target.isMultiCpu() && !hasNature(project, DISABLED_MULTICPU_NATURE_ID);
	}

	/**
	 * @return true when the project is open and has the nature
	 */
	private static boolean hasNature(IProject project, String natureId) {
		if (project == null || !project.isOpen()) {
			return false;
		}
		try {
			return project.hasNature(natureId);
		} catch (CoreException e) {
			return false;
		}
	}
}
