/**
 * newlib_lock_glue.c
 *
 * Makes newlib thread-safe: implements the newlib retargetable locks (sys/lock.h) on the locks
 * of stm32_lock.h, whose strategy the build selects with STM32_THREAD_SAFE_STRATEGY. Needs a
 * newlib built with retargetable locking (as in the GNU Arm toolchains).
 */
#include <stdlib.h>
#include <sys/lock.h>
#include "stm32_lock.h"

#if !defined(_RETARGETABLE_LOCKING)
#error "This newlib has no retargetable locking: the newlib locks cannot be provided"
#endif

/* A newlib lock */
struct __lock
{
  LockingData_t lock_data;
};

/* The static locks of newlib */
struct __lock __lock___sinit_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___sfp_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___atexit_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___at_quick_exit_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___malloc_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___env_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___tz_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___dd_hash_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___arc4random_mutex = { LOCKING_DATA_INIT };

/* Dynamic locks (e.g. of the FILE streams) */
void __retarget_lock_init_recursive(_LOCK_T *lock)
{
  *lock = (_LOCK_T)malloc(sizeof(struct __lock));
  if (*lock == NULL)
  {
    STM32_LOCK_BLOCK();
  }
  stm32_lock_init(&(*lock)->lock_data);
}

void __retarget_lock_init(_LOCK_T *lock)
{
  __retarget_lock_init_recursive(lock);
}

void __retarget_lock_close_recursive(_LOCK_T lock)
{
  free(lock);
}

void __retarget_lock_close(_LOCK_T lock)
{
  __retarget_lock_close_recursive(lock);
}

void __retarget_lock_acquire_recursive(_LOCK_T lock)
{
  stm32_lock_acquire(&lock->lock_data);
}

void __retarget_lock_acquire(_LOCK_T lock)
{
  __retarget_lock_acquire_recursive(lock);
}

int __retarget_lock_try_acquire_recursive(_LOCK_T lock)
{
  /* The locks never wait for another thread: taking one always succeeds (0) */
  stm32_lock_acquire(&lock->lock_data);
  return 0;
}

int __retarget_lock_try_acquire(_LOCK_T lock)
{
  return __retarget_lock_try_acquire_recursive(lock);
}

void __retarget_lock_release_recursive(_LOCK_T lock)
{
  stm32_lock_release(&lock->lock_data);
}

void __retarget_lock_release(_LOCK_T lock)
{
  __retarget_lock_release_recursive(lock);
}
