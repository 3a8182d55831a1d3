/*
 * Holds the inputs a linker-script generator reads: project, target board, core mode, internal and
 * external memory sets, stack and heap sizes, and feature flags. The constructor stores its
 * arguments, rejects a null target, derives a Board, then calls the subclass's setDefaults. The
 * memory getters filter the two sets by type into read-only (FLASH or ROM) and writable (RAM)
 * views, and pick a "main" memory from them. The stack and heap getters clamp the stored sizes
 * against that main RAM. Equality and hashing cover only the memory sets, the two sizes, the
 * all-in-RAM flag and the core mode.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.UiMessages;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class MxULinkScriptInputsAbstract implements IMxULinkScriptInputs {

  //TODO: Should more dynamically be set based on memory range
  public static int SMALL_CLAMP_SIZE = (2 * 1024);

  /**
   * Fallback sizes returned by getHeapSize and getStackSize when the stored stack plus heap exceed
   * the main RAM; the SMALL variants apply when that RAM is at most SMALL_CLAMP_SIZE.
   */
  public static int DEFAULT_MIN_HEAP_SIZE = 0x200;
  public static int DEFAULT_SMALL_MIN_HEAP_SIZE = 0x100;
  public static int DEFAULT_MIN_STACK_SIZE = 0x400;
  /**
   * Returned by getStackSize for any MCU named STM32G4...Z whenever a main RAM exists, regardless
   * of the stored size.
   */
  public static int DEFAULT_G4xxZ_MIN_STACK_SIZE = 0x600;
  public static int DEFAULT_SMALL_MIN_STACK_SIZE = 0x200;

  /**
   * Region names matched exactly (case-sensitive) together with isDefaultReg when the linker
   * script update is forced.
   */
  public static String DEFAULT_CODE_REGION = "FLASH";
  public static String DEFAULT_DATA_REGION = "RAM";

  private IProject project;
  private ITargetPart target;
  private Board board;
  private CpuCoreMode coreMode;
  private boolean isTrustZoneEnabled;
  private boolean isMultiCpuDisabled;

  private Set<Memory> internalMemorySet;
  private Set<Memory> externalMemorySet;
  private int stackSize;
  /**
   * Stays -1 until setStackAddress is called; getStackAddress returns it unchanged.
   */
  private int stackAddress = -1;
  private int heapSize;
  private boolean isAllInRam;
  private File sourceFile;
  private boolean isLinkerScriptUpdateForced;
  private boolean isEmptyPrj;
  private boolean isRemoveIsrVector;
  private boolean isAddOTA;
  private boolean isAddBootInfo;
  private Map<String, String> bootPathSymbolMapping;
  private String bootMode;

  private boolean isMmtEnabled;
  private boolean isOpenAMPEnabled;
  private String mmtDefaultSuffixSection;

  private MxULinkScriptInputsAbstract() {
  }

  public MxULinkScriptInputsAbstract(IProject project, ITargetPart target,
                                     CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuDisabled,
                                     boolean isLinkerScriptUpdateForced,
                                     boolean isRemoveIsrVector, boolean isAddOTA, boolean isAddBootInfo) throws CoreException {

    this.project = project;
    this.target = target;
    this.coreMode = coreMode;
    this.isTrustZoneEnabled = isTrustZoneEnabled;
    this.isMultiCpuDisabled = isMultiCpuDisabled;
    this.isLinkerScriptUpdateForced = isLinkerScriptUpdateForced;
    this.internalMemorySet = new HashSet<>();
    this.externalMemorySet = new HashSet<>();
    this.isEmptyPrj = false;
    this.isRemoveIsrVector=isRemoveIsrVector;
    this.isAddOTA = isAddOTA;
    this.isAddBootInfo = isAddBootInfo;

    // The null check runs after the fields are assigned, but the thrown CoreException aborts
    // construction, so no instance escapes.
    if (target == null) {
      throw new CoreException(new Status(
          IStatus.ERROR,
          MCULinkerPlugin.getUniqueIdentifier(),
          UiMessages.LinkScriptInputs_Error_Target_NotSpecified_Text));
    }
    if (this.target instanceof Board) {
      this.board = (Board) this.target;
    } else {
      // A non-Board target is wrapped in a Board built from the core mode's MCU, so coreMode and
      // its core and CPU chain must be non-null here.
      this.board = new Board(coreMode.getCore().getCpu().getMcu());
    }
    // Runs before any subclass constructor body or field initializer, so an override can rely only
    // on fields assigned above.
    setDefaults();
  }

  @Override
  public abstract void setDefaults();

  @Override
  public void setStackSize(int size) {
    this.stackSize = size;
  }

  @Override
  public void setStackAddress(int address) {
    this.stackAddress = address;
  }

  @Override
  public void setHeapSize(int size) {
    this.heapSize = size;
  }

  @Override
  public void setAllInRam(boolean isAllInRam) {
    this.isAllInRam = isAllInRam;
  }

  @Override
  public void addInternalMemories(Collection<Memory> memories) {
    // Replaces the previous contents rather than adding to them; duplicates collapse according to
    // Memory's equals and hashCode.
    this.internalMemorySet.clear();
    this.internalMemorySet.addAll(memories);
  }

  @Override
  public void addExternalMemories(Collection<Memory> memories) {
    this.externalMemorySet.clear();
    this.externalMemorySet.addAll(memories);
  }

  @Override
  public IProject getProject() {
    return this.project;
  }

  @Override
  public Board getBoard() {
    return this.board;
  }

  @Override
  public CpuCoreMode getCoreMode() {
    return this.coreMode;
  }

  @Override
  public boolean isTrustZoneEnabled() {
    return this.isTrustZoneEnabled;
  }

  @Override
  public boolean isMultiCpuDisabled() {
    return this.isMultiCpuDisabled;
  }

  @Override
  public Set<Memory> getInternalMemorySet() {
    // Returns the live set, so changes made by a caller alter this object's state and its equals
    // and hashCode.
    return this.internalMemorySet;
  }

  @Override
  public Set<Memory> getExternalMemorySet() {
    return this.externalMemorySet;
  }

  @Override
  public Set<Memory> getReadOnlyInternalMemorySet() {
    // A TreeSet with no comparator orders by Memory's natural ordering, so Memory must be
    // Comparable, and entries that compare as equal collapse into one.
    Set<Memory> romMemorySet = new TreeSet<>();
    for (Memory memory : this.internalMemorySet) {
      if (MemoryTypeEnum.FLASH.equals(memory.getType()) || MemoryTypeEnum.ROM.equals(memory.getType())) {
        romMemorySet.add(memory);
      }
    }
    return romMemorySet;
  }

  @Override
  public Memory getMainReadOnlyInternalMemory() {
	  // With a forced update the main code memory is the default region named FLASH, or null if
	  // none matches.
	  if(isLinkerScriptUpdateForced){
		  
		  return  getDefaultReadOnlyInternalMemory();
		  
	  }else{
		  
		  Memory mainMemory = null;
			// Picks the largest read-only memory; strict > keeps the first of equal sizes in
			// TreeSet order. For example, 64 KB and 128 KB give the 128 KB one, and an empty set
			// gives null.
			int largestSize = Integer.MIN_VALUE;
			for (Memory memory : getReadOnlyInternalMemorySet()) {
			  if (memory.getBytesSize() > largestSize) {
				largestSize = memory.getBytesSize();
			    mainMemory = memory;
			  }
			}
			return mainMemory;
			
	  }
		
  }

  @Override
  public Set<Memory> getWritableInternalMemorySet() {
    Set<Memory> ramMemorySet = new TreeSet<>();
    for (Memory memory : this.internalMemorySet) {
      if (MemoryTypeEnum.RAM.equals(memory.getType())) {
        ramMemorySet.add(memory);
      }
    }
    return ramMemorySet;
  }

  @Override
  public Memory getMainWritableInternalMemory() {
	  // Same selection as the read-only case: with a forced update the default RAM region,
	  // otherwise the largest RAM (null if there is none).
	  if(isLinkerScriptUpdateForced){
		  
		  return  getDefaultWritableInternalMemory();
		  
	  }else{
		  
		  Memory mainMemory = null;
			int largestSize = Integer.MIN_VALUE;
			for (Memory memory : getWritableInternalMemorySet()) {
			  if (memory.getBytesSize() > largestSize) {
				largestSize = memory.getBytesSize();
			    mainMemory = memory;
			  }
			}
			return mainMemory;  
		  
	  }
  }

  @Override
  public Set<Memory> getWritableExternalMemorySet() {
    // Writable view of the external memories, filtered only by the RAM type.
    Set<Memory> ramMemorySet = new TreeSet<>();
    for (Memory memory : this.externalMemorySet) {
      if (MemoryTypeEnum.RAM.equals(memory.getType())) {
        ramMemorySet.add(memory);
      }
    }
    return ramMemorySet;
  }

  @Override
  public Set<Memory> getReadOnlyExternalMemorySet() {
    Set<Memory> romMemorySet = new TreeSet<>();
    for (Memory memory : this.externalMemorySet) {
      if (MemoryTypeEnum.FLASH.equals(memory.getType()) || MemoryTypeEnum.ROM.equals(memory.getType())) {
        romMemorySet.add(memory);
      }
    }
    return romMemorySet;
  }

  @Override
  public int getStackSize() {
    // Without a main RAM the stored size is returned as is. For example, with 2048 bytes of RAM,
    // stack 0x400 and heap 0x400 (2048) fit, so 0x400 is kept; with heap 0x800 the total is 3072 >
    // 2048, and 2048 <= SMALL_CLAMP_SIZE, so 0x200 is returned.
    if (getMainWritableInternalMemory() != null) {
      // Compares the upper-cased MCU name by prefix and suffix; this check comes before the fit
      // test, so these parts always get 0x600.
      if (((board.getMcu().getName().toUpperCase()).startsWith("STM32G4")) && ((board.getMcu().getName()).toUpperCase().endsWith("Z"))) {
        return DEFAULT_G4xxZ_MIN_STACK_SIZE;
      }

      // Fall back to a minimum size when stack and heap do not fit in the main RAM
      if (getMainWritableInternalMemory().getBytesSize() < (this.stackSize + this.heapSize)) {
        return (getMainWritableInternalMemory().getBytesSize() <= SMALL_CLAMP_SIZE)
          ? (DEFAULT_SMALL_MIN_STACK_SIZE) :
          (DEFAULT_MIN_STACK_SIZE);
      }
    }

    return this.stackSize;
  }

  @Override
  public int getStackAddress() {
    return this.stackAddress;
  }

  @Override
  public int getHeapSize() {
    if (getMainWritableInternalMemory() != null) {
      // Uses the same fit test as getStackSize, so stack and heap fall back together. For example,
      // with 20 KB of RAM, stack 0x4000 and heap 0x2000 (24 KB) give heap 0x200 and stack 0x400.
      if (getMainWritableInternalMemory().getBytesSize() < (this.stackSize + this.heapSize)) {
        return (getMainWritableInternalMemory().getBytesSize() <= SMALL_CLAMP_SIZE) ?
          (DEFAULT_SMALL_MIN_HEAP_SIZE) : (DEFAULT_MIN_HEAP_SIZE);
      }
    }
    return this.heapSize;
  }

  @Override
  public boolean isAllInRam() {
    return this.isAllInRam;
  }

  @Override
  public boolean isSecureProject() {
    // True only when the core mode's secure mode equals Secure; every other mode counts as
    // non-secure.
    return CpuCoreSecureModeEnum.Secure.equals(this.getCoreMode().getSecureMode());
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, keeping the two consistent; 1231 and 1237 are
    // the values Boolean.hashCode uses.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.externalMemorySet == null) ? 0 : this.externalMemorySet.hashCode());
    result = prime * result + this.heapSize;
    result = prime * result + ((this.internalMemorySet == null) ? 0 : this.internalMemorySet.hashCode());
    result = prime * result + (this.isAllInRam ? 1231 : 1237);
    result = prime * result + this.stackSize;
    result = prime * result + this.coreMode.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact runtime class, so instances of different subclasses are never equal even
    // with identical fields.
    if (getClass() != obj.getClass())
      return false;
    MxULinkScriptInputsAbstract other = (MxULinkScriptInputsAbstract) obj;
    if (this.externalMemorySet == null) {
      if (other.externalMemorySet != null)
        return false;
    } else if (!this.externalMemorySet.equals(other.externalMemorySet))
      return false;
    if (this.heapSize != other.heapSize)
      return false;
    if (this.internalMemorySet == null) {
      if (other.internalMemorySet != null)
        return false;
    } else if (!this.internalMemorySet.equals(other.internalMemorySet))
      return false;
    if (this.isAllInRam != other.isAllInRam)
      return false;
    if (this.stackSize != other.stackSize)
      return false;
    if (!this.coreMode.equals(other.coreMode))
      return false;
    return true;
  }

  @Override
  public File getSourceFile() {
    return this.sourceFile;
  }

  @Override
  public void setSourceFile(File linkScriptFile) {
    this.sourceFile = linkScriptFile;
  }

  @Override
  public boolean isLinkerScriptUpdateForced() {
    return isLinkerScriptUpdateForced;
  }

  @Override
  public void setEmptyPrj(boolean emptyPrj) {
    this.isEmptyPrj = emptyPrj;
  }

  @Override
  public boolean isEmptyPrj() {
    return this.isEmptyPrj;
  }

  @Override
  public boolean isRemoveIsrVector() {
    return isRemoveIsrVector;
  }

  @Override
  public boolean isAddOTA() {
    return isAddOTA;
  }

  @Override
  public boolean isAddBootInfo() {
    return isAddBootInfo;
  }

  @Override
  public Memory getDefaultWritableInternalMemory() {
	Memory defaultMemory= null ;
	for (Memory memory : getWritableInternalMemorySet()) {
	  
	  // The loop does not break, so if several RAM regions are default and named RAM, the last in
	  // TreeSet order wins; null if none.
	  if((memory.isDefaultReg())&&(memory.getName().equals(DEFAULT_DATA_REGION))){
		  
		defaultMemory =  memory;
	  }
    }
	
	return defaultMemory;
  }

  @Override
  public Memory getDefaultReadOnlyInternalMemory() {
	Memory defaultMemory= null ;
	for (Memory memory : getReadOnlyInternalMemorySet()) {
	  // As with the writable default: the last matching default FLASH region in TreeSet order, or
	  // null if none.
	  if((memory.isDefaultReg())&&(memory.getName().equals(DEFAULT_CODE_REGION))){
		
		defaultMemory =  memory;
		
	  }
	  
    }
	
	return defaultMemory;
  }

  @Override
  public Map<String, String> getBootPathSymbol() {
    return bootPathSymbolMapping;
  }

  @Override
  public void setBootPathSymbol(Map<String, String> bootPathSymbol_map) {

    this.bootPathSymbolMapping = bootPathSymbol_map;

  }

  @Override
  public String getBootMode() {
    return bootMode;
  }

  @Override
  public void setBooMode(String bootMode) {

    this.bootMode = bootMode;

  }

  @Override
  public void setIsMmtEnabled(Boolean isMmtEnabled) {
    // The Boolean argument is unboxed into a primitive field, so passing null throws
    // NullPointerException.
    this.isMmtEnabled = isMmtEnabled;
  }

  @Override
  public Boolean isMmtEnabled() {
    // Autoboxed from the primitive field, so it is never null and is false until set.
    return this.isMmtEnabled;
  }

  @Override
  public void setIsOpenAMPEnabled(Boolean isOpenAMPEnabled) {
    // Unboxed like the MMT flag, so a null argument throws NullPointerException here too.
    this.isOpenAMPEnabled = isOpenAMPEnabled;
  }

  @Override
  public Boolean isOpenAMPEnabled() {
    return this.isOpenAMPEnabled;
  }

  @Override
  public String getMmtDefaultSuffixSection() {
    return this.mmtDefaultSuffixSection;
  }

  @Override
  public void setMmtDefaultSuffixSection(String mmtDefaultSuffixSection) {
    this.mmtDefaultSuffixSection = mmtDefaultSuffixSection;
  }

}
