/*
 * Contract for supplying a link script generator for a project and board; MCULinkerRegistry
 * instantiates implementations from extension contributions.
 */
package com.st.stm32cube.ide.mcu.linker.registry;

import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptGenerator;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/**
 * LinkScriptGenerator Provider
 *
 */
public interface IMCULinkScriptGeneratorProvider {
	IMxULinkScriptGenerator getLinkScriptGenerator(IProject project, Board board);
}
