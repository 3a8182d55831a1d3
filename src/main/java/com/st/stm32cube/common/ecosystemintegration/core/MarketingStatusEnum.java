package com.st.stm32cube.common.ecosystemintegration.core;

import java.util.Locale;

/**
 * The marketing status of a target of the product database.
 */
public enum MarketingStatusEnum {
	ACTIVE("active"), //$NON-NLS-1$
	NRND("nrnd"), //$NON-NLS-1$
	COMING_SOON("coming soon"), //$NON-NLS-1$
	OBSOLETE("obsolete"); //$NON-NLS-1$

	/** Status as written in the targets database. */
	private final String key;

	private MarketingStatusEnum(String key) {
		this.key = key;
	}

	/**
	 * @return the status of a target that has none
	 */
	public static MarketingStatusEnum getDefault() {
		return ACTIVE;
	}

	/**
	 * Gets the status from its text in the targets database (case insensitive).
	 *
	 * @param status the text, e.g. "Active"
	 * @return the status
	 * @throws IllegalArgumentException if the status is unknown
	 */
	public static MarketingStatusEnum fromString(String status) throws IllegalArgumentException {
		if (status != null) {
			String _status = status.trim().toLowerCase(Locale.ENGLISH).replace('_', ' ');
			for (MarketingStatusEnum candidate : values()) {
				if (candidate.key.equals(_status)) {
					return candidate;
				}
			}
		}
		throw new IllegalArgumentException("Unknown marketing status: " + status); //$NON-NLS-1$
	}
}
