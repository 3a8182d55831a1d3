/*
 * Translates between the "0"/"1" secure-mode keys of a scratch file and the target adapter's
 * secure-mode values. fromKey parses a key, getKey and getCoreSecureMode expose the pair, and
 * fromCpuMode searches in the opposite direction.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

/**
 * Secure modes valid in STM32CubeMX scratch file.
 */
public enum ScratchCpuCoreSecureModeEnum {

	NonSecure("0", CpuCoreSecureModeEnum.NonSecure),
	Secure("1", CpuCoreSecureModeEnum.Secure);
	
	private CpuCoreSecureModeEnum coreSecureMode;
	private String key;
	
	private ScratchCpuCoreSecureModeEnum(String key, CpuCoreSecureModeEnum coreSecureMode){
		this.key = key;
		this.coreSecureMode = coreSecureMode;		
	}
	
	/**
	 * Matching is exact and case-sensitive: "0" gives NonSecure and "1" gives Secure. A null key
	 * matches nothing and leads to the exception.
	 */
	public static ScratchCpuCoreSecureModeEnum fromKey(String key) throws IllegalArgumentException{
		for(ScratchCpuCoreSecureModeEnum scratchCpuMode : ScratchCpuCoreSecureModeEnum.values()){
			if(scratchCpuMode.key.equals(key)){
				return scratchCpuMode;
			}
		}
		throw new IllegalArgumentException("Unknown STM32CubeMX scratch file cpu core secure mode key: " + key); //$NON-NLS-1$
	}
	
	/**
	 * This is an instance method, so callers need some constant to invoke it on, but its result
	 * depends only on cpuMode.
	 */
	public ScratchCpuCoreSecureModeEnum fromCpuMode(CpuCoreSecureModeEnum cpuMode){
		for(ScratchCpuCoreSecureModeEnum scratchCpuMode : ScratchCpuCoreSecureModeEnum.values()){
			if(scratchCpuMode.coreSecureMode.equals(cpuMode)){
				return scratchCpuMode;
			}
		}
		throw new IllegalArgumentException("Unknown STM32CubeMX scratch file cpu core secure mode: " + cpuMode.toString()); //$NON-NLS-1$
	}
	
	public String getKey(){
		return key;
	}
	
	public CpuCoreSecureModeEnum getCoreSecureMode(){
		return coreSecureMode;
	}
	
}
