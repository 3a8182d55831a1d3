package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Interface defining a session containing the inputs used by the IMxULinkScriptGenerator.<br>
 */
public interface IMxULinkScriptInputs {
  /**
   * Interface fields are implicitly public static final. Passed as the suffix to
   * IMxULinkScriptGenerator.getLinkScriptFileNameForMultiLinkerEnabledProject, this gives a name
   * such as "ABC_default.ld" for prefix "ABC".
   */
  public final static String DEFAULT_MULTILINKERMODE_SUFFIX = "default";
  /**
   * The constant already begins with an underscore. Appending it directly to a base name "ABC"
   * gives "ABC_MMT_TEMPLATE". Using it as the suffix of
   * getLinkScriptFileNameForMultiLinkerEnabledProject adds a second underscore:
   * "ABC__MMT_TEMPLATE.ld".
   */
  public final static String MMT_TEMPLATE_SUFFIX = "_MMT_TEMPLATE";
  
  /**
   * Set default values of mandatory parameters.<br>
   */
  void setDefaults();
  
  /**
   * Set stack size.<br>
   * 
   * @param stackSize
   *          stack size value.
   */
  void setStackSize(int stackSize);
  
  /**
   * Set stack address.<br>
   * 
   * @param stackAddress
   *          stack address.
   */
  void setStackAddress(int stackAddress);
  
  /**
   * Set heap size.<br>
   * 
   * @param heapSize
   *          heap size.
   */
  void setHeapSize(int heapSize);
  
  /**
   * All In Ram option detected in Ic Memories
   * 
   * @param allInRam true if MCU has AllInRam option
   */
  void setAllInRam(boolean allInRam);
  
  /**
   * Declares the list of internal memories of interest for the generation of the link script file.<br>
   * 
   * @param memoriesToAdd
   *          Set of internal (and counters) memories of interest.
   */
  void addInternalMemories(Collection<Memory> memoriesToAdd);
  
  /**
   * Declares the list of external memories of interest for the generation of the link script file.<br>
   * 
   * @param memoriesToAdd
   *          Set of external memories of interest.
   */
  void addExternalMemories(Collection<Memory> memoriesToAdd);
  
  /**
   * @return target project.
   */
  IProject getProject();
  
  /**
   * @return target board.
   */
  Board getBoard();
  
  /**
   * @return the set of internal memories of interest for the target project.
   */
  Set<Memory> getInternalMemorySet();
  
  /**
   * @return the set of external memories of interest for the target project.
   */
  Set<Memory> getExternalMemorySet();
  
  /**
   * @return the set of read-only internal (and counters) memories of interest for the target project.
   */
  Set<Memory> getReadOnlyInternalMemorySet();
  
  /**
   * @return the main read-only internal memories of interest for the target project.
   */
  Memory getMainReadOnlyInternalMemory();
  
  /**
   * @return the set of writable internal (and counters) memories of interest for the target project.
   */
  Set<Memory> getWritableInternalMemorySet();
  
  /**
   * @return the main writable internal memory of interest for the target project.
   */
  Memory getMainWritableInternalMemory();
  
  /**
   * @return the set of all writable external memories of interest for the target project.
   */
  Set<Memory> getWritableExternalMemorySet();
  
  /**
   * @return the set of all read-only only external memories of interest for the target project.
   */
  Set<Memory> getReadOnlyExternalMemorySet();
  
  /**
   * @param emptyPrj
   *          <code>true</code> data declared by the project do not declare any sources files.
   */
  void setEmptyPrj(boolean emptyPrj);
  
  /**
   * @return stacksize (bytes)
   */
  int getStackSize();
  
  /**
   * @return stackAddress address
   */
  int getStackAddress();
  
  /**
   * @return heap size (bytes))
   */
  int getHeapSize();
  
  /**
   * @return <code>true</code> is all in ram solion.
   */
  boolean isAllInRam();
  
  /**
   * @return Return secure project.
   */
  boolean isSecureProject();
  
  /**
   * @return Return a has code calculated with all properties.
   */
  int hashCode();
  
  /**
   * @return Return true if the two objects are have the same properties.
   */
  boolean equals(Object anObject);
  
  /**
   * @return Return the core definition retrieved from the project.
   */
  CpuCoreMode getCoreMode();
  
  /**
   * @return Return true if TrustZone CPU is enabled on the input target.
   */
  boolean isTrustZoneEnabled();
  
  /**
   * @return Return true if more than one CPU are enabled on the input target  and the CPU2 is disabled in the settings of the project.
   */
  boolean isMultiCpuDisabled();
  
  /**
   * Releted source generator file.
   * 
   * @return the source generator file
   */
  File getSourceFile();
  
  /**
   * Declares a source generator file template used to build the link script file.<br>
   * Linker script content is modified in relation with the content provided by the file.
   * 
   * @param sourceFile
   *          generator template file associated to the inputs.
   */
  void setSourceFile(File sourceFile);
  
  /**
   * Does the linker script content of the project should be replaced?.<br>
   * If the value <code>true</code> defines that the C/C++ project ("Application") is a new project or the refresh is forced.
   * 
   * @return <code>true</code>.
   */
  boolean isLinkerScriptUpdateForced();
  
  /**
   * Does the project is declared empty ?
   * 
   * @return <code>true</code> the project not declare any sources
   */
  boolean isEmptyPrj();
  
  /**
   * default option
   * 
   * @return true - remove isr_vector section
   */
  boolean isRemoveIsrVector();
  
  /**
   * Does Application support a OTA solution
   * 
   * @return <code>true</code> if makefile manages OTA image.
   */
  boolean isAddOTA();
  
  /**
   * Does Application support boot information section
   * 
   * @return <code>true</code> .
   */
  boolean isAddBootInfo();
  
  /**
   * @return the default writable memory
   */
  Memory getDefaultWritableInternalMemory();
  
  /**
   * @return the default read-only memory
   */
  Memory getDefaultReadOnlyInternalMemory();
  
  /**
   * Returns the boot path symbols.
   * 
   * @return the boot path symbols
   */
  Map<String, String> getBootPathSymbol();
  
  /**
   * Sets the boot path symbols.
   * 
   * @param bootPath the boot path symbols
   */
  void setBootPathSymbol(Map<String, String> bootPath);
  
  /**
   * Returns the boot mode. Its setter is named setBooMode, so search for that name when tracing
   * where the value is written.
   */
  String getBootMode();
  
  /**
   * Sets the boot mode.
   * 
   * @param booMode the boot mode
   */
  void setBooMode(String booMode);
  
  /**
   * Does the get the property if is MMT ?
   * 
   * @return true if MMT is enabled.
   */
  
  Boolean isMmtEnabled();
  
  /**
   * Does the property set if is MMT ?
   * 
   * @param isMmtEnabled true if MMT is enabled.
   */
  
  void setIsMmtEnabled(Boolean isMmtEnabled);
  
  /**
   * Does the property set if is OpenAmp ?
   * 
   * @return true if OpenAmp is enabled
   */
  
  Boolean isOpenAMPEnabled();
  
  /**
   * Does the property set if is OpenAmp ?
   * 
   * @param isOpenAMPEnabled true if OpenAmp is enabled
   */
  void setIsOpenAMPEnabled(Boolean isOpenAMPEnabled);
  
  /*
   * Gets the default MMT section suffix.
   */
  String getMmtDefaultSuffixSection();

  /*
   * Sets the default MMT section suffix.
   */
  void setMmtDefaultSuffixSection(String mmtDefaultSuffixSection);
}
