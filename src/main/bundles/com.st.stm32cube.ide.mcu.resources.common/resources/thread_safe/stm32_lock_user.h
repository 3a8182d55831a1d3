/**
 * stm32_lock_user.h
 *
 * User-defined locks (STM32_THREAD_SAFE_STRATEGY = 1), included by stm32_lock.h. This file is
 * yours: it is not overwritten. It must give LockingData_t, LOCKING_DATA_INIT, stm32_lock_init(),
 * stm32_lock_acquire() (recursive) and stm32_lock_release().
 *
 * As given, a lock masks the interrupts from its first acquire to its last release, which is
 * safe on a single core with or without an RTOS. Replace it with your own locking (e.g. RTOS
 * mutexes) as needed.
 */
#ifndef STM32_LOCK_USER_H
#define STM32_LOCK_USER_H

typedef struct
{
  uint32_t primask; /* interrupt mask before the first acquire */
  uint32_t nesting; /* number of acquires not released yet */
} LockingData_t;

#define LOCKING_DATA_INIT { 0U, 0U }

static inline void stm32_lock_init(LockingData_t *lock)
{
  lock->primask = 0U;
  lock->nesting = 0U;
}

static inline void stm32_lock_acquire(LockingData_t *lock)
{
  uint32_t primask = __get_PRIMASK();
  __disable_irq();
  if (lock->nesting == 0U)
  {
    lock->primask = primask;
  }
  lock->nesting++;
}

static inline void stm32_lock_release(LockingData_t *lock)
{
  if (lock->nesting == 0U)
  {
    STM32_LOCK_BLOCK();
  }
  lock->nesting--;
  if (lock->nesting == 0U && lock->primask == 0U)
  {
    __enable_irq();
  }
}

#endif /* STM32_LOCK_USER_H */
