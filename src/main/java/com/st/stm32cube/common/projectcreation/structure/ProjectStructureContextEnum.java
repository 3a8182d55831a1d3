package com.st.stm32cube.common.projectcreation.structure;

/**
 * The project structure contexts known by the IDE.
 */
public enum ProjectStructureContextEnum implements IProjectStructureEnum {

	/** Boot loader */
	FSBL("FSBL", false, null, "com.st.stm32cube.ide.mcu.MCUFSBLProjectNature"), //$NON-NLS-1$ //$NON-NLS-2$

	/** Application */
	Appli("Appli", false, null, "com.st.stm32cube.ide.mcu.MCUAppliProjectNature", //$NON-NLS-1$ //$NON-NLS-2$
			"com.st.stm32cube.ide.mcu.MCUMultiLinkerEnabledProjectNature", //$NON-NLS-1$
			"com.st.stm32cube.ide.mcu.MCUBootModeEnabledProjectNature"), //$NON-NLS-1$

	/** TrustZone secure application */
	AppliSecure("AppliSecure", true, null, "com.st.stm32cube.ide.mcu.MCUAppSProjectNature", //$NON-NLS-1$ //$NON-NLS-2$
			"com.st.stm32cube.ide.mcu.MCUIsSecureRefProjectNature", //$NON-NLS-1$
			"com.st.stm32cube.ide.mcu.MCUNonSecureEnabledProjectNature"), //$NON-NLS-1$

	/** TrustZone non-secure application, linked with the secure one */
	AppliNonSecure("AppliNonSecure", false, AppliSecure, "com.st.stm32cube.ide.mcu.MCUAppNSProjectNature"), //$NON-NLS-1$ //$NON-NLS-2$

	/** External memory loader */
	ExtMemLoader("ExtMemLoader", false, null, "com.st.stm32cube.ide.mcu.MCUExtMemLoaderProjectNature"); //$NON-NLS-1$ //$NON-NLS-2$

	private final ProjectStructureNatureAbstract projectStructureNature;

	private final boolean isSecure;

	private final IProjectStructureEnum projectStructureRef;

	private ProjectStructureContextEnum(String name, boolean isSecure, IProjectStructureEnum projectStructureRef,
			String nature, String... enabledNatures) {
		this.projectStructureNature = new ProjectStructureNatureAbstract(name, nature, enabledNatures) {
			// Plain description
		};
		this.isSecure = isSecure;
		this.projectStructureRef = projectStructureRef;
	}

	@Override
	public ProjectStructureNatureAbstract getProjectStructureNature() {
		return projectStructureNature;
	}

	@Override
	public boolean isSecure() {
		return isSecure;
	}

	@Override
	public IProjectStructureEnum getProjectStructureRef() {
		return projectStructureRef;
	}

	@Override
	public String toString() {
		return projectStructureNature.getName();
	}
}
