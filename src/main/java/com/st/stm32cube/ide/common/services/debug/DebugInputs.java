/*
 * Carries the project and build configuration name, both fixed at construction, plus an optional
 * CPU clock value that stays null until setCpuClock is called.
 */
package com.st.stm32cube.ide.common.services.debug;

import org.eclipse.core.resources.IProject;

public class DebugInputs {

	private IProject fProject;
	private String fConfigName;
	private String fCpuClock;
	
	public DebugInputs(IProject project, String configName) {
		this.fProject = project;
		this.fConfigName = configName;
	}

	public void setCpuClock(String cpuClock) {
		fCpuClock = cpuClock;
	}
	
	public String getCpuClock() {
		return fCpuClock;
	}

	public IProject getProject() {
		return fProject;
	}

	public String getConfigName()  {
		return fConfigName;
	}
}
