package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * A peripheral of a target part, as listed in the targets definition file.
 * It is identified by its name.
 */
public class Peripheral {

	/** The String 'peripheral', the XML element representing this class */
	public static final String XMLKEY__ELEMENT = "peripheral";  // do not translate

	/** The String 'name', the XML key of the peripheral name */
	public static final String XMLKEY__NAME = "name";  // do not translate

	/** The peripheral name */
	private final String name;

	/**
	 * Constructor.
	 *
	 * @param name
	 * 		the peripheral name
	 */
	protected Peripheral(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return (this.name == null) ? 0 : this.name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Peripheral other = (Peripheral) obj;
		return (this.name == null) ? (other.name == null) : this.name.equals(other.name);
	}
}
