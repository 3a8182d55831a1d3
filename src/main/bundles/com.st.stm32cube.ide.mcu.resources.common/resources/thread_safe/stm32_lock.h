/**
 * stm32_lock.h
 *
 * The locks behind the newlib lock glue (newlib_lock_glue.c). The build defines
 * STM32_THREAD_SAFE_STRATEGY to select how a lock protects its data:
 *
 *   1  user-defined: the locks come from stm32_lock_user.h
 *   2  interrupts masked while a lock is held; locks may be taken from interrupts
 *   3  as 2, but taking a lock from an interrupt is an error
 *   4  FreeRTOS critical section (from-ISR variant); locks may be taken from interrupts
 *   5  FreeRTOS critical section; taking a lock from an interrupt is an error
 *
 * Every strategy gives:
 *   LockingData_t        the data of one lock
 *   LOCKING_DATA_INIT    the initialiser of a static lock
 *   stm32_lock_init()    prepares a lock
 *   stm32_lock_acquire() takes a lock (recursively)
 *   stm32_lock_release() gives a lock back
 */
#ifndef STM32_LOCK_H
#define STM32_LOCK_H

#include <stdint.h>
#include "cmsis_compiler.h"

/** Stops on a locking error (a lock released more often than taken, a lock taken from an interrupt
 *  where it is denied, nesting too deep): interrupts off, endless loop, so that a debugger shows where. */
#define STM32_LOCK_BLOCK()  \
  do                        \
  {                         \
    __disable_irq();        \
    while (1)               \
    {                       \
    }                       \
  } while (0)

/** Whether the CPU runs an interrupt handler */
#define STM32_LOCK_IN_IRQ() (__get_IPSR() != 0U)

#if !defined(STM32_THREAD_SAFE_STRATEGY)
#error "STM32_THREAD_SAFE_STRATEGY is not defined: define it to 1..5 (see stm32_lock.h)"

#elif STM32_THREAD_SAFE_STRATEGY == 1
#include "stm32_lock_user.h"

#elif STM32_THREAD_SAFE_STRATEGY == 2 || STM32_THREAD_SAFE_STRATEGY == 3
/* Interrupts are masked from the first acquire to the last release of a lock; the interrupt mask
 * found at the first acquire is restored at the last release. */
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
  uint32_t primask;
#if STM32_THREAD_SAFE_STRATEGY == 3
  if (STM32_LOCK_IN_IRQ())
  {
    STM32_LOCK_BLOCK();
  }
#endif
  primask = __get_PRIMASK();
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

#elif STM32_THREAD_SAFE_STRATEGY == 4 || STM32_THREAD_SAFE_STRATEGY == 5
#include "FreeRTOS.h"
#include "task.h"

#if STM32_THREAD_SAFE_STRATEGY == 4
/* The FreeRTOS from-ISR critical section, usable from tasks and interrupts; each acquire keeps
 * the interrupt mask it replaced, restored by the matching release. */
#define STM32_LOCK_MAX_NESTING 8U

typedef struct
{
  UBaseType_t saved_mask[STM32_LOCK_MAX_NESTING];
  uint32_t nesting;
} LockingData_t;

#define LOCKING_DATA_INIT { { 0U }, 0U }

static inline void stm32_lock_init(LockingData_t *lock)
{
  lock->nesting = 0U;
}

static inline void stm32_lock_acquire(LockingData_t *lock)
{
  UBaseType_t saved_mask = taskENTER_CRITICAL_FROM_ISR();
  if (lock->nesting >= STM32_LOCK_MAX_NESTING)
  {
    STM32_LOCK_BLOCK();
  }
  lock->saved_mask[lock->nesting++] = saved_mask;
}

static inline void stm32_lock_release(LockingData_t *lock)
{
  if (lock->nesting == 0U)
  {
    STM32_LOCK_BLOCK();
  }
  lock->nesting--;
  taskEXIT_CRITICAL_FROM_ISR(lock->saved_mask[lock->nesting]);
}

#else
/* The FreeRTOS task critical section (it counts its own nesting); not for interrupts. */
typedef struct
{
  uint32_t nesting;
} LockingData_t;

#define LOCKING_DATA_INIT { 0U }

static inline void stm32_lock_init(LockingData_t *lock)
{
  lock->nesting = 0U;
}

static inline void stm32_lock_acquire(LockingData_t *lock)
{
  if (STM32_LOCK_IN_IRQ())
  {
    STM32_LOCK_BLOCK();
  }
  taskENTER_CRITICAL();
  lock->nesting++;
}

static inline void stm32_lock_release(LockingData_t *lock)
{
  if (lock->nesting == 0U)
  {
    STM32_LOCK_BLOCK();
  }
  lock->nesting--;
  taskEXIT_CRITICAL();
}
#endif

#else
#error "STM32_THREAD_SAFE_STRATEGY must be 1..5 (see stm32_lock.h)"
#endif

#endif /* STM32_LOCK_H */
