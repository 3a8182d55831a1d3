/*
 * Pairs each project structure constant with a nature id string, returned unchanged by
 * getNatureId.
 */
package com.st.stm32cube.ide.common.services.project;

/**
 * Enum with the possible project structures
 *
 *
 */
public enum ProjectStructureEnum {

	Advanced ("com.st.stm32cube.ide.mcu.MCUAdvancedStructureProjectNature"),
	/**
	 * Basic carries no nature id, so getNatureId returns null for it.
	 */
	Basic(null);

	private String natureId;

	ProjectStructureEnum(String natureId) {
		this.natureId = natureId;
	}

	public String getNatureId() {
		return natureId;
	}
}
