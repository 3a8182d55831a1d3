/*
 * Holds one memory region read from a scratch file: its name, access type, start address and size,
 * kept as the original strings, plus two boolean flags parsed when the object is built.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

public class ScratchMemory {

	private String	name;
	private String	accessType;
	private String	startAddress;
	private String	size;
	private boolean isDefaultReg;
	private boolean isThreadx;

	private ScratchMemory() {
	};

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case. Null, "1" or "yes" all
	 * leave the flag false.
	 */
	public ScratchMemory(String name, String accessType, String startAddress, String size, String isDefaultReg, String isThreadx) {
		this.name			= name;
		this.accessType		= accessType;
		this.startAddress	= startAddress;
		this.size			= size;
		this.isDefaultReg	= Boolean.parseBoolean(isDefaultReg);
		this.isThreadx		= Boolean.parseBoolean(isThreadx);
	}

	public boolean getIsDefaultReg() {
		return isDefaultReg;
	}

	public String getAccessType() {
		return accessType;
	}

	public String getName() {
		return name;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public String getSize() {
		return size;
	}

	public boolean isThreadx() {
		return isThreadx;
	}
}
