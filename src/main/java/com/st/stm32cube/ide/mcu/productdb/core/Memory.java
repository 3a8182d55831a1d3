package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the memory description.
 * 
 */
public class Memory implements Comparable<Memory> {

    /**
     * The memory type.
     */
    private MemoryTypeEnum type;
    /**
     * The memory name.
     */
    private String name;

    /**
     * the memory default address.
     */
    private String startAddress;

    /**
     * map of aliased (e.g. secure) memory start addresses
     */
    private Map<MemoryAliasIdEnum, String> aliasedStartAddresses;

    /**
     * the memory size in bytes.
     */
    private String size;
    
    /**
     * The alignment of this memory (DEFAULT 4)
     */
    private int minAlignment;
    
    private boolean isDefaultReg = true;
    
    private boolean isThreadx = false;

    /**
     * The key for a memory xml element(the root one). 
     */
    public static final String XMLKEY__ELEMENT  = "memory";

    /**
     * The key for a memory name xml element.
     */
    public static final String XMLKEY__NAME  = "name";

    /**
     * The key for a memory starting address xml attribute.
     */
    public static final String XMLKEY__START_ADDRESS  = "address";

    /**
     * The key for a memory secure starting address xml attribute.
     */
    public static final String XMLKEY__START_ADDRESS_ALIAS  = "alias";
    /**
     * The key for a memory secure starting address xml attribute.
     */
    public static final String XMLKEY__START_ADDRESS_ALIAS_ATTR  = "id";

    /**
     * The key for a memory size xml attribute.
     */
    public static final String XMLKEY__SIZE  = "size";
    
    /**
     * The key for a memory minimum alignment in bytes size xml attribute.
     */
    public static final String XMLKEY__MIN_ALIGN  = "minalign";

    /**
     * The key for a memory type xml attribute.
     */
    public static final String XMLKEY__TYPE  = "type";
    
    public static final String XMLKEY__IS_DEFAULT_REG = "isDefaultReg";
    
    public static final String XMLKEY__IS_THREADX = "isThreadx";

    public static int DEFAULT_MIN_ALIGNMENT = 4;

    /**
     * Memory constructor with no argument should never be needed.
     */
    private Memory() {
    }

    public Memory(String name, MemoryTypeEnum type, String startAddress, String size, boolean isDefaultReg, boolean isThreadx) {
        this(name, type, startAddress, new HashMap<MemoryAliasIdEnum,String>(), size, isDefaultReg, isThreadx, DEFAULT_MIN_ALIGNMENT);
    }

    public Memory(String name, MemoryTypeEnum type, String startAddress, Map<MemoryAliasIdEnum,String> aliasedStartAddresses,
            String size, boolean isDefaultReg, boolean isThreadx, Integer minAlignment) {
        this.name = name;
        this.type = type;
        this.startAddress = startAddress;
        this.aliasedStartAddresses = aliasedStartAddresses;
        this.size = size;
        this.isDefaultReg = isDefaultReg;
        this.isThreadx = isThreadx;
        this.minAlignment = (minAlignment == null ? DEFAULT_MIN_ALIGNMENT : minAlignment) ;
    }

    public MemoryTypeEnum getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public String getStartAddress() {
        return this.startAddress;
    }

    public String getSecureStartAddress() {
        if(aliasedStartAddresses.containsKey(MemoryAliasIdEnum.SECURE)) {
            return aliasedStartAddresses.get(MemoryAliasIdEnum.SECURE);
        } else {
            return this.getStartAddress();
        }
    }

    public String getSize() {
        return this.size;
    }
    
    public int getMinAlignment() {
        return this.minAlignment;
    }

    public int getBytesSize() {
        return Integer.decode(this.getSize());
    }

    public int getKBytesSize() {
        return this.getBytesSize() / 1024;
    }
    
    public boolean isDefaultReg() {
        return isDefaultReg;
    }
    
    /**
     * get the LENGTH xxx string that means the memory size (bSize). If the memory size is a 1k multiple, the return string is
     * <num>KBytes when shortMode==false and <num>K when shortMode==true; otherwise the size in bytes is used
     * 
     * @param bSize
     *            the memory size in bytes.
     */
    public String getLength(int bSize, boolean shortMode) {
        if (shortMode)
            return (bSize % 1024 != 0) ? String.valueOf(bSize) : bSize / 1024 + "K";
        else
            return (bSize % 1024 != 0) ? bSize + "Bytes" : bSize / 1024 + "KBytes";
    }

    /**
     * Return a printable string about the Memory content in LD format: name (access modes) : ORIGIN = address, LENGTH = size
     */
    public String printToLDFormat() {
        return new StringBuffer().append("  ").append(this.getName()).append("\t(").append(this.getType().getAccessModes()).append(")\t")
                .append(": ORIGIN = ").append(this.getStartAddress()).append(", LENGTH = ").append(getLength(this.getBytesSize(), true))
                .toString();
    }

    /**
     * Return a printable string about the Memory content: its name, type and size.
     */
    @Override
    public String toString() {
        return new StringBuilder()
            .append("Memory ")
            .append(this.getName())
            .append(" - type : ")
            .append(this.getType().toString()).append(" - size : ")
            .append(this.getSize()).toString();
    }

    /**
     * Orders memories by type, then by name, ignoring case
     */
    @Override
    public int compareTo(Memory that) {
        return (this.type.toString() + "_" + this.getName()).compareToIgnoreCase((that.type.toString() + "_" + that.getName()));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Memory other = (Memory) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Convert the bytes value in parameter in a string containing the equivalent value in hexadecimal (with the "0x" prefix)
     */
    public static String fromBytesToHex(Integer bValue) throws NumberFormatException {
        return "0x" + Integer.toHexString(bValue);
    }
    
    /**
     * Convert the kbytes value in parameter in a string containing the equivalent value in hexadecimal (with the "0x" prefix)
     */
    public static String fromKbytesToHex(Integer kbValue) throws NumberFormatException {
        return "0x" + Integer.toHexString(kbValue * 1024);
    }
    
    /**
     * Convert the memory access type string to MemoryTypeEnum.
     */
    public static MemoryTypeEnum getMemoryType(String accessType) throws IllegalArgumentException
    {
        if(accessType.contains("w"))
            return MemoryTypeEnum.RAM;
        if(accessType.contains("r"))
            return MemoryTypeEnum.ROM;
        throw new IllegalArgumentException(accessType);
    }

    public boolean isThreadx() {
       return isThreadx;
    }
}
