package com.st.stm32cube.common.ecosystemintegration.core;

import java.util.Locale;

/**
 * The kinds of STM32 boards.
 */
public enum BoardTypeEnum {
	Discovery, Nucleo, Evaluation, Custom;

	/**
	 * Gets the board type from its text in the targets database (case insensitive).
	 *
	 * @param boardType the text, e.g. "Nucleo"
	 * @return the board type
	 * @throws IllegalArgumentException if the board type is unknown
	 */
	public static BoardTypeEnum fromString(String boardType) throws IllegalArgumentException {
		if (boardType != null) {
			for (BoardTypeEnum candidate : values()) {
				if (candidate.name().toLowerCase(Locale.ENGLISH).equals(boardType.trim().toLowerCase(Locale.ENGLISH))) {
					return candidate;
				}
			}
		}
		throw new IllegalArgumentException("Unknown board type: " + boardType); //$NON-NLS-1$
	}
}
