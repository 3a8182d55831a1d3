/*
 * Contract for supplying a link script analyzer for a project and board; MCULinkerRegistry
 * instantiates implementations from extension contributions.
 */
package com.st.stm32cube.ide.mcu.linker.registry;

import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptAnalyzer;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/**
 * LinkScriptAnalyzer Provider
 *
 */
public interface IMCULinkScriptAnalyzerProvider {
	IMxULinkScriptAnalyzer getLinkScriptAnalyzer(IProject project, Board board);
}
