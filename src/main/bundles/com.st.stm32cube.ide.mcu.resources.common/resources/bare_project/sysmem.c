/**
 * sysmem.c
 *
 * Memory for the newlib allocator (malloc): _sbrk hands out the RAM between the end of the
 * static data (.bss) and the stack reserved by the linker script.
 *
 * Symbols from the linker script:
 *   _end            first byte after .bss, where the heap starts
 *   _estack         top of the stack (the stack grows down from here)
 *   _Min_Stack_Size size of the stack the heap must leave free
 */
#include <errno.h>
#include <stddef.h>
#include <stdint.h>

extern uint8_t _end;
extern uint8_t _estack;
extern uint32_t _Min_Stack_Size;

/* Current end of the heap; NULL until the first call */
static uint8_t *heap_end = NULL;

/**
 * Moves the end of the heap by incr bytes.
 *
 * @param incr number of bytes to add to (or, if negative, take from) the heap
 * @return the previous end of the heap, or (void *)-1 with errno = ENOMEM when the heap
 *         would run into the stack
 */
void *_sbrk(ptrdiff_t incr)
{
  const uint8_t *heap_limit = &_estack - (uintptr_t)&_Min_Stack_Size;
  uint8_t *previous_heap_end;

  if (heap_end == NULL)
  {
    heap_end = &_end;
  }

  if (heap_end + incr > heap_limit)
  {
    errno = ENOMEM;
    return (void *)-1;
  }

  previous_heap_end = heap_end;
  heap_end += incr;
  return (void *)previous_heap_end;
}
