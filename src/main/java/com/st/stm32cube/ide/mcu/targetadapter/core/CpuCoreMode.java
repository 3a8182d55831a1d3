package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.common.projectcreation.structure.IProjectStructureEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Core;

/**
 * A mode in which a CPU core runs an application: the core, its TrustZone security mode, its symmetry mode (multi-core
 * CPUs), its external memory mode and its project structure context. Each mode of a target is built as one project of
 * the hierarchical project tree.<br>
 * Two modes are equal when they have the same core, security mode, external memory mode and project structure context.
 */
public class CpuCoreMode {

	/** The core */
	private final Core core;

	/** TrustZone security mode; null when the mode has no security partition */
	private final CpuCoreSecureModeEnum secureMode;

	/** Symmetry mode of a multi-core CPU; null for a single-core CPU */
	private final CpuCoreSymmetryModeEnum symmetryMode;

	/** External memory mode; null for a normal mode */
	private final CpuCoreExtMemModeEnum extMemMode;

	/** Project structure context; null when the target has no project structure */
	private final IProjectStructureEnum projectStructureMode;

	/**
	 * Constructor
	 *
	 * @param core the core
	 * @param secureMode the TrustZone security mode (may be null)
	 * @param symmetryMode the symmetry mode (may be null)
	 * @param extMemMode the external memory mode (may be null)
	 * @param projectStructureMode the project structure context (may be null)
	 */
	CpuCoreMode(Core core, CpuCoreSecureModeEnum secureMode, CpuCoreSymmetryModeEnum symmetryMode,
			CpuCoreExtMemModeEnum extMemMode, IProjectStructureEnum projectStructureMode) {
		this.core = core;
		this.secureMode = secureMode;
		this.symmetryMode = symmetryMode;
		this.extMemMode = extMemMode;
		this.projectStructureMode = projectStructureMode;
	}

	/**
	 * Constructor
	 *
	 * @param core the core
	 * @param secureMode the TrustZone security mode
	 */
	public CpuCoreMode(Core core, CpuCoreSecureModeEnum secureMode) {
		this(core, secureMode, getDefaultSymmetryMode(core), null, null);
	}

	/**
	 * Constructor of a project structure context mode: the security mode is the one of the context
	 *
	 * @param core the core
	 * @param projectStructureMode the project structure context
	 */
	public CpuCoreMode(Core core, IProjectStructureEnum projectStructureMode) {
		this(core, (projectStructureMode != null && projectStructureMode.isSecure()) ? CpuCoreSecureModeEnum.Secure
				: CpuCoreSecureModeEnum.NonSecure, getDefaultSymmetryMode(core), null, projectStructureMode);
	}

	/**
	 * Constructor: copy of a mode with another security mode
	 *
	 * @param coreMode the mode to copy
	 * @param secureMode the TrustZone security mode of the copy
	 */
	public CpuCoreMode(CpuCoreMode coreMode, CpuCoreSecureModeEnum secureMode) {
		this(coreMode.core, secureMode, coreMode.symmetryMode, coreMode.extMemMode, coreMode.projectStructureMode);
	}

	/**
	 * The cores of a multi-core CPU run one application by default (SMP)
	 */
	private static CpuCoreSymmetryModeEnum getDefaultSymmetryMode(Core core) {
		if (core.getCpu() != null && core.getCpu().isMultiCore()) {
			return CpuCoreSymmetryModeEnum.SMP;
		}
		return null;
	}

	/**
	 * @return the core
	 */
	public Core getCore() {
		return core;
	}

	/**
	 * @return the TrustZone security mode; null when the mode has no security partition
	 */
	public CpuCoreSecureModeEnum getSecureMode() {
		return secureMode;
	}

	/**
	 * @return the symmetry mode; null for a single-core CPU
	 */
	public CpuCoreSymmetryModeEnum getSymmetryMode() {
		return symmetryMode;
	}

	/**
	 * @return the external memory mode; null for a normal mode
	 */
	public CpuCoreExtMemModeEnum getExtMemMode() {
		return extMemMode;
	}

	/**
	 * @return the project structure context; null when the target has no project structure
	 */
	public IProjectStructureEnum getProjectStructureMode() {
		return projectStructureMode;
	}

	/**
	 * @return the project structure context this mode refers to (e.g. the secure context of a non-secure context);
	 *         null when none
	 */
	public IProjectStructureEnum getProjectStructureRef() {
		if (projectStructureMode == null) {
			return null;
		}
		return projectStructureMode.getProjectStructureRef();
	}

	/**
	 * @return true when the mode has no TrustZone security partition (the core runs a single application)
	 */
	public boolean isSingle() {
		return secureMode == null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((core == null) ? 0 : core.hashCode());
		result = prime * result + ((secureMode == null) ? 0 : secureMode.hashCode());
		result = prime * result + ((extMemMode == null) ? 0 : extMemMode.hashCode());
		result = prime * result + ((projectStructureMode == null) ? 0 : projectStructureMode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CpuCoreMode other = (CpuCoreMode) obj;
		if (core == null) {
			if (other.core != null)
				return false;
		} else if (!core.equals(other.core))
			return false;
		if (secureMode != other.secureMode)
			return false;
		if (extMemMode != other.extMemMode)
			return false;
		if (projectStructureMode == null) {
			if (other.projectStructureMode != null)
				return false;
		} else if (!projectStructureMode.equals(other.projectStructureMode))
			return false;
		return true;
	}
}
