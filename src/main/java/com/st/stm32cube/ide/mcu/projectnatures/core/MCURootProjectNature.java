package com.st.stm32cube.ide.mcu.projectnatures.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Nature of the root project of a hierarchical project tree.
 */
public class MCURootProjectNature extends MCUProjectNature {

	/** Identifiers of the nature (the first one is set on new root projects) */
	public static final List<String> NATURE_ID = Collections
			.unmodifiableList(Arrays.asList("com.st.stm32cube.ide.mcu.MCURootProjectNature")); //$NON-NLS-1$
}
