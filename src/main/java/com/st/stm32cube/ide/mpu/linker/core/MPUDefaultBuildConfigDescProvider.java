/*
 * Supplies default build configurations for MPU projects: a project with the embedded-MCU MPU
 * nature or the MPU project nature gets a fixed Debug and Release list, and any other project, or
 * a failed nature lookup, gets null.
 */
package com.st.stm32cube.ide.mpu.linker.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.build.BuildConfigurationDesc;
import com.st.stm32cube.ide.common.services.core.registry.IDefaultBuildConfigDescProvider;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mpu.linker.MPULinkerPlugin;
import com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class MPUDefaultBuildConfigDescProvider implements IDefaultBuildConfigDescProvider {

	/**
	 * One static ArrayList, filled once through an anonymous subclass initializer, is returned to
	 * every caller, so changing it would change the defaults seen by all later projects.
	 */
	private static final List<BuildConfigurationDesc> minimalBuildConfigDescList =
			new ArrayList<BuildConfigurationDesc>() {
		{
			// Debug and Release differ only in the first flag, which is true for Debug alone.
			this.add(new BuildConfigurationDesc("Debug",   true, true, false)); //$NON-NLS-1$
			this.add(new BuildConfigurationDesc("Release", false, true, false)); //$NON-NLS-1$
		}
	};

	@Override
	public List<BuildConfigurationDesc> getDefaultBuildConfigurationsDesc(IProject project, ITargetPart target) {
		try {
	        if (ProjectUtilities.hasProjectNature(project, MPUEmbeddedMCUProjectNature.NATURE_ID) ||
	            ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mpu.MPUProjectNature")) { //$NON-NLS-1$
	        	
	        	return minimalBuildConfigDescList;
	        }
	    } catch (CoreException e) {
		    String pluginId = MPULinkerPlugin.getUniqueIdentifier();
			MCULoggerPlugin.logException(pluginId, e);
			e.printStackTrace();
	    }
		return null;
	}

}
