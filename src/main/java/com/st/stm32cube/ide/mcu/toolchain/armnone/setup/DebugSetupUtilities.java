package com.st.stm32cube.ide.mcu.toolchain.armnone.setup;

import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Debug settings of the build configurations of the GNU (arm-none-eabi) tool chain.
 */
public class DebugSetupUtilities {

	private DebugSetupUtilities() {
		// No instance
	}

	/**
	 * Sets the CPU clock used by the debugger (e.g. for SWV trace).
	 *
	 * @param config build configuration
	 * @param clock CPU clock, as given in the primary inputs
	 * @throws BuildException when the option cannot be set
	 */
	public static void setCpuClock(IConfiguration config, String clock) throws BuildException {
		config.getToolChain().getOptionBySuperClassId(ToolChainHelper.getToolChainInfo(config).getCpuClockId()).setValue(clock);
	}
}
