/*
 * Chooses the link-script generator for a project and board by asking each registered provider in
 * turn, falling back to MCULinkScriptGenerator when none supplies one.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.linker.registry.IMCULinkScriptGeneratorProvider;
import com.st.stm32cube.ide.mcu.linker.registry.MCULinkerRegistry;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import java.util.Set;

import org.eclipse.core.resources.IProject;

public class MCULinkScriptGeneratorFactory {

	public static IMxULinkScriptGenerator createLinkScriptGenerator(IProject project, Board board) {
		IMxULinkScriptGenerator linkScriptGenerator = null;

		// the first registered provider returning a generator wins, otherwise use the default one
		Set<IMCULinkScriptGeneratorProvider> linkScriptProviders = MCULinkerRegistry.getInstance()
				.getLinkScriptGeneratorProviderSet();
		// Which provider counts as first follows the set's own iteration order.
		for (IMCULinkScriptGeneratorProvider linkScriptProvider : linkScriptProviders) {
			linkScriptGenerator = linkScriptProvider.getLinkScriptGenerator(project, board);
			if (linkScriptGenerator != null) {
				return linkScriptGenerator;
			}
		}

		// Reached when the provider set is empty or every provider returned null, so callers never
		// receive null.
		return new MCULinkScriptGenerator(project, board);
	}
}
