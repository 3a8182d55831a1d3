package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The object representation of CPU from the XMLs.<br />
 * It is an abstraction of {@link Core} used to allow to obtain CPU independently from cores in case of single core device.<br />
 * <br />
 */
public class Cpu {
	/**
	 * The default core ID used to identify a core when no ID is defined for the core.<br />
	 * It is set to <i>'0'</i> <b>for legacy compatibility</b>.
	 */
	public static final String DEFAULT_ID = "0";

	/**
	 * CPU ID in the MCU.<br/>
	 */
	private String id;
	
	/**
	 * Name used by STM32Cube IDE to refer to this CPU.
	 */
	private String name;
	
	/**
	 * CPU name used by STM32CubeMX to generate files for SW4STM32 and STM32Cube IDE projects.<br>
	 * Example: <i>M0</i>.
	 */
	private String shortName;
	
	
	/**
	 * Parent MCU containing this CPU.
	 */
	private Mcu mcu;
	
	/**
	 * Set of cores of this CPU.<br/>
	 */
	private Set<Core> coreSet;
	
	/**
	 * Set of peripherals of this CPU.<br/>
	 */
	private Set<Peripheral> peripheralSet;
	
	/**
	 * Set of memories of this CPU.<br/>
	 */
	private Set<Memory> memorySet;
	
	/**
	 * Set of C-defines of this CPU.<br/>
	 */
	private Set<String> cDefineSet;
	
	/**
	 * SVD definition shortcut.
	 */
	private Svd svd;
	
	/**
	 * Cpu XML key to indicate the element name (cpu).
	 */
	public static final String XMLKEY__ELEMENT = "cpu";  // do not translate
	
	@Deprecated
	public static final String XMLKEY__ELEMENT_LEGACY = "core";  // do not translate
	
	/**
	 * Cpu XML key to indicate the CPU name.<br />
	 * Name used by STM32Cube IDE to refer to this CPU.
	 */
	public static final String XMLKEY__NAME = "name";  // do not translate
	
	/**
	 * Cpu XML key to indicate the CPU short name.<br />
	 * Name used by STM32CubeMX to generate files for SW4STM32 and STM32Cube IDE projects.
	 */
	public static final String XMLKEY__SHORT_NAME = "shortname";  // do not translate
	
	/**
	 * Cpu XML key tag for the FPU description (e.g: DP-FPU-SP, NONE...)
	 */
	@Deprecated
	public static final String XMLKEY__FPU = "fpu";  // do not translate
	
	/**
	 * Cpu XML key to indicate the mcu's sub part id.
	 */
	public static final String XMLKEY__ID = "id";  // do not translate
	
	/**
	 * Cpu XML key to indicate the core's peripherals (Sub-tag of the core's tag).
	 */
	public static final String XMLKEY__PERIPHERALS = "peripherals";  // do not translate

	/**
	 * Cpu XML key to define the CDEFINES key values.
	 */
	public static final String XMLKEY__CDEFINES = "CDefines";  // do not translate
	
	/**
	 * Cpu XML key to indicate the core memories.
	 */
	public static final String XMLKEY__MEMORIES = "memories";  // do not translate
	
	/**
	 * Cpu XML key to indicate the cores list.
	 */
	public static final String XMLKEY__CORES = "cores";  // do not translate
	
	/**
	 * CPU XML key to indicate the SVD filename.
	 */
	public static final String XMLKEY__SVD = "svd";  // do not translate
	
	
	
	/**
	 * Default constructor.
	 */
	@SuppressWarnings("unused")
	private Cpu() {
	}

	/**
	 * Constructor.
	 * 
	 * @param id 
	 * 		ID of this CPU.<br/>
	 */
	public Cpu(String id) {
		super();
		this.id = id;
		// Left null so that getShortName derives the name from the core type on first use.
		this.shortName = null;
		this.coreSet = new HashSet<Core>();
		this.peripheralSet = new HashSet<Peripheral>();
		this.memorySet = new HashSet<Memory>();
		this.cDefineSet = new HashSet<String>();
	}
	
	/**
	 * Set the MCU containing this CPU.
	 * 
	 * @param mcu 
	 * 		Parent MCU containing this CPU.<br/>
	 */
	protected void setMcu(Mcu mcu) {
		this.mcu = mcu;
	}
	
	/**
	 * set the CPU name
	 * 
	 * @param name the CPU name value
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * set the CPU short name
	 * @param shortName the CPU short name value
	 */
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * Get CPU name used by STM32CubeMX and STM32Cube IDE.
	 * 
	 * @return the CPU short name.
	 */
	public String getShortName() {
		// The short name is derived only once, while it is still null, and cached; later changes
		// to cores or sibling CPUs do not alter it. It requires the MCU to be set and every CPU of
		// that MCU to hold at least one core.
		if (this.shortName == null) {
			boolean isIdSuffixRequired = false;
			Set<CpuCoreEnum> cpuCoreSet = new HashSet<>();
			// If any two CPUs of the MCU share a core type, every CPU gets the ID suffix,
			// including those whose core type is unique. For example, CPUs with ids "0" and "1" on
			// the same core type get "<core>_0" and "<core>_1".
			for (Cpu cpu : this.mcu.getCpus()) {
				if (cpuCoreSet.contains(cpu.getCpuCore())) {
					isIdSuffixRequired = true;
					break;
				} else {
					cpuCoreSet.add(cpu.getCpuCore());
				}
			}
			if (!isIdSuffixRequired) {
				this.shortName = getCpuCore().getShortName();
			} else {
				// Several CPUs share the same core type: the ID suffix keeps the short names distinct
				this.shortName = new StringBuilder(String.valueOf(getCpuCore().getShortName())).append("_").append(getId()).toString();  // do not translate
			}
		}
		
		// The cached value keeps its original case; upper case is applied on each return, so a
		// name set through setShortName is also returned upper-cased.
		return shortName.toUpperCase();
	}
	
	/**
	 * Get the name of the CPU to display on the GUI, as defined in STM32Cube IDE Board Selector files.
	 * 
	 * @return the CPU name.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Gets the CPU ID in the MCU.
	 * 
	 * @return ID of this CPU.
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * Gets the list of {@link Core cores} in this CPU.<br/>
	 * 
	 * @return Set of cores in this CPU.
	 */
	public Collection<Core> getCores() {
		// This returns the live internal set. Cores added through it do not get their CPU
		// back-reference set.
		return coreSet;
	}

	/**
	 * Get only the first core of this CPU.
	 * 
	 * @return the first core except if no initialized or singlecore CPU.
	 */
	private Core getFirstCore() {
		// Throws NoSuchElementException when no core was added. The set is a HashSet, so with
		// several cores the core returned is not fixed.
		return getCores().iterator().next();
	}

	/**
	 * Get the {@link Fpu FPU} set of <b>one core</b> in this CPU or {@link Fpu}.<b>NONE</b> if undefined on the core(s).
	 * 
	 * <b>This method is only relevant for single core CPU !!!</b>
	 * 
	 * @return Fpu of the first core of this CPU.
	 */
	public Fpu getFpu() {
		return getFirstCore().getFpu();
	}

	/**
     * Get the {@link CpuCoreEnum CPU core} of this CPU.
     * 
	 * <b>This method is only relevant for single core CPU !!!</b>
	 * 
	 * @return CPU core of the first core.
     */
    public CpuCoreEnum getCpuCore() {
		return getFirstCore().getCpuCore();
    }

	/**
	 * <b>This method is only relevant for single core CPU !!!</b>
     * @return the core max frequency for this first core
     */
	public long getMaxFunctionalFrequency() {
		return getFirstCore().getMaxFunctionalFequency();
	}

	public Mcu getMcu() {
		return this.mcu;
	}
	
	
	/**
	 * Add a core to the set of cores of this CPU.<br/>
	 * 
	 * @param core
	 * 		Core to add to this CPU.
	 */
	public void addCores(Core core) {
		// The back-reference is set before insertion so the core is already linked when it joins
		// the set.
		core.setCpu(this);
		this.coreSet.add(core);
	}

	/**
	 * Add a set of cores to the set of cores of this CPU.<br/>
	 * 
	 * @param cores
	 * 		Collection of cores to add to this CPU.
	 */
	public void addCores(Collection<Core> cores) {
		for (Core core : cores) {
			core.setCpu(this);
		}
		this.coreSet.addAll(cores);
	}
	
	/**
	 * Get the peripheral set of this CPU.
	 * This list contains also the peripherals defined at the MCU and core level.
	 * 
	 * @return Set of peripherals.
	 */
	public Collection<Peripheral> getPeripherals() {
		// Builds a new merged set on each call, so changes to the result do not affect this CPU.
		// Entries present at several levels appear once. Needs the MCU to be set.
		Set<Peripheral> peripheralSet = new HashSet<>();
		peripheralSet.addAll(this.peripheralSet);
		peripheralSet.addAll(this.mcu.getPeripherals());
		for (Core core : getCores()) {
			peripheralSet.addAll(core.getPeripherals());
		}
		return peripheralSet;
	}

	/**
	 * Add a peripheral to this CPU.
	 * 
	 * @param peripheral
	 * 		Peripheral to add to the set.
	 */
	public void addPeripherals(Peripheral peripheral) {
		this.peripheralSet.add(peripheral);
	}

	/**
	 * Add a peripheral collection to this CPU.
	 * 
	 * @param peripherals
	 * 		Peripherals to add to the set.
	 */
	public void addPeripherals(Collection<Peripheral> peripherals) {
		this.peripheralSet.addAll(peripherals);
	}

	/**
	 * Get the C-define set of this CPU.
	 * This list contains also the C-defines defined at the MCU and core level.
	 * 
	 * @return Set of C-defines.
	 */
	public Collection<String> getCDefines() {
		Set<String> cDefineSet = new HashSet<>();
		cDefineSet.addAll(this.cDefineSet);
		cDefineSet.addAll(this.mcu.getCDefines());
		for (Core core : getCores()) {
			cDefineSet.addAll(core.getCDefines());
		}
		return cDefineSet;
	}

	/**
	 * Add a C-define to this CPU.
	 * 
	 * @param cDefine
	 * 		C-define to add to the set.
	 */
	public void addCDefines(String cDefine) {
		this.cDefineSet.add(cDefine);
	}

	/**
	 * Add a collection of C-defines to this CPU.
	 * 
	 * @param cDefines
	 * 		collection of C-defines to add to the set.
	 */
	public void addCDefines(Collection<String> cDefines) {
		this.cDefineSet.addAll(cDefines);
	}


	/**
	 * Get the memories set of this CPU.<br/>
	 * This list contains also the memories defined at the MCU and core level.
	 * 
	 * @return Memories set of this CPU.
	 */
	public Collection<Memory> getMemories() {
		Set<Memory> memorySet = new HashSet<>();
		memorySet.addAll(this.memorySet);
		memorySet.addAll(this.mcu.getMemories());
		for (Core core : getCores()) {
			memorySet.addAll(core.getMemories());
		}
		return memorySet;
	}
	
	/**
	 * Add a memory to this CPU.<br/>
	 * 
	 * @param memory
	 * 		Memory to add to this CPU.
	 */
	public void addMemories(Memory memory) {
		this.memorySet.add(memory);
	}
	
	/**
	 * Add a memory collection to this CPU.<br/>
	 * 
	 * @param memories
	 * 		Memory Collection to add to this CPU.
	 */
	public void addMemories(Collection<Memory> memories) {
		this.memorySet.addAll(memories);
	}

	
	@Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id and mcu take part, matching equals. Calling setMcu after the CPU is stored in a
		// hash-based collection changes its hash.
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		result = prime * result + ((this.mcu == null) ? 0 : this.mcu.hashCode());
		return result;
    }
	
	@Override
    public boolean equals(Object obj) {
		if (this == obj) {
		    return true;
		}
		if (obj == null) {
		    return false;
		}
		if (getClass() != obj.getClass()) {
		    return false;
		}
		Cpu other = (Cpu)obj;
		if (this.id == null) {
		    if (other.id != null) {
		    	return false;
		    }
		} else if (!this.id.equals(other.id)) {
		    return false;
		}
		if (this.mcu == null) {
		    if (other.mcu != null) {
		    	return false;
		    }
		} else if (!this.mcu.equals(other.mcu)) {
		    return false;
		}
		return true;
    }

	/**
	 * Checks if <code>this</code> CPU contains more than one core.
	 * 
	 * @return True if this CPU has more than one {@link Core}.
	 */
	public boolean isMultiCore() {
		if (getCores().size() > 1) {
			return true;
		}
		
		return false;
	}

	/**
	 * get the Core with the designed ID.
	 * @param id the designed Core ID
	 * @return The Core or {@code null} is it doesn't exist.
	 */
	public Core getCore(String id) {
		for (Core core : getCores()) {
			// Every core ID must be non-null, since equals is called on it. A null argument
			// returns null.
			if (core.getId().equals(id)) {
				return core;
			}
		}
		return null;
	}
	
	/**
	 * Indicates if the TrustZone security extension is supported.
	 * 
	 * @return {@code true} if TrustZone security extension is supported.
	 */
	public boolean isTrustZoneSupported() {
		return getFirstCore().isTrustZoneImplemented();
	}
	

	/**
	 * Get the SVD description of this CPU.
	 * 
	 * @return SVD description data.
	 */
	protected Svd getSvd() {
		
		if (this.svd != null) {
			return this.svd;
		}
		return null;
	}
	
	/**
	 * Defines SVD description data.
	 * 
	 * @param svd SVD description data.
	 */
	protected void setSvd(Svd svd) {
		this.svd = svd;
	}
	
	/**
	 * Indicates if this CPU is the master CPU among all CPUs of the current MCU.
	 * 
	 * @return true is this CPU if the master
	 */
	public boolean isMaster() {
		// The master is the CPU owning the core with the lowest AP number across the whole MCU.
		// With AP numbers 0 and 3, the CPU holding the core with AP 0 is the master.
		Cpu masterCpu = this;
		int  masterCpuAPNum = Integer.MAX_VALUE;
		for (Cpu cpu : this.mcu.getCpus()) {
			for (Core core : cpu.getCores()) {

				try {
					// The strict comparison keeps the first CPU found on ties, so the result then
					// depends on the iteration order of the MCU's CPUs.
					if (masterCpuAPNum > new Integer(core.getAPNum()).intValue()) {
						masterCpuAPNum = new Integer(core.getAPNum()).intValue();
						masterCpu = cpu;
					}
				} catch (NumberFormatException ex) {
					continue;
				}
			}
		}
		
		return masterCpu.equals(this);
	}
}
