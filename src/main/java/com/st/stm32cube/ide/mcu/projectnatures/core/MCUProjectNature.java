package com.st.stm32cube.ide.mcu.projectnatures.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Runtime of the MCU marker natures (project kind, source, structure, TrustZone, CPU...) and of the C/C++
 * natures: they only record what the project is.
 */
public class MCUProjectNature implements IProjectNature {

	/** The project having the nature */
	private IProject project;

	@Override
	public void configure() throws CoreException {
		// Marker nature: nothing to configure
	}

	@Override
	public void deconfigure() throws CoreException {
		// Marker nature: nothing to deconfigure
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
