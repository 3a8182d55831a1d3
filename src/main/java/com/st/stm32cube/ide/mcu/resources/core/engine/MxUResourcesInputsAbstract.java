package com.st.stm32cube.ide.mcu.resources.core.engine;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.resources.UiMessages;
import com.st.stm32cube.ide.mcu.resources.common.MCUResourcesPlugin;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base of the resources inputs. Two inputs for the same project, core and generator class are equal, so that a set
 * holds one per project and generator whatever the number of build configurations.
 */
public abstract class MxUResourcesInputsAbstract implements IMxUResourcesInputs {

	private IProject project;
	private BuildSetupUtilities.BuildType buildType;
	private Board board;
	private CpuCoreMode coreMode;
	private IMxUResourcesGenerator resourcesGenerator;

	/**
	 * @param project
	 *            the project receiving the resources
	 * @param buildType
	 *            the build type of the project
	 * @param target
	 *            the board, or a target whose core gives the MCU
	 * @param coreMode
	 *            the core the project is built for
	 * @param resourcesGenerator
	 *            the generator to run with these inputs
	 * @throws CoreException
	 *             if no target is given
	 */
	public MxUResourcesInputsAbstract(IProject project, BuildSetupUtilities.BuildType buildType, ITargetPart target,
			CpuCoreMode coreMode, IMxUResourcesGenerator resourcesGenerator) throws CoreException {
		this.project = project;
		this.buildType = buildType;
		this.coreMode = coreMode;
		this.resourcesGenerator = resourcesGenerator;

		if (target == null) {
			throw new CoreException(new Status(IStatus.ERROR, MCUResourcesPlugin.getUniqueIdentifier(),
					UiMessages.ResourcesInputs_Error_Target_NotSpecified_Text));
		}
		if (target instanceof Board) {
			this.board = (Board) target;
		} else {
			this.board = new Board(coreMode.getCore().getCpu().getMcu());
		}
	}

	@Override
	public IProject getProject() {
		return this.project;
	}

	/** @return the build type of the project */
	public BuildSetupUtilities.BuildType getBuildType() {
		return this.buildType;
	}

	@Override
	public Board getBoard() {
		return this.board;
	}

	@Override
	public CpuCoreMode getCoreMode() {
		return this.coreMode;
	}

	@Override
	public IMxUResourcesGenerator getResourcesGenerator() {
		return this.resourcesGenerator;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.project, this.coreMode,
				(this.resourcesGenerator == null) ? null : this.resourcesGenerator.getClass());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		MxUResourcesInputsAbstract other = (MxUResourcesInputsAbstract) obj;
		return Objects.equals(this.project, other.project) && Objects.equals(this.coreMode, other.coreMode)
				&& Objects.equals((this.resourcesGenerator == null) ? null : this.resourcesGenerator.getClass(),
						(other.resourcesGenerator == null) ? null : other.resourcesGenerator.getClass());
	}
}
