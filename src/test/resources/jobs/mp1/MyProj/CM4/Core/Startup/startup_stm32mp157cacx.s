  .syntax unified
  .cpu cortex-m4
  .thumb
  .global Reset_Handler
