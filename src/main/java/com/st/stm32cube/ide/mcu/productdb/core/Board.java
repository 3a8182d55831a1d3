package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.BoardTypeEnum;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The root object for board data.<br />
 * <br />
 */
public class Board extends TargetObjectAbstract {
	/**
	 * Board type of this board.
	 */
	private BoardTypeEnum boardType = null;
	
	/** 
	 * Indicates the origin of a STM32 board.<br />
	 */
	private String boardOrigin = null;
	
	/**
	 * Default board name if the real board cannot be found.
	 */
	private static final String GENERIC_BOARD_NAME = "genericBoard";  // do not translate
	
	
	/**
	 * Board XML key to indicate the element name (board).
	 */
	public static final String XMLKEY__ELEMENT = "board";  // do not translate
	
	/**
	 * Board XML key to indicate the name of a specific board.
	 */
	public static final String XMLKEY__NAME = "name";  // do not translate
	
	/**
	 * Board XML key to indicate the name of the parent class instance.
	 */
	public static final String XMLKEY__PARENT = "parent";  // do not translate
	
	/**
	 * Board XML key to indicate the Board Type
	 */
	public static final String XMLKEY__BOARD_TYPE = "boardtype";  // do not translate
	
	/**
	 * Board XML key to indicate the Board Origin
	 */
	public static final String XMLKEY__BOARD_ORIGIN= "boardorigin";  // do not translate
	
	/**
	 * Board XML key to indicate the name of the parent class instance.
	 */
	@Deprecated
	public static final String XMLKEY__PARENT_LEGACY = "mcuId";  // do not translate
	
	/**
	 * This xml key is used to mention the current marketing status of the device.<br />
	 * Possible values are given by {@link MarketingStatusEnum}.
	 */
	public static final String XMLKEY__MARKETING_STATUS = "status";  // do not translate
	
	/**
	 * Board XML key to indicate the board's peripherals (Sub-tag of the board's tag).
	 */
	public static final String XMLKEY__PERIPHERALS = "peripherals";  // do not translate

	/**
	 * Board XML key to indicate the available firmwares.
	 */
	public static final String XMLKEY__FIRMWARES = "firmwares";  // do not translate

	
	/**
	 * Board XML key to define the CDEFINES key values.
	 */
	public static final String XMLKEY__CDEFINES = "CDefines";  // do not translate
	
	/**
	 * Board XML key to indicate the list of supported debug interface.
	 */
	public static final String XMLKEY__DEBUG_INTERFACE = "dbgIF";  // do not translate

	/**
	 * Board XML key to indicate the list of supported debug device.
	 */
	public static final String XMLKEY__DEBUG_DEVICE = "dbgDEV";  // do not translate

	/**
	 * Board XML key to indicate the board memories.
	 */
	public static final String XMLKEY__MEMORIES = "memories";  // do not translate
	
	
	
	/**
	 * Constructor.
	 * 
	 * @param name 
	 * 		Board name.
	 * @param mcu
	 * 		MCU containing this Board.
	 */
	public Board(String name, Mcu mcu) {
		super(name, mcu);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name 
	 * 		Board name.
	 * @param parentName
	 * 		MCU name referencing this board.
	 */
	protected Board(String name, String parentName) {
		super(name, parentName);
	}
	
	/**
	 * Constructor of a default generic board containing the default debug device.
	 * 
	 * @param mcu
	 * 		MCU containing this Board.
	 */
	public Board(Mcu mcu) {
		this(GENERIC_BOARD_NAME, mcu);
		
		addDebugDevices(DebugDeviceEnum.getDefault());
	}
	
	/**
	 * Test if this board is a generic board.
	 * 
	 * @return {@code True} if this board is a generic board.
	 */
	public boolean isGeneric() {
		return getName().equals(GENERIC_BOARD_NAME);
	}
	
	/**
	 * Gets the parent MCU of this board.
	 * 
	 * @return Parent MCU, or {@code null} if the parent is not an MCU.
	 */
	@Override
	public Mcu getMcu() {
		if ( getParent() instanceof Mcu) {
			return (Mcu)getParent();
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}.<br />
	 * <br />
	 * This method retrieve CPUs that are defined only at MCU level.
	 * It can return an empty list.
	 */
	@Override
	public Collection<Cpu> getCpus() {
		return getMcu().getCpus();
	}
	
	/**
	 * Get the Memory collection of the board
	 * @return the memory list
	 */
	public Collection<Memory> getOnBoardMemories() {
		Set<Memory> memorySet = new HashSet<>();
		memorySet.addAll(super.memorySet);
		return memorySet;
	}
	
	/**
	 * returns the {#BoardTypeEnum} of the board
	 * @return the board type
	 */
	public BoardTypeEnum getBoardType() {
		return boardType;
	}

	/**
	 * Set the {#BoardTypeEnum} of the board.
	 * @param setboardType {@link BoardTypeEnum} instance to set.
	 */
	public void setBoardType(BoardTypeEnum setboardType) {
		this.boardType = setboardType;
	}
	
	/**
	 * Gets the origin of the board.
	 * @return the Origin of the board
	 */
	public String getBoardOrigin() {
		return boardOrigin;
	}
	
	/**
	 * Set the Board origin
	 * @param setboardOrigin origin of the board.
	 */
	public void setBoardOrigin(String setboardOrigin) {
		this.boardOrigin = setboardOrigin;
	}
}
