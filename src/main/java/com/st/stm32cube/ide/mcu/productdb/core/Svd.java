package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * The System View Description (SVD) of a target part: the name of its SVD file,
 * as given by the targets definition file (e.g. <i>STM32F407.svd</i>).
 */
public class Svd {

	/** The SVD file name */
	private final String fileName;

	/**
	 * Constructor.
	 *
	 * @param fileName
	 * 		the SVD file name
	 */
	protected Svd(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		return this.fileName;
	}
}
