package com.st.stm32cube.common.projectcreation.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * The language of a C/C++ project.
 */
public enum ProjectLanguageEnum {
	C("C"), //$NON-NLS-1$
	CPP("C++"); //$NON-NLS-1$

	/** Key of the language on the command line. */
	private final String key;

	private ProjectLanguageEnum(String key) {
		this.key = key;
	}

	/**
	 * @param key a key, e.g. "C" or "C++" (case insensitive)
	 * @return the language of the key, or null if it is not supported
	 */
	public static ProjectLanguageEnum fromKey(String key) {
		for (ProjectLanguageEnum candidate : values()) {
			if (candidate.key.toLowerCase(Locale.ENGLISH).equals(String.valueOf(key).toLowerCase(Locale.ENGLISH))) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * @return the keys of the supported languages
	 */
	public static Collection<String> getSupportedKeys() {
		Collection<String> keys = new ArrayList<>();
		for (ProjectLanguageEnum candidate : values()) {
			keys.add(candidate.key);
		}
		return keys;
	}
}
