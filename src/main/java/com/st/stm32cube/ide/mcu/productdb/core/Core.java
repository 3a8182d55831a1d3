package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The object representation of core from the XMLs.
 */
public class Core {
	/**
	 * The default core ID used to identify a core when no ID is defined for the core.<br />
	 * It is set to <i>'0'</i> <b>for legacy compatibility</b>.
	 */
	public static final String DEFAULT_ID = "0";

	/**
	 * the default Core max maxFunctionalFrequency
	 */
	private static final long DEFAULT__MAX_FUNCTIONAL_FREQUENCY = 24000;

	/**
	 * ID of this core.<br/>
	 */
	private String id;
	
	/**
	 * AP number of this core.
	 */
	private String apnum;
	
	/**
	 * CPU core (Cortex) of this core.<br/>
	 */
	private CpuCoreEnum cpuCore;
	
	/**
	 * True if the core has trustzone implmented. False other wise.
	 */
	private boolean isTrustZoneImplemented;
	
	/**
	 * Parent CPU containing this core.
	 */
	private Cpu parentCpu;
	
	/**
	 * Set of peripherals of this core.<br/>
	 */
	private Set<Peripheral> peripheralSet;
	
	/**
	 * Set of memories of this core.<br/>
	 */
	private Set<Memory> memorySet;
	
	/**
	 * Set of C-defines of this core.<br/>
	 */
	private Set<String> cDefineSet;
	/**
	 * Instance of FPU for this core.
	 */
	private Fpu fpu;
	
	/**
	 * The maximum functional frequency for the current core.
	 */
	private long maxFunctionalFrequency;


	/**
	 * Defines SVD description data.
	 */
	private Svd svd;
	
	
	
	/**
	 * Core XML key to indicate the element name (core).
	 */
	public static final String XMLKEY__ELEMENT = "core";  // do not translate
	
	/**
	 * Core XML key to indicate the CPU id. It is equivalent to the CPU type (e.g: cortex...)
	 */
	public static final String XMLKEY__TYPE = "type";  // do not translate
	
	/**
	 * Core XML key tag for the FPU description (e.g: DP-FPU-SP, NONE...)
	 */
	public static final String XMLKEY__FPU = "fpu";  // do not translate
	
	/**
	 * Core XML key to indicate the mcu's sub part id.
	 */
	public static final String XMLKEY__ID = "id";  // do not translate
	
	/**
	 * Core XML key for the AP number.
	 */
	public static final String XMLKEY__APNUM = "apnum";  // do not translate
	
	/**
	 * Core XML key to indicate the core's peripherals (Sub-tag of the core's tag).
	 */
	public static final String XMLKEY__PERIPHERALS = "peripherals";  // do not translate

	/**
	 * Core XML key to define the CDEFINES key values.
	 */
	public static final String XMLKEY__CDEFINES = "CDefines";  // do not translate
	
	/**
	 * Core XML key to indicate the core memories.
	 */
	public static final String XMLKEY__MEMORIES = "memories";  // do not translate
	
	/**
	 * Core XML key for the maximum frequency.
	 */
	public static final String XMLKEY__MAX_FREQUENCY = "maxFrequency";  // do not translate
	
	/**
	 * Core XML key to indicate the SVD filename.
	 */
	public static final String XMLKEY__SVD = "svd";  // do not translate
	
	
	/**
	 * Core XML key for trustzone supported.
	 */
	public static final String XMLKEY__ISTRUSTZONEIMPLEMENTED = "trustzone";  // do not translate
	
	
	
	
	
	/**
	 * Default constructor.
	 */
	@SuppressWarnings("unused")
	private Core() {
	}

	/**
	 * Constructor.
	 * 
	 * @param id 
	 * 		ID of this core.<br/>
	 * @param apnum 
	 * 		APUM.<br/>
	 * @param cpuCore 
	 * 		CPU core ID.<br/>
	 * @param fpu 
	 * 		Instance of FPU for this core.<br/>
	 */
	public Core(String id, String apnum, CpuCoreEnum cpuCore, Fpu fpu) {
		super();
		this.id = id;
		this.apnum = apnum;
		this.cpuCore = cpuCore;
		this.fpu = fpu;
		this.maxFunctionalFrequency = DEFAULT__MAX_FUNCTIONAL_FREQUENCY;
		this.peripheralSet = new HashSet<Peripheral>();
		this.memorySet = new HashSet<Memory>();
		this.cDefineSet = new HashSet<String>();
		this.isTrustZoneImplemented = cpuCore.isTrustZoneSupported();
	}
	
	public Core(String id, String apnum, CpuCoreEnum cpuCore, Fpu fpu, boolean trustZoneImplemented) {
		this (id, apnum, cpuCore, fpu);
		if(cpuCore.isTrustZoneSupported()) {
			isTrustZoneImplemented = trustZoneImplemented;
		}
	}
	
	public String getId() {
		return id;
	}

	/**
	 * Get the AP number
	 * @return the AP number
	 */
	public String getAPNum() {
		return apnum;
	}

	/**
	 * Gets the CPU core (Cortex) of this core.
	 * 
	 * @return CPU core of this core.
	 */
	public CpuCoreEnum getCpuCore() {
		return this.cpuCore;
	}
	
	/**
	 * Gets the CPU containing this core.
	 * 
	 * @return Parent CPU containing this core.
	 */
	public Cpu getCpu() {
		return this.parentCpu;
	}

	/**
	 * Check if trust zone is implemented.
	 * @return true if trustzone is implemented.
	 */
	protected boolean isTrustZoneImplemented() {
		return isTrustZoneImplemented;
	}

	/**
	 * Set the CPU containing this core.
	 * 
	 * @param parentCpu
	 * 		Parent CPU to set to this core.
	 */
	public void setCpu(Cpu parentCpu) {
		this.parentCpu = parentCpu;
	}
	
	/**
	 * get the FPU of this core
	 * 
	 * @return Instance of FPU.
	 */
	public Fpu getFpu() {
		return this.fpu;
	}

	 /**
	 * get the maximum functional frequency for this core.
     * @return the maximum functional frequency for this core.
    */
	public long getMaxFunctionalFequency() {
		return this.maxFunctionalFrequency;
	}
	
	 /**
	 * Set the maximum functional frequency for this core.
     * @param functionalFrequency
     * 		The maximum functional frequency to set to this core.
     */
	public void setMaxFunctionalFrequency(long functionalFrequency) {
		maxFunctionalFrequency = functionalFrequency;
	}
	
	/**
	 * get the SVD of this core
	 * 
	 * @return SVD description data.
	 */
	public Svd getSvd() {
		
		if (svd != null) {
			return svd;
		}
		else if (getCpu() != null && getCpu().getSvd() != null ) {
			return getCpu().getSvd();
			
		} else if (getCpu() != null && getCpu().getMcu() != null && getCpu().getMcu().getSvd() != null) {
			return getCpu().getMcu().getSvd();
			
		} else if (getCpu() != null && getCpu().getMcu() != null && getCpu().getMcu().getSerie() != null && getCpu().getMcu().getSerie().getSvd() != null) {
			return getCpu().getMcu().getSerie().getSvd();
		} 
		return null;
	}
	
	protected void setSvd(Svd svd) {
		this.svd = svd;
	}
	
	/**
	 * Get the peripheral set of this core.
	 * 
	 * @return Set of peripherals.
	 */
	protected Collection<Peripheral> getPeripherals() {
		return this.peripheralSet;
	}

	/**
	 * Add a peripheral to this core.
	 * 
	 * @param peripheral
	 * 		Peripheral to add to the set.
	 */
	public void addPeripherals(Peripheral peripheral) {
		this.peripheralSet.add(peripheral);
	}
	
	/**
	 * Add a peripheral collection to this core.
	 * 
	 * @param peripherals
	 * 		Peripherals to add to the set.
	 */
	public void addPeripherals(Collection<Peripheral> peripherals) {
		this.peripheralSet.addAll(peripherals);
	}

	/**
	 * Get the C-define set of this core.
	 * 
	 * @return Set of C-defines (String).
	 */
	protected Collection<String> getCDefines() {
		return this.cDefineSet;
	}

	/**
	 * Add a C-define to this core.
	 * 
	 * @param cDefine
	 * 		C-define to add to the set.
	 */
	public void addCDefines(String cDefine) {
		this.cDefineSet.add(cDefine);
	}
	
	/**
	 * Add a collection of C-defines to this core.
	 * 
	 * @param cDefines
	 * 		Collection of C-defines to add to the set.
	 */
	public void addCDefines(Collection<String> cDefines) {
		this.cDefineSet.addAll(cDefines);
	}


	/**
	 * Get the memories set of this core.<br/>
	 * 
	 * @return Memories set of this core.
	 */
	protected Collection<Memory> getMemories() {
		return this.memorySet;
	}
	
	/**
	 * Add a memory to this core.<br/>
	 * 
	 * @param memory
	 * 		Memory to add to this core.
	 */
	public void addMemories(Memory memory) {
		this.memorySet.add(memory);
	}
	
	/**
	 * Add a memory collection to this core.<br/>
	 * 
	 * @param memories
	 * 		Memory Collection to add to this core.
	 */
	public void addMemories(Collection<Memory> memories) {
		this.memorySet.addAll(memories);
	}
	
	
	
	@Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.cpuCore == null) ? 0 : this.cpuCore.hashCode());
		result = prime * result + ((this.fpu == null) ? 0 : this.fpu.hashCode());
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		result = prime * result + ((this.parentCpu == null) ? 0 : this.parentCpu.hashCode());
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
		Core other = (Core)obj;
		if (this.cpuCore != other.cpuCore) {
		    return false;
		}
		if (this.fpu == null) {
		    if (other.fpu != null) {
		    	return false;
		    }
		} else if (!this.fpu.equals(other.fpu)) {
		    return false;
		}
		if (this.id == null) {
		    if (other.id != null) {
		    	return false;
		    }
		} else if (!this.id.equals(other.id)) {
		    return false;
		}
		if (this.parentCpu == null) {
		    if (other.parentCpu != null) {
		    	return false;
		    }
		} else if (!this.parentCpu.equals(other.parentCpu)) {
		    return false;
		}
		return true;
    }
	
	
	
}
