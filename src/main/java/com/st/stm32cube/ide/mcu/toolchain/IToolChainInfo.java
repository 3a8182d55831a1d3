package com.st.stm32cube.ide.mcu.toolchain;

/**
 * Description of a managed build tool chain: its ids and the ids of its build options.
 * <p>
 * Option ids are the ids of the option definitions, as given to
 * {@link org.eclipse.cdt.managedbuilder.core.IToolChain#getOptionBySuperClassId(String)}.
 */
public interface IToolChainInfo {

	/** @return the tool chain id, also stored in the build inputs and used as prefix of its project type ids */
	String getId();

	/** @return the id of the base tool chain definition (prefix of the ids of the configurations' tool chains) */
	String getBaseId();

	/** @return id of the option holding the tool chain used by a configuration */
	String getBuildOptionToolChainId();

	/** @return id of the option holding the MCU name */
	String getBuildOptionMcuId();

	/** @return id of the option holding the board name */
	String getBuildOptionBoardId();

	/** @return id of the option holding the CPU id (in the MCU) */
	String getBuildOptionCpuId();

	/** @return id of the option holding the core id (in the CPU) */
	String getBuildOptionCoreId();

	/** @return id of the option holding the FPU */
	String getBuildOptionFpuId();

	/** @return id of the option holding the float ABI */
	String getBuildOptionFloatAbiId();

	/** @return id of the option holding the instruction set */
	String getBuildOptionInstructionSetId();

	/** @return id of the option holding the serialised build inputs (defaults) */
	String getBuildOptionDefaultsId();

	/** @return id of the (boolean) option enabling the TrustZone secure mode (CMSE) */
	String getBuildOptionSecureModeId();

	/** @return id of the option holding the secure (CMSE import) library */
	String getBuildOptionSecureLibraryId();

	/** @return id of the option holding the CPU clock */
	String getCpuClockId();

	/** @return id of the C compiler defined symbols (list) option */
	String getCSymbolsId();

	/** @return id of the C++ compiler defined symbols (list) option */
	String getCppSymbolsId();

	/** @return id of the assembler defined symbols (list) option */
	String getASMSymbolsId();

	/** @return id of the C compiler include paths (list) option */
	String getCIncludePathsId();

	/** @return id of the C++ compiler include paths (list) option */
	String getCppIncludePathsId();

	/** @return id of the assembler include paths (list) option */
	String getASMIncludePathsId();

	/** @return id of the C compiler optimisation level option */
	String getCOptimizationLevelId();

	/** @return id of the C++ compiler optimisation level option */
	String getCppOptimizationLevelId();

	/** @return id of the C linker script option */
	String getCLinkScriptId();

	/** @return id of the C++ linker script option */
	String getCppLinkScriptId();

	/** @return id of the C linker libraries (list) option */
	String getCLibrariesId();

	/** @return id of the C++ linker libraries (list) option */
	String getCppLibrariesId();

	/** @return id of the (boolean) C linker option grouping the libraries */
	String getCLibraryGroupId();

	/** @return id of the (boolean) C++ linker option grouping the libraries */
	String getCppLibraryGroupId();

	/** @return id of the C linker additional objects (list) option */
	String getCAdditionalObjectsId();

	/** @return id of the C++ linker additional objects (list) option */
	String getCppAdditionalObjectsId();

	/** @return id of the (boolean) option producing an Intel hex file */
	String getConvertHexId();

	/** @return id of the (boolean) option producing a binary file */
	String getConvertBinaryId();

	/** @return id of the (boolean) option producing a Motorola S-record file */
	String getConvertSrecId();
}
