/*
 * Converts between FPU core names and enum constants in both directions. fromString accepts each
 * name in any letter case. Except for none and vfpv4, it also accepts either underscores or
 * hyphens. toString always gives the lower-case hyphenated spelling, which fromString reads back
 * to the same constant.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Locale;

/**
 * FPU core representation
 *
 */
public enum FpuCoreEnum {
    None,
    FPv4_SP_D16,
    FPv5_SP_D16,
    VFPv3_D32,
    VFPv3_D16,
    VFPv4_D32,
    VFPv4,
    VFPv4_D16,
    FPv5_D16,
    NEON_VFPv3,
    NEON_VFPv4,
    FP_ARMv8,
    NEON_FP_ARMv8;

    /**
     * Lower-cases with a fixed English locale so that matching does not depend on the default
     * locale. For example, "FPv4_SP_D16" and "fpv4-sp-d16" both reach FPv4_SP_D16. A null input
     * skips the switch entirely.
     */
    public static FpuCoreEnum fromString(String fpuCoreStr) throws IllegalArgumentException{
        if (fpuCoreStr != null) {
            switch (fpuCoreStr.toLowerCase(Locale.ENGLISH)) {
                case "none":
                    return None;
                case "fpv4_sp_d16":
                case "fpv4-sp-d16":
                    return FPv4_SP_D16;
                case "fpv5_sp_d16":
                case "fpv5-sp-d16":
                    return FPv5_SP_D16;
                case "vfpv3_d32":
                case "vfpv3-d32":
                    return VFPv3_D32;
                case "vfpv3_d16":
                case "vfpv3-d16":
                    return VFPv3_D16;
                case "vfpv4_d32":
                case "vfpv4-d32":
                    return VFPv4_D32;
                case "vfpv4":
                    return VFPv4;
                case "vfpv4_d16":
                case "vfpv4-d16":
                    return VFPv4_D16;
                case "fpv5_d16":
                case "fpv5-d16":
                    return FPv5_D16;
                case "neon_vfpv3":
                case "neon-vfpv3":
                    return NEON_VFPv3;
                case "neon_vfpv4":
                case "neon-vfpv4":
                    return NEON_VFPv4;
                case "fp_armv8":
                case "fp-armv8":
                    return FP_ARMv8;
                case "neon_fp_armv8":
                case "neon-fp-armv8":
                    return NEON_FP_ARMv8;
            }
        }
        // Reached for null or any spelling not listed above, such as "vfpv4_sp". The message
        // carries the input and prints "null" for a null input.
        throw new IllegalArgumentException("Unknown FPU core: " + fpuCoreStr);
    }

    /**
     * Returns the hyphenated lower-case form, not the constant name, so valueOf(toString()) fails
     * for every constant; parse this output with fromString instead.
     */
    @Override
    public String toString() {
        switch (this) {
            case None:
                return "none";
            case FPv4_SP_D16:
                return "fpv4-sp-d16";
            case FPv5_SP_D16:
                return "fpv5-sp-d16";
            case VFPv3_D32:
                return "vfpv3-d32";
            case VFPv3_D16:
                return "vfpv3-d16";
            case VFPv4_D32:
                return "vfpv4-d32";
            case VFPv4:
                return "vfpv4";
            case VFPv4_D16:
                return "vfpv4-d16";
            case FPv5_D16:
                return "fpv5-d16";
            case NEON_VFPv3:
                return "neon-vfpv3";
            case NEON_VFPv4:
                return "neon-vfpv4";
            case FP_ARMv8:
                return "fp-armv8";
            case NEON_FP_ARMv8:
                return "neon-fp-armv8";
            // Every constant has a case above, so this branch only matters for a constant added
            // without one; it then falls back to the declared constant name.
            default:
                return super.toString();
        }
    }
}
