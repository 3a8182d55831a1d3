/*
 * Stores a target's own memories and debug devices, and answers queries that merge them with those
 * of its parent whenever the parent is also an ITargetObject, which repeats up the parent chain.
 * Each getter builds a new set on every call, so callers can change the result without touching
 * stored state, while the add and remove methods act only on this object's own sets. CPU queries
 * filter or scan the result of getCpus().
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The Class TargetObjectAbstract is a basic implementation for ITargetObject
 * object.
 */
public abstract class TargetObjectAbstract extends TargetPartAbstract implements ITargetObject {

  /** The memory set. */
  protected Set<Memory> memorySet;

  /** The debug device set. */
  private Set<DebugDeviceEnum> debugDeviceSet;

  /**
   * Instantiates a new target object abstract.
   *
   * @param refName the ref name
   * @param parentName the parent name
   */
  protected TargetObjectAbstract(String refName, String parentName) {
    super(refName, parentName);
    // Both sets are created here so the add methods and merges never meet a null field.
    memorySet = new HashSet<>();
    debugDeviceSet = new HashSet<>();
  }

  /**
   * Instantiates a new target object abstract.
   *
   * @param refName the ref name
   * @param parent the parent
   */
  public TargetObjectAbstract(String refName, ITargetPart parent) {
    super(refName, parent);
    memorySet = new HashSet<>();
    debugDeviceSet = new HashSet<>();
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.TargetPartAbstract#getName()
   */
  @Override
  public String getRefName() {
    return getName();
  }

  // ---------------------------Implements ITargetObject-----------------//
  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetObject#getMemories()
   */
  @Override
  public Collection<Memory> getMemories() {
    // This local set shadows the field; this object's own memories are added first, then the
    // parent's, with duplicates collapsed by Memory equality.
    Set<Memory> memorySet = new HashSet<>();
    memorySet.addAll(this.memorySet);
    if (getParent() != null && getParent() instanceof ITargetObject) {
      memorySet.addAll(((ITargetObject) getParent()).getMemories());
    }
    return memorySet;
  }

  @Override
  public void addMemories(Memory memory) {
    memorySet.add(memory);

  }

  @Override
  public void removeMemories() {
    // Only this object's own memories are cleared; the parent's still appear in getMemories().
    memorySet.clear();

  }

  @Override
  public void addMemories(Collection<Memory> memory) {
    memorySet.addAll(memory);

  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetObject#getDebugDevices()
   */
  @Override
  public Collection<DebugDeviceEnum> getDebugDevices() {
    // Same merge as getMemories: own devices plus the parent's.
    Set<DebugDeviceEnum> debugDeviceSet = new HashSet<>();
    debugDeviceSet.addAll(this.debugDeviceSet);
    if (getParent() != null && getParent() instanceof ITargetObject) {
      debugDeviceSet.addAll(((ITargetObject) getParent()).getDebugDevices());
    }
    return debugDeviceSet;
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetObject#getDebugDevice()
   */
  @Override
  public DebugDeviceEnum getDebugDevice() {
    // A lone device is returned even when it is not marked default. With several devices, the
    // first one whose isDefault() is true wins, in unspecified HashSet order. Null results when
    // none is default or the set is empty.
    if (getDebugDevices().size() == 1) {
      return getDebugDevices().iterator().next();
    }
    for (DebugDeviceEnum df : getDebugDevices()) {
      if (df.isDefault()) {
        return df;
      }
    }
    return null;
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.TargetObjectAbstract#addDebugDevices(java.util.Collection)
   */
  @Override
  public void addDebugDevices(Collection<DebugDeviceEnum> debugDevices) {
    debugDeviceSet.addAll(debugDevices);
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.TargetObjectAbstract#addDebugDevices(com.st.stm32cube.ide.mcu.productdb.core.DebugDeviceEnum)
   */
  @Override
  public void addDebugDevices(DebugDeviceEnum debugDevice) {
    debugDeviceSet.add(debugDevice);
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetObject#isMultiCpu()
   */
  @Override
  public boolean isMultiCpu() {
    // True only for two or more CPUs; zero or one gives false.
    if (getCpus().size() > 1) {
      return true;
    }
    return false;
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetObject#isCortexMMultiCpu()
   */
  @Override
  public boolean isCortexMMultiCpu() {
    // Counts only CPUs whose core is an M-profile architecture.
    if (getCortexMCpus().size() > 1) {
      return true;
    }
    return false;
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetObject#getCortexMCpus()
   */
  @Override
  public Collection<Cpu> getCortexMCpus() {
    Set<Cpu> mCpuSet = new HashSet<>();
    for (Cpu cpu : getCpus()) {
      // The filter is the core's ARM architecture reporting M profile.
      if (cpu.getCpuCore().getArmArchitecture().isMArchitecture()) {
        mCpuSet.add(cpu);
      }
    }
    return mCpuSet;
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetObject#getCortexACpus()
   */
  @Override
  public Collection<Cpu> getCortexACpus() {
    Set<Cpu> mCpuSet = new HashSet<>();
    for (Cpu cpu : getCpus()) {
      // Same filter as getCortexMCpus, but for A profile.
      if (cpu.getCpuCore().getArmArchitecture().isAArchitecture()) {
        mCpuSet.add(cpu);
      }
    }
    return mCpuSet;
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetObject#getCpu(java.lang.String)
   */
  @Override
  public Cpu getCpu(String id) {
	  // With exactly one CPU it is returned whatever id is passed. Otherwise the first CPU whose
	  // id equals the argument is returned, or null when none matches.
	  if (getCpus().size() == 1) {
	      return getCpus().iterator().next();
	    }
	    for (Cpu cpu : getCpus()) {
	      if (cpu.getId().equals(id)) {
	        return cpu;
	      }
	    }
	    return null;
  }

  /**
   * @see com.st.stm32cube.ide.mcu.productdb.core.ITargetObject#isTrustZoneSupported()
   */
  @Override
  public boolean isTrustZoneSupported() {
    // True as soon as any CPU supports TrustZone; no CPUs gives false.
    for (Cpu cpu : getCpus()) {
      if (cpu.isTrustZoneSupported()) {
        return true;
      }
    }
    return false;
  }

}
