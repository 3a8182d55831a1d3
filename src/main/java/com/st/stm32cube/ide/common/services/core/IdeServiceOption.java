package com.st.stm32cube.ide.common.services.core;

/**
 * A generic option of a service
 */
public class IdeServiceOption {
	/** Full key id of the option */
	private String key;

	/** Short key id of the option */
	private String shortKey;

	/** Flag indicating if this option is optional or not */
	private boolean isOptional;

	/** Flag indicating if this option is a "flag" option (no argument to be specified) */
	private boolean isBoolean;

	/** Flag indicating if this option can be specified multiple times */
	private boolean isMultiple;

	/** Option Description and its usage */
	private String usage;

	/**
	 * Constructor of the class
	 * */
	@SuppressWarnings("unused")
	private IdeServiceOption() {
		// force the use of the second constructor
	}

	/**
	 * Constructor of the class
	 * 
	 * @param key
	 *            [in] Full key id of the option
	 * @param isOptional
	 *            [in] Flag indicating if this option is optional or not
	 * @param isBoolean
	 *            [in] Flag indicating if this option is a "flag" option (no argument to be
	 *            specified)
	 * @param isMultiple
	 *            [in] Flag indicating if this option can be specified multiple times
	 * @param usage
	 *            [in] Option Description and its usage
	 * */
	public IdeServiceOption(String key, boolean isOptional, boolean isBoolean, boolean isMultiple,
			String usage) {
		this(key, key, isOptional, isBoolean, isMultiple, usage);
	}

	/**
	 * Constructor of the class
	 * 
	 * @param key
	 *            [in] Full key id of the option
	 * @param shortKey
	 *            [in] Short key id of the option
	 * @param isOptional
	 *            [in] Flag indicating if this option is optional or not
	 * @param isBoolean
	 *            [in] Flag indicating if this option is a "flag" option (no argument to be
	 *            specified)
	 * @param isMultiple
	 *            [in] Flag indicating if this option can be specified multiple times
	 * @param usage
	 *            [in] Option Description and its usage
	 * */
	public IdeServiceOption(String key, String shortKey, boolean isOptional, boolean isBoolean,
			boolean isMultiple, String usage) {
		super();
		this.key = key;
		this.shortKey = shortKey;
		this.isOptional = isOptional;
		this.isBoolean = isBoolean;
		this.isMultiple = isMultiple;
		this.usage = usage;
	}

	/**
	 * Get the full key id of the option
	 * 
	 * @return The full key id of the option
	 * */
	public String getKey() {
		return this.key;
	}

	/**
	 * Get the short key id of the option
	 * 
	 * @return The short key id of the option
	 * */
	public String getShortKey() {
		return this.shortKey;
	}

	/**
	 * Return a flag indicating if this option is a "flag" option (no argument to be specified)
	 * 
	 * @return the flag indicating if this option is a "flag" option (no argument to be specified)
	 * */
	public boolean isBoolean() {
		return this.isBoolean;
	}

	/**
	 * Return a flag indicating if this option can be specified multiple times
	 * 
	 * @return the flag indicating if this option can be specified multiple times
	 * */
	public boolean isMultiple() {
		return this.isMultiple;
	}

	/**
	 * Get the Option Description and its usage
	 * 
	 * @return The Option Description and its usage
	 * */
	public String getUsage() {
		return this.usage;
	}

	/**
	 * Return a flag indicating if this option is optional or not
	 * 
	 * @return the flag indicating if this option is optional or not
	 * */
	public boolean isOptional() {
		return this.isOptional;
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.isBoolean ? 1231 : 1237);
		result = prime * result + (this.isMultiple ? 1231 : 1237);
		result = prime * result + (this.isOptional ? 1231 : 1237);
		result = prime * result + ((this.key == null) ? 0 : this.key.hashCode());
		result = prime * result + ((this.shortKey == null) ? 0 : this.shortKey.hashCode());
		result = prime * result + ((this.usage == null) ? 0 : this.usage.hashCode());
		return result;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IdeServiceOption other = (IdeServiceOption) obj;
		if (this.isBoolean != other.isBoolean) {
			return false;
		}
		if (this.isMultiple != other.isMultiple) {
			return false;
		}
		if (this.isOptional != other.isOptional) {
			return false;
		}
		if (this.key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (!this.key.equals(other.key)) {
			return false;
		}
		if (this.shortKey == null) {
			if (other.shortKey != null) {
				return false;
			}
		} else if (!this.shortKey.equals(other.shortKey)) {
			return false;
		}
		if (this.usage == null) {
			if (other.usage != null) {
				return false;
			}
		} else if (!this.usage.equals(other.usage)) {
			return false;
		}
		return true;
	}

}
