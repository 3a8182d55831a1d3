package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import java.util.Objects;

/**
 * A configuration of the cube scratch file: the configuration name ({@code <config><name>})
 * and the project it belongs to (null for the single-project formats 1.x/2.0).
 * <p>
 * Instances are rebuilt by each parser call and used as map keys, so they are compared by value.
 * The unique configuration name ({@code project/config}, or {@code config} without a project) is
 * the String key that the IDE adapter hands out.
 */
public class CubeScratchFileConfig {

	/** Separator between the project and the configuration in the unique configuration name */
	private static final String UNIQUE_NAME_SEPARATOR = "/"; //$NON-NLS-1$

	private final String projectName;

	private final String configName;

	/**
	 * @param projectName the project of the configuration, or null when the file has no project level
	 * @param configName the configuration name as written in the scratch file
	 */
	public CubeScratchFileConfig(String projectName, String configName) {
		this.projectName = projectName;
		this.configName = configName;
	}

	/**
	 * Get the configuration from its unique name (inverse of {@link #getUniqueConfigName()}).
	 *
	 * @param uniqueConfigName {@code project/config} or {@code config}
	 * @return the configuration
	 */
	public static CubeScratchFileConfig getConfig(String uniqueConfigName) {
		int index = uniqueConfigName.indexOf(UNIQUE_NAME_SEPARATOR);
		if (index < 0) {
			return new CubeScratchFileConfig(null, uniqueConfigName);
		}
		return new CubeScratchFileConfig(uniqueConfigName.substring(0, index), uniqueConfigName.substring(index + 1));
	}

	/**
	 * @return the project name, or null when the file has no project level
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @return the configuration name as written in the scratch file
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * @return {@code project/config}, or {@code config} when there is no project
	 */
	public String getUniqueConfigName() {
		if (projectName == null) {
			return configName;
		}
		return projectName + UNIQUE_NAME_SEPARATOR + configName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CubeScratchFileConfig)) {
			return false;
		}
		CubeScratchFileConfig other = (CubeScratchFileConfig) obj;
		return Objects.equals(projectName, other.projectName) && Objects.equals(configName, other.configName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(projectName, configName);
	}

	@Override
	public String toString() {
		return getUniqueConfigName();
	}
}
