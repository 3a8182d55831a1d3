/*
 * Declares the MPU link script analyzer, a subclass that only forwards project and board to
 * MxULinkScriptAnalyzerAbstract and adds no behavior.
 */
package com.st.stm32cube.ide.mpu.linker.engine;

import com.st.stm32cube.ide.mcu.linker.core.engine.MxULinkScriptAnalyzerAbstract;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/** MPU link script analyzer */
public class MPULinkScriptAnalyzer extends MxULinkScriptAnalyzerAbstract {

	public MPULinkScriptAnalyzer(IProject project, Board board) {
		super(project, board);
	}

}
