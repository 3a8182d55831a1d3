/* CMSIS Cortex-M4 */
