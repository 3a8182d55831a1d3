package com.st.stm32cube.ide.mcu.toolchain;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Gives the tool chains known to the IDE: "GNU Tools for STM32" (arm-none-eabi), the default one.
 */
public class ToolChainHelper {

	/**
	 * The "GNU Tools for STM32" tool chain.
	 */
	private static final IToolChainInfo GNU_TOOLS_FOR_STM32 = new GnuToolsForStm32();

	private ToolChainHelper() {
		// No instance
	}

	/**
	 * @return the tool chain used for new build configurations
	 */
	public static IToolChainInfo getDefaultToolChain() {
		return GNU_TOOLS_FOR_STM32;
	}

	/**
	 * @param config a build configuration
	 * @return the tool chain of the configuration, <code>null</code> if it is not a known one
	 */
	public static IToolChainInfo getToolChainInfo(IConfiguration config) {
		if (config.getToolChain() != null && config.getToolChain().getId().startsWith(GNU_TOOLS_FOR_STM32.getBaseId())) {
			return GNU_TOOLS_FOR_STM32;
		}
		return null;
	}

	/**
	 * @param id a tool chain id, as given by {@link IToolChainInfo#getId()}
	 * @return the tool chain of that id, <code>null</code> if it is not a known one
	 */
	public static IToolChainInfo getToolChainInfoFromIntId(String id) {
		if (GNU_TOOLS_FOR_STM32.getId().equals(id)) {
			return GNU_TOOLS_FOR_STM32;
		}
		return null;
	}

	/**
	 * "GNU Tools for STM32" tool chain and its option ids.
	 */
	private static class GnuToolsForStm32 implements IToolChainInfo {

		private static final String ID = "com.st.stm32cube.ide.mcu.gnu.managedbuild"; //$NON-NLS-1$
		private static final String OPTION = ID + ".option."; //$NON-NLS-1$
		private static final String C_COMPILER = ID + ".tool.c.compiler.option."; //$NON-NLS-1$
		private static final String CPP_COMPILER = ID + ".tool.cpp.compiler.option."; //$NON-NLS-1$
		private static final String ASSEMBLER = ID + ".tool.assembler.option."; //$NON-NLS-1$
		private static final String C_LINKER = ID + ".tool.c.linker.option."; //$NON-NLS-1$
		private static final String CPP_LINKER = ID + ".tool.cpp.linker.option."; //$NON-NLS-1$

		@Override
		public String getId() {
			return ID;
		}

		@Override
		public String getBaseId() {
			return ID + ".toolchain"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionToolChainId() {
			return OPTION + "internal.toolchain.type"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionMcuId() {
			return OPTION + "target_mcu"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionBoardId() {
			return OPTION + "target_board"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionCpuId() {
			return OPTION + "target_cpuid"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionCoreId() {
			return OPTION + "target_coreid"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionFpuId() {
			return OPTION + "fpu"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionFloatAbiId() {
			return OPTION + "floatabi"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionInstructionSetId() {
			return OPTION + "instructionset"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionDefaultsId() {
			return OPTION + "defaults"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionSecureModeId() {
			return OPTION + "cmse"; //$NON-NLS-1$
		}

		@Override
		public String getBuildOptionSecureLibraryId() {
			return OPTION + "cmse.implib"; //$NON-NLS-1$
		}

		@Override
		public String getCpuClockId() {
			return "com.st.stm32cube.ide.mcu.debug.option.cpuclock"; //$NON-NLS-1$
		}

		@Override
		public String getCSymbolsId() {
			return C_COMPILER + "definedsymbols"; //$NON-NLS-1$
		}

		@Override
		public String getCppSymbolsId() {
			return CPP_COMPILER + "definedsymbols"; //$NON-NLS-1$
		}

		@Override
		public String getASMSymbolsId() {
			return ASSEMBLER + "definedsymbols"; //$NON-NLS-1$
		}

		@Override
		public String getCIncludePathsId() {
			return C_COMPILER + "includepaths"; //$NON-NLS-1$
		}

		@Override
		public String getCppIncludePathsId() {
			return CPP_COMPILER + "includepaths"; //$NON-NLS-1$
		}

		@Override
		public String getASMIncludePathsId() {
			return ASSEMBLER + "includepaths"; //$NON-NLS-1$
		}

		@Override
		public String getCOptimizationLevelId() {
			return C_COMPILER + "optimization.level"; //$NON-NLS-1$
		}

		@Override
		public String getCppOptimizationLevelId() {
			return CPP_COMPILER + "optimization.level"; //$NON-NLS-1$
		}

		@Override
		public String getCLinkScriptId() {
			return C_LINKER + "script"; //$NON-NLS-1$
		}

		@Override
		public String getCppLinkScriptId() {
			return CPP_LINKER + "script"; //$NON-NLS-1$
		}

		@Override
		public String getCLibrariesId() {
			return C_LINKER + "libraries"; //$NON-NLS-1$
		}

		@Override
		public String getCppLibrariesId() {
			return CPP_LINKER + "libraries"; //$NON-NLS-1$
		}

		@Override
		public String getCLibraryGroupId() {
			return C_LINKER + "libgroup"; //$NON-NLS-1$
		}

		@Override
		public String getCppLibraryGroupId() {
			return CPP_LINKER + "libgroup"; //$NON-NLS-1$
		}

		@Override
		public String getCAdditionalObjectsId() {
			return C_LINKER + "additionalobjs"; //$NON-NLS-1$
		}

		@Override
		public String getCppAdditionalObjectsId() {
			return CPP_LINKER + "additionalobjs"; //$NON-NLS-1$
		}

		@Override
		public String getConvertHexId() {
			return OPTION + "converthex"; //$NON-NLS-1$
		}

		@Override
		public String getConvertBinaryId() {
			return OPTION + "convertbinary"; //$NON-NLS-1$
		}

		@Override
		public String getConvertSrecId() {
			return OPTION + "convertsrec"; //$NON-NLS-1$
		}
	}
}
