package com.st.stm32cube.ide.mcu.targetadapter.core;

/**
 * The external memory modes of a CPU core: a core mode in such a mode is built as an extra project (e.g. an external
 * memory loader), whose folder and project suffix is the text of the mode.
 */
public enum CpuCoreExtMemModeEnum {
	/** External memory loader. */
	ExtMemLoader;
}
