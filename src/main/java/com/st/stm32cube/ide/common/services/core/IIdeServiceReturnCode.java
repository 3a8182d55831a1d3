package com.st.stm32cube.ide.common.services.core;

public interface IIdeServiceReturnCode {

	/**
	 * get Plugin specific return code
	 * @return the return code
	 */
	int getReturnCode();
	
	/**
	 * get Generic message associated to the return code
	 * @return the message
	 */
	String getMessage();
	
}
