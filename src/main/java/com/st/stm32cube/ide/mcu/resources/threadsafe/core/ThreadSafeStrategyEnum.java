package com.st.stm32cube.ide.mcu.resources.threadsafe.core;

/**
 * The thread-safe strategies of the newlib locks.
 */
public enum ThreadSafeStrategyEnum {
	None(0),
	Generic_Custom(1),
	Generic_AllowLockFromIRQ(2),
	Generic_DenyLockFromIRQ(3),
	FreeRTOS_AllowLockFromIRQ(4),
	FreeRTOS_DenyLockFromIRQ(5);

	/** The C symbol that selects the strategy in the lock glue. */
	private static final String STRATEGY_SYMBOL = "STM32_THREAD_SAFE_STRATEGY"; //$NON-NLS-1$

	/** Number of the strategy in the lock glue. */
	private final int id;

	private ThreadSafeStrategyEnum(int id) {
		this.id = id;
	}

	/**
	 * Inverse of {@link #toString()}.
	 *
	 * @param threadSafeStrategy the text of a strategy
	 * @return the strategy
	 * @throws IllegalArgumentException if the strategy is unknown
	 */
	public static ThreadSafeStrategyEnum fromString(String threadSafeStrategy) throws IllegalArgumentException {
		return valueOf(threadSafeStrategy);
	}

	/**
	 * @return the C define that selects the strategy, e.g. "STM32_THREAD_SAFE_STRATEGY=2", or null for {@link #None}
	 */
	public String getCDefine() {
		return this == None ? null : STRATEGY_SYMBOL + "=" + this.id; //$NON-NLS-1$
	}
}
