package com.st.stm32cube.ide.mcu.projectnatures.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Nature of the projects of a multi-core CPU running a rich OS (symmetric multi-processing).
 */
public class MxURichOSCapableProjectNature extends MCUProjectNature {

	/** Identifiers of the nature (the first one is set on new projects) */
	public static final List<String> NATURE_ID = Collections
			.unmodifiableList(Arrays.asList("com.st.stm32cube.ide.mcu.MxURichOSCapableProjectNature")); //$NON-NLS-1$
}
