  .syntax unified
  .global Reset_Handler
Reset_Handler:
  b Reset_Handler
