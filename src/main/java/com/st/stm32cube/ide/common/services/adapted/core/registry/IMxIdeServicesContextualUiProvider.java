package com.st.stm32cube.ide.common.services.adapted.core.registry;

import java.util.Collection;
import java.util.Map;

/**
 * Interface defining the part of the service dealing with contextual UI.
 * It may be considered as part of the service or a contextual UI preprocessor.
 * It is especially related to primary inputs.
 *
 */
public interface IMxIdeServicesContextualUiProvider {

	Collection<String> getSelected(final Collection<String> boolPiNames, final String dialogTitle, final String dialogMessage);

	/**
	 * Overload keyed by boolean primary input name, each paired with a Boolean value, instead of a
	 * plain collection of names.
	 */
	Collection<String> getSelected(final Map<String, Boolean> booleanPis, final String dialogTitle, final String dialogMessage);

}
