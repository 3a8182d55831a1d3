package com.st.stm32cube.ide.mcu.productdb.core;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Describes debug interface.
 */
public enum DebugInterfaceEnum {
	SWD(new HashMap<Double, Boolean>() {{
		put(Double.valueOf(5000.0d)    , Boolean.FALSE);
		put(Double.valueOf(15000.0d)   , Boolean.FALSE);
		put(Double.valueOf(25000.0d)   , Boolean.FALSE);
		put(Double.valueOf(50000.0d)   , Boolean.FALSE);
		put(Double.valueOf(100000.0d)  , Boolean.FALSE);
		put(Double.valueOf(125000.0d)  , Boolean.FALSE);
		put(Double.valueOf(240000.0d)  , Boolean.FALSE);
		put(Double.valueOf(480000.0d)  , Boolean.FALSE);
		put(Double.valueOf(950000.0d)  , Boolean.FALSE);
		put(Double.valueOf(1800000.0d) , Boolean.FALSE);
		put(Double.valueOf(4000000.0d) , Boolean.FALSE);
		put(Double.valueOf(8000000.0d) , Boolean.TRUE);	// This frequency is the default one
		put(Double.valueOf(24000000.0d), Boolean.FALSE);
	}}),
	JTAG(new HashMap<Double, Boolean>() {{
		put(Double.valueOf(140000.0d)  , Boolean.FALSE);
		put(Double.valueOf(281000.0d)  , Boolean.FALSE);
		put(Double.valueOf(562000.0d)  , Boolean.FALSE);
		put(Double.valueOf(1125000.0d) , Boolean.FALSE);
		put(Double.valueOf(2250000.0d) , Boolean.FALSE);
		put(Double.valueOf(4500000.0d) , Boolean.FALSE);
		put(Double.valueOf(9000000.0d) , Boolean.FALSE);
		put(Double.valueOf(12000000.0d), Boolean.TRUE);	// This frequency is the default one
		put(Double.valueOf(16000000.0d), Boolean.FALSE);
		put(Double.valueOf(21333000.0d), Boolean.FALSE);
	}});
	
	/**
	 * The map containing the list of supported frequency corresponding to the debug interface.
	 * It defines also the default frequency in flag the debug interface.
	 */
	private final Map<Double, Boolean> supportedFrequencyMap = new HashMap<Double, Boolean>();

	/**
	 * Private enum constructor.
	 * 
	 * @param supportedFrequencies
	 * 		The set of frequencies associated to its own debug interface.
	 */
	private DebugInterfaceEnum(Map<Double, Boolean> supportedFrequencies) {
		supportedFrequencyMap.putAll(supportedFrequencies);
	}
	
	
	
	/**
	 * Converts an XML string representation of a {@link DebugInterfaceEnum debug interface} to an instance of this class.
	 *  
	 * @param debugInterfaceStr
	 * 		String representation of the debug interface as extracted XML file.
	 * @return The corresponding enum instance.
	 * @throws IllegalArgumentException
	 * 		The specified string does not match any debug interface representation.
	 */
	public static DebugInterfaceEnum fromString(String debugInterfaceStr) throws IllegalArgumentException {
		if (debugInterfaceStr != null) {
			switch (debugInterfaceStr.toLowerCase(Locale.ENGLISH)) {
			case "swd":  // do not translate
				return DebugInterfaceEnum.SWD;
			case "jtag":  // do not translate
				return DebugInterfaceEnum.JTAG;
			default:
				break;
			}
		}
		throw new IllegalArgumentException("Unknown debug interface: " + debugInterfaceStr);
	}
	
	/**
	 * Return the string representation of a debug interface to display it in the GUI.
	 * 
	 * @return The String representation to display.
	 */
	@Override
	public String toString() {
		switch (this) {
		case SWD:
			return "Swd";  // do not translate
		case JTAG:
			return "Jtag";  // do not translate
		default:
			return super.toString();
		}
	}
	
	/**
	 * Gets the default debug interface.
	 * 
	 * @return The default debug interface.
	 */
	public static DebugInterfaceEnum getDefault() {
		return SWD;
	}
	
	/**
	 * Tests if this debug interface is the default one.
	 * 
	 * @return {@code True} if it is the default debug interface.
	 */
	public boolean isDefault() {
		return this.equals(getDefault());
	}
	
	/**
	 * @return the supportedFrequencySet
	 */
	public Collection<Double> getSupportedFrequencySet() {
		return supportedFrequencyMap.keySet();
	}

	
	/**
	 * Converts a {@link Double} frequency value to a readable String.<br />
	 * The readable format is: digits + space + frequency unit.<br />
	 * Example: <i>'1321 MHz'</i>
	 * 
	 * @param frequency
	 * 		Double value of the frequency to convert to its readable String format [differs from {@link String#valueOf(double)}].
	 * @return The readable frequency String.
	 */
	public static String getReadableFrequency(Double frequency) {
		if (frequency == null) {
			return null;
		}
		
		if (frequency.doubleValue() < 0.0d) {
			return null;
		}
		
		String[] units = {"Hz", "KHz", "MHz", "GHz", "THz"};
		final double BASE = 1000.0d;
		int digitGroups = (int) (Math.log10(frequency) / Math.log10(BASE));
		return new StringBuilder(String.valueOf(new DecimalFormat("#,###.###").format(frequency / Math.pow(BASE, digitGroups)))).append(" ").append(units[digitGroups]).toString();  // do not translate
	}



	/**
	 * @return the max supported debug interface frequency
	 */
	public Double getMaxSupportedFrequency() {
		TreeSet<Double> frequencySet = new TreeSet<Double>();
		frequencySet.addAll(supportedFrequencyMap.keySet());
		return frequencySet.last();
	}

	/**
	 * @return the min supported debug interface frequency
	 */
	public Double getMinSupportedFrequency() {
		TreeSet<Double> frequencySet = new TreeSet<Double>();
		frequencySet.addAll(supportedFrequencyMap.keySet());
		return frequencySet.first();
	}

	/**
	 * Get the default frequency associated to the debug interface.
	 * 
	 * @return The default frequency associated to the debug interface.
	 */
	public Double getDefaultSupportedFrequency() {
		for (Double frequency : supportedFrequencyMap.keySet()) {
			if (supportedFrequencyMap.get(frequency).booleanValue()) {
				return frequency;
			}
		}
		return getMaxSupportedFrequency();
	}

}
