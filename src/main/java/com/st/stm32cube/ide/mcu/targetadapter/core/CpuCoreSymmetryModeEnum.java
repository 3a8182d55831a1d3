package com.st.stm32cube.ide.mcu.targetadapter.core;

/**
 * How the cores of a multi-core CPU run their applications.
 */
public enum CpuCoreSymmetryModeEnum {
	/** Asymmetric multi-processing: one application (and project) per core. */
	AMP,
	/** Symmetric multi-processing: one application (and project) for all the cores, e.g. a rich OS. */
	SMP;
}
