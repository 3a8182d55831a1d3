/*
 * Builds link-script inputs for an MCU target, passing every flag unchanged to the base class, and
 * in setDefaults supplies the memories plus default stack and heap sizes.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class MCULinkScriptInputs extends MxULinkScriptInputsAbstract {

  public MCULinkScriptInputs(IProject project, ITargetPart target,  CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuDisabled, boolean isLinkerScriptUpdateForced, boolean isRemoveIsrVector, boolean isAddOTA, boolean isAddBootInfo) throws CoreException {
    super(project, target, coreMode, isTrustZoneEnabled, isMultiCpuDisabled, isLinkerScriptUpdateForced, isRemoveIsrVector, isAddOTA, isAddBootInfo);
  }

  @Override
  public void setDefaults() {
    // Board memories are added as external and the CPU core's memories as internal, both before
    // the size check below.
    addExternalMemories(getBoard().getOnBoardMemories());
    addInternalMemories(getCoreMode().getCore().getCpu().getMemories());
    // A memory of exactly SMALL_CLAMP_SIZE bytes takes the small stack and heap defaults; only
    // strictly larger ones get the regular minimums.
    if (getMainWritableInternalMemory().getBytesSize() > SMALL_CLAMP_SIZE) {
      setStackSize(DEFAULT_MIN_STACK_SIZE);
      setHeapSize(DEFAULT_MIN_HEAP_SIZE);
    } else {
      setStackSize(DEFAULT_SMALL_MIN_STACK_SIZE);
      setHeapSize(DEFAULT_SMALL_MIN_HEAP_SIZE);
    }
    setAllInRam(false);
  }

}
