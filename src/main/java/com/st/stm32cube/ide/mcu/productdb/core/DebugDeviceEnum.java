package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Locale;

/**
 * Describes debug device.
 */
public enum  DebugDeviceEnum {
	STLINK;	
	
	/**
	 * Converts an XML string representation of a {@link DebugDeviceEnum debug device} to an instance of this class.
	 *  
	 * @param debugDeviceStr
	 * 		String representation of the debug device as extracted XML file.
	 * @return The corresponding enum instance.
	 * @throws IllegalArgumentException
	 * 		The specified string does not match any debug device representation.
	 */
	public static DebugDeviceEnum fromString(String debugDeviceStr) throws IllegalArgumentException {
		if (debugDeviceStr != null) {
			switch (debugDeviceStr.toLowerCase(Locale.ENGLISH)) {
			case "st-link":  // do not translate
			case "st-linkv1":  // do not translate
			case "st-linkv2":  // do not translate
			case "st-linkv2-1":  // do not translate
			case "st-linkv3":  // do not translate
				return DebugDeviceEnum.STLINK;
			default:
				break;
			}
		}
		throw new IllegalArgumentException("Unknown debug device: " + debugDeviceStr);
	}
	
	/**
	 * Return the string representation of a debug device to display it in the GUI.
	 * 
	 * @return The String representation to display.
	 */
	@Override
	public String toString() {
		switch (this) {
		case STLINK:
			return "ST-Link";  // do not translate
		default:
			return super.toString();
		}
	}
	
	/**
	 * Gets the default debug device.
	 * 
	 * @return The default debug device.
	 */
	public static DebugDeviceEnum getDefault() {
		return STLINK;
	}
	
	/**
	 * Tests if this debug device is the default one.
	 * 
	 * @return {@code True} if it is the default debug device.
	 */
	public boolean isDefault() {
		return this.equals(getDefault());
	}
	
}
