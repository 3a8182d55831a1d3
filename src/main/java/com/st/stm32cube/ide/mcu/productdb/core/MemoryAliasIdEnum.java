/*
 * Parses a memory alias identifier in any letter case. "secure" yields SECURE, while null or any
 * other text yields an empty Optional instead of an exception.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Locale;
import java.util.Optional;

/**
 * Memory alias identifier representation
 * 
 */
public enum MemoryAliasIdEnum {
    SECURE;

    public static Optional<MemoryAliasIdEnum> fromString(String memoryAliasId) {
        if (memoryAliasId != null) {
            switch (memoryAliasId.toLowerCase(Locale.ENGLISH)) {
            case "secure":
                return Optional.of(SECURE);
            }
        }
        return Optional.empty();
    }
}
