package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import java.util.Objects;

/**
 * A boot path symbol of the cube scratch file: a linker script symbol name and the value
 * (an address) that the generated linker script gives it.
 */
public class BootPathSymbol {

	private final String name;

	private final String value;

	/**
	 * @param name the linker script symbol name
	 * @param value the value (address) of the symbol
	 */
	public BootPathSymbol(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the linker script symbol name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value (address) of the symbol
	 */
	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BootPathSymbol)) {
			return false;
		}
		BootPathSymbol other = (BootPathSymbol) obj;
		return Objects.equals(name, other.name) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	@Override
	public String toString() {
		return name + " = " + value; //$NON-NLS-1$
	}
}
