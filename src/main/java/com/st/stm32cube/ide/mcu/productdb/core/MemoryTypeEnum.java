/*
 * Converts text to a memory kind in two ways: by exact name, ignoring case, or by an access-mode
 * string in which any "w" means RAM. getAccessModes maps each kind back to a mode string.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Locale;

/**
 * The Enum MemoryTypeEnum.
 */
public enum MemoryTypeEnum {

	/** The ram. */
	RAM,
	/** The rom. */
	ROM,
	/** The flash. */
	FLASH;

	/**
	 * Matching lowercases with English locale rules, so "FLASH" and "Flash" both give FLASH. Null
	 * or any other text throws.
	 */
	public static MemoryTypeEnum fromExplicitKeyString(String memoryKeyTypeStr) throws IllegalArgumentException {
		if (memoryKeyTypeStr != null) {
			switch (memoryKeyTypeStr.toLowerCase(Locale.ENGLISH)) {
			case "rom":
				return ROM;
			case "ram":
				return RAM;
			case "flash":
				return FLASH;
			}
		}
		throw new IllegalArgumentException("Unknown memory type: " + memoryKeyTypeStr);
	}

	public static MemoryTypeEnum fromString(String memoryAccessModeStr) {
		if (memoryAccessModeStr != null) {
			String _memoryAccessModeStr = memoryAccessModeStr.toLowerCase(Locale.ENGLISH);
			// "xrw" gives RAM and "rx" gives FLASH, so ROM is never returned here; ROM's own "rx"
			// maps back to FLASH.
			if (_memoryAccessModeStr.contains("w")) {
				return RAM;
			} else {
				return FLASH;
			}
		}
		// Null input yields null here, not an exception.
		return null;
	}

	public String getAccessModes() throws IllegalArgumentException {
		switch (this) {
		case ROM:
			return "rx";
		case RAM:
			return "xrw";
		case FLASH:
			return "rx";
		default:
			throw new IllegalArgumentException("Unknown memory acces mode(s)"); //$NON-NLS-1$
		}
	}

	@Override
	public String toString() {
		switch (this) {
		case ROM:
			return "Rom";
		case RAM:
			return "Ram";
		case FLASH:
			return "Flash";
		default:
			return super.toString();
		}
	}
}
