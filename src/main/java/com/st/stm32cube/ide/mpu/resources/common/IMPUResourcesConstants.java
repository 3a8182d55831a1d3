package com.st.stm32cube.ide.mpu.resources.common;

/**
 * MPU Resources module
 *
 */
public interface IMPUResourcesConstants {

	/** Resources directory */
	public static final String			RESOURCES_DIRECTORY							= "resources";	//$NON-NLS-1$
	
}
