/*
 * Returns an MPU link script analyzer built from the given project and board for projects carrying
 * either the embedded-MCU MPU nature or the MPU project nature, and null for any other project.
 */
package com.st.stm32cube.ide.mpu.linker.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptAnalyzer;
import com.st.stm32cube.ide.mcu.linker.registry.IMCULinkScriptAnalyzerProvider;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mpu.linker.MPULinkerPlugin;
import com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** Provider of the MPU linkscript analyzer */
public class MPUIdeLinkScriptAnalyzerProvider implements IMCULinkScriptAnalyzerProvider {

	@Override
	public IMxULinkScriptAnalyzer getLinkScriptAnalyzer (IProject project, Board board) {
        try {
        	if (ProjectUtilities.hasProjectNature(project, MPUEmbeddedMCUProjectNature.NATURE_ID)
        		|| ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mpu.MPUProjectNature")) { //$NON-NLS-1$
        		return new MPULinkScriptAnalyzer(project, board);
        	}
		} catch (CoreException e) {
			// A CoreException from the nature checks is logged under the linker plugin's
			// identifier and the method falls through to null, the same result as for a non-MPU
			// project.
			String pluginId = MPULinkerPlugin.getUniqueIdentifier();
			MCULoggerPlugin.logException(pluginId, e);
		}
		return null;
	}
}
