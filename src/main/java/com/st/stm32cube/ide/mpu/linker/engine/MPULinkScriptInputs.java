/*
 * Gathers the target's memories, picks default heap and stack sizes, and splits the internal
 * memories into one boot memory and a list of further banks. setDefaults takes external memories
 * from the board and internal memories from the CPU of the core mode. getBootMemory finds the
 * internal memory that starts at address zero, if there is one. getCoProMemoryList returns the
 * other internal memories in ascending start-address order, and the bank getters index into that
 * list.
 */
package com.st.stm32cube.ide.mpu.linker.engine;

import com.st.stm32cube.ide.mcu.linker.core.engine.MxULinkScriptInputsAbstract;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class MPULinkScriptInputs extends MxULinkScriptInputsAbstract {

	private static int DEFAULT_MIN_HEAP_SIZE = 0x200;
	private static int DEFAULT_SMALL_MIN_HEAP_SIZE = 0x20;
	private static int DEFAULT_MIN_STACK_SIZE = 0x400;
	private static int DEFAULT_SMALL_MIN_STACK_SIZE = 0x40;
	
	public MPULinkScriptInputs(IProject project, ITargetPart target, CpuCoreMode coreMode, boolean isTrustZoneEnabled,
			boolean isMultiCpuDisabled, boolean isLinkerScriptUpdateForced, boolean isRemoveIsrVector, boolean isAddOTA,
			boolean isAddBootInfo) throws CoreException {
		super(project, target, coreMode,  isTrustZoneEnabled, isMultiCpuDisabled, isLinkerScriptUpdateForced, isRemoveIsrVector, isAddOTA, isAddBootInfo);
	}
	
	/** 
	 * Set optional parameters (e.g heap, stack sizes, data location) using some defaults ones
	 */
	@Override
	public void setDefaults() {
		/* default sources for internal and external memories are the currently selected mcu and board */
		addExternalMemories(getBoard().getOnBoardMemories());
		addInternalMemories(getCoreMode().getCore().getCpu().getMemories());
		/* default heap/stack parameters can be set up using the main RAM found here */
		if (getMainWritableInternalMemory() != null) {
			/* RAMs with few ram (eg mapped for co processor core), uses fix sizes */
			if (getMainWritableInternalMemory().getBytesSize() > SMALL_CLAMP_SIZE) {
				setStackSize(DEFAULT_MIN_STACK_SIZE);
				setHeapSize(DEFAULT_MIN_HEAP_SIZE);
			} else {
				setStackSize(DEFAULT_SMALL_MIN_STACK_SIZE);
				setHeapSize(DEFAULT_SMALL_MIN_HEAP_SIZE);
			}
		}
		/* default location : all data in RAM */
		setAllInRam(true);
	}
	
	public Memory getBootMemory(){
		
		Memory bootMemory = null;
		// Long.decode reads hex start strings such as "0x10000000", so addresses are compared as
		// numbers rather than as text.
		long lowestStartAddress = Long.MAX_VALUE;
		for(final Memory memory:getInternalMemorySet()){
			if(Long.decode(memory.getStartAddress()) < lowestStartAddress){
				lowestStartAddress = Long.decode(memory.getStartAddress());
				bootMemory = memory;
			}
		}
		
		// With memories at 0x0 and 0x10000000 this returns the 0x0 one; if the lowest start is
		// 0x10000000, it returns null.
		return (Long.decode(bootMemory.getStartAddress()) == 0x00000000)?bootMemory:null;
	}
	
	List<Memory> getCoProMemoryList(){
		
		final TreeMap<Long,Memory> memoryMap = new TreeMap<Long,Memory>();
		for(final Memory memory:getInternalMemorySet()){			
			// When getBootMemory is null, equals(null) is false, so no memory is left out.
			if(!memory.equals(getBootMemory())){
				// The TreeMap sorts by start address; a second memory with the same start replaces
				// the first.
				memoryMap.put(Long.decode(memory.getStartAddress()), memory);
			}			
		}
		
		final List<Memory> coproMemories = new ArrayList<Memory>();
		for(Long key:memoryMap.keySet()){
			coproMemories.add(memoryMap.get(key));
		}
		
		return coproMemories;
		
	}
	
	public Memory getMemoryBank1() {
		// The generator's checkPrimaryData requires at least three banks before the template can
		// reach these getters.
		return getCoProMemoryList().get(0);
	}
	
	public Memory getMemoryBank2() {
		return getCoProMemoryList().get(1);
	}
	
	public Memory getMemoryBank3() {
		return getCoProMemoryList().get(2);
	}
	
	public List<Memory> getExtraMemoryBanks() {
		if(getCoProMemoryList().size() > 3){
			return getCoProMemoryList().subList(3, getCoProMemoryList().size());
		} else {
			return new ArrayList<Memory>();
		}
	}
	
}
