package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents a microcontroller (MCU).
 * 
 */
public class Mcu extends TargetObjectAbstract {

    /**
     * the root part number
     */
    private String rootPartNumber;
    /**
     * the cpu core list (more than one in case of multicore MCU)
     */
    private Set<Cpu> cpus = new HashSet<Cpu>();
    /**
     * the svd instance
     */
    private Svd svd;
    private boolean isDebugAuthSupported;
    private boolean isPrefilledStldrFile;
    
    private Set<Structure> structures;
    
    private String dieId;
    
    private boolean multiDrop;

    /**
     * The key for a mcu xml element(the root one).
     */
    public static final String XMLKEY__ELEMENT = "mcu";

    /**
     * The key for the part name xml attribute.
     */
    public static final String XMLKEY__NAME = "name";

    /**
     * The key for the parent family xml attribute.
     */
    public static final String XMLKEY__PARENT = "parent";

    /**
     * The key for the mcu marketing status xml attribute.
     */
    public static final String XMLKEY__MARKETING_STATUS = "status";

    /**
     * The key for the svd file xml attribute.
     */
    public static final String XMLKEY__SVD = "svd";

    /**
     * The key for the peripherals's ids list xml attribute.
     */
    public static final String XMLKEY__PERIPHERALS = "peripherals";
    /**
     * The key for the firmwares's ids list xml attribute.
     */
    public static final String XMLKEY__FIRMWARES = "firmwares";
    
    /**
     * The key for the cdefines xml attribute.
     */
    public static final String XMLKEY__CDEFINES = "CDefines";

    /**
     * The key for the debugging interface element.
     */
    public static final String XMLKEY__DEBUG_INTERFACE = "dbgIF";

    /**
     * The key for the debugging device name element.
     */
    public static final String XMLKEY__DEBUG_DEVICE = "dbgDEV";

    /**
     * The key for the memories element.
     */
    public static final String XMLKEY__MEMORIES = "memories";

    /**
     * The key for the cpus element.
     */
    public static final String XMLKEY__CPUS = "cpus";
    
    public static final String XMLKEY__DASUPPORTED = "debugAuthSupported";
    
    public static final String XMLKEY__PREFILLEDSTLDR = "prefilledStldrFile";
    
    public static final String XMLKEY__STRUCTURES = "Structures";
    
    public static final String XMLKEY__STRUCTURE = "Structure";
    
    public static final String XMLKEY__STRUCTURE_ATT_NAME = "name";
    
    public static final String XMLKEY__STRUCTURE_ATT_ID = "id";
    
    public static final String XMLKEY__STRUCTURE_ATT_TARGET = "target";
    
    public static final String XMLKEY__STRUCTURE_CONTEXT = "context";
    
    public static final String XMLKEY__CONTEXT_ATT_DEFAULT = "default";
    
    public static final String XMLKEY__CONTEXT_ATT_CPU = "cpu";
    
    public static final String XMLKEY__CONTEXT_ATT_CORE = "coreID";
    
    public static final String XMLKEY__CONTEXT_ATT_ISDTS = "isDTS";
    
    public static final String XMLKEY__CONTEXT_ATT_ISDISABLED = "isDisabled";
    
    public static final String XMLKEY__CONTEXT_ATT_ISSECURE = "isSecure";
    
    public static final String XMLKEY__CONTEXT_ATT_NUM = "num";
    
    public static final String XMLKEY__CONTEXT_ATT_LABEL = "label";

    public static final String XMLKEY__DIEID = "dieId";
    
    public static final String XMLKEY__MULTIDROP = "multidrop";
 
    public static final String XMLKEY__CONTEXT_ATT_PROJECTNAME = "projectName";
    public static final String XMLKEY__PACKAGE = "package";

    /**
     * Constructor for the full spec of the mcu (top-level) CPN is the marketing name of the part commercial/reference/ordering code Serie is its parent object
     */
    public Mcu(String cpn, Serie family) {
        super(cpn, family);
    }

    /**
     * Constructor for the full spec of the mcu CPN is the marketing name of the part commercial/reference/ordering code Serie is its parent
     */
    protected Mcu(String cpn, String parentName) {
        super(cpn, parentName);
    }

    public String getRootPartNumber() {
        return this.rootPartNumber;
    }

    public void setRootPartNumber(String rootPartNumber) {
        this.rootPartNumber = rootPartNumber;
    }

    /**
     * @return The cpn of the root part
     */
    public String getRPN() {
        return this.getRootPartNumber();
    }

    public void setRPN(String rootPartNumber) {
        this.setRootPartNumber(rootPartNumber);
    }

    /**
     * abstraction method to get the mcu part name
     */
    public String getCommercialPartNumber() {
        return super.getName();
    }

    /**
     * abstraction method to get the mcu part name
     */
    public String getCPN() {
        return this.getName();
    }

    /**
     * abstraction method to get the mcu part name
     */
    @Override
    public String getRefName() {
        return this.getName();
    }

    @Override
    public Collection<Cpu> getCpus() {
        return this.cpus;
    }

    public void addCpus(Cpu cpu) {
        this.cpus.add(cpu);
        cpu.setMcu(this);
    }

    public void addCpus(Collection<Cpu> cpus) {
        this.cpus.addAll(cpus);
        for (Cpu cpu : cpus)
            cpu.setMcu(this);
    }

    @Override
    public Mcu getMcu() {
        return this;
    }

    public Integer getWorkAreaSize() {
        for (Memory memory : this.getMemories()) {
            if (memory.getType().equals(MemoryTypeEnum.RAM))
                return memory.getBytesSize();
        }
        return null;
    }

    protected Svd getSvd() {
        if (this.svd != null)
            return this.svd;
        return null;
    }

    protected void setSvd(Svd svd) {
        this.svd = svd;
    }
    
    public boolean isDebugAuthSupported() {
        return isDebugAuthSupported;
    }
    
    public void setPrefilledStldrFile(boolean isPrefilledStldrFile) {
        this.isPrefilledStldrFile = isPrefilledStldrFile;
    }
    
    public boolean isPrefilledStldrFile() {
        return isPrefilledStldrFile;
    }

    public void setDebugAuthSupported(boolean isDebugAuthSupported) {
        this.isDebugAuthSupported = isDebugAuthSupported;
    }

    /**
     * @return the structures
     */
    public Set<Structure> getStructures() {
        return structures;
    }

    /**
     * @param structures the structures to set
     * @param _Series the series whose structures are used when none are given
     */
    public void setStructures(Set<Structure> structures, Set<Serie> _Series) {
        this.structures = structures;
        if (structures == null || structures.isEmpty()) {
            for (final Serie s : _Series) {
                if (!s.getName().toLowerCase().equals(this.getParentName().toLowerCase()))
                    continue;        
                if (s.getStructures() != null && !s.getStructures().isEmpty()) {
                    // Check 'target' with the first Structure item
                    final Structure first_s = s.getStructures().iterator().next();
                    if ((first_s.getTarget() == null) || (first_s.getTarget().isEmpty())) {
                        this.structures = s.getStructures();
                    } else {
                        final String [] targets = first_s.getTarget().split("\\|");
                        for (String target : targets) {
                            if (this.getName().toLowerCase().contains(target)) {
                                this.structures = s.getStructures();
                            } 
                        }
                    }
                }
            }
        }
    }
    
    public String getDieId() {
        return dieId;
    }
    
    public void setDieId(String dieId) {
        this.dieId = dieId;
    }

    public boolean getMultidrop() {
       return multiDrop; 
    }

    public void setMultidrop(boolean isMultidropEnabled) {
        multiDrop = isMultidropEnabled;
    }
}
