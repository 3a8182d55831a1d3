package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;

/**
 * <h3>Description:</h3>
 * The thread safe strategy enumeration used to differentiate different thread safe usage with
 * CubeMx scratch file.
 */
public enum ScratchThreadSafeStrategyEnum {
  /**
   * Do not use internal strategy.
   */
  Generic_Custom("1", ThreadSafeStrategyEnum.Generic_Custom),

  /**
   * Thread Safe software, using a dedicated lock
   * ({@link ThreadSafeStrategyEnum#Generic_AllowLockFromIRQ}).
   */
  Generic_AllowLockFromIRQ("2", ThreadSafeStrategyEnum.Generic_AllowLockFromIRQ),

  /**
   * Thread Safe software, using a dedicated lock
   * ({@link ThreadSafeStrategyEnum#Generic_DenyLockFromIRQ}).
   */
  Generic_DenyLockFromIRQ("3", ThreadSafeStrategyEnum.Generic_DenyLockFromIRQ),

  /**
   * Full Thread Safe software, it uses Free RTOS features, IRQ accepts to take a lock.
   */
  FreeRTOS_AllowLockFromIRQ("4", ThreadSafeStrategyEnum.FreeRTOS_AllowLockFromIRQ),

  /**
   * Full Thread Safe software, it uses Free RTOS features, IRQ doesn't accept to take a lock.
   */
  FreeRTOS_DenyLockFromIRQ("5", ThreadSafeStrategyEnum.FreeRTOS_DenyLockFromIRQ);



  /**
   * <h3>Description:</h3>
   * Method to get the thread safe strategy enumerator from the given String.
   * @param threadSafeStrategy Thread safe strategy to convert into the enum.
   * @return The correspondent enum.
   * @throws IllegalArgumentException If the thread safe strategy doesn't exist.
   */
  public static ScratchThreadSafeStrategyEnum fromString(String threadSafeStrategy) throws IllegalArgumentException {
    if (threadSafeStrategy != null && !threadSafeStrategy.isEmpty()) {
      for (ScratchThreadSafeStrategyEnum candidate : ScratchThreadSafeStrategyEnum.values()) {
        if (candidate.id.equals(threadSafeStrategy)) {
          return candidate;
        }
      }
    }

    throw new IllegalArgumentException("Unknown thread safe strategy: " + threadSafeStrategy);
  }

  ScratchThreadSafeStrategyEnum(String id, ThreadSafeStrategyEnum threadSafeStrategy) {
    this.id = id;
    this.threadSafeStrategy = threadSafeStrategy;
  }

  public ThreadSafeStrategyEnum toThreadSafeStrategyEnum() {
    return this.threadSafeStrategy;
  }

  /** Thread safe strategy id. */
  private String id;

  /** Thread safe strategy. */
  private ThreadSafeStrategyEnum threadSafeStrategy;
}
