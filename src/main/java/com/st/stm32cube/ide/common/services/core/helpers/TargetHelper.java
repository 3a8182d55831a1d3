package com.st.stm32cube.ide.common.services.core.helpers;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This is a support class able to analyse a Project and to retrieve the project information like
 * board and MCU.
 *
 */
public class TargetHelper {

	/** Internally managed build configuration */
	private IConfiguration config;

	/**
	 * Not to be used
	 *
	 */
	@SuppressWarnings("unused")
	private TargetHelper() {
		// This constructor is not to be used
	}

	/**
	 * Constructor
	 *
	 * @param config
	 *            a configuration to be used to retrieve the Board and MCU target for this Project
	 */
	public TargetHelper(IConfiguration config) {
		super();
		this.config = config;
	}

	/**
	 * Constructor
	 *
	 * @param project
	 *            the project for which we want to get the Board and MCU target
	 * @throws CoreException
	 *             indicate that something gone wrong in getting the real active configuration
	 */
	public TargetHelper(IProject project) throws CoreException {
		super();

		config = getActiveConfiguration(project);
		if (config == null) {
			// Something is wrong with the Project structure
			CoreException ex = new CoreException(
					new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
							UiMessages.TargetHelper_ProjectBuildSetup_Error_Text));
			throw ex;
		}
	}

	/**
	 * Get the active configuration from a project
	 *
	 * @param project
	 *            the project we are analyzing
	 * @return the active build configuration or null if something goes wrong
	 */
	private IConfiguration getActiveConfiguration(IProject project) {
		IConfiguration config = null;
		IManagedBuildInfo buildinfo = ManagedBuildManager.getBuildInfo(project);
		if (buildinfo == null) {
			// Something goes wrong while getting the build system
			return null;
		}

		config = buildinfo.getDefaultConfiguration();

		return config;
	}

	/**
	 * Return the Board target defined in the Build configuration used to create this class
	 *
	 * @return the Board target defined in the Build configuration used to create this class
	 * @throws CoreException
	 *             something goes wrong while handling *.project and *.cproject/* files
	 * @throws BuildException
	 *             something goes wrong while reading build information from build configuration
	 */
	public Board getBoard() throws CoreException, BuildException {
		Board board = null;

		IToolChain toolchain = config.getToolChain();

		if (toolchain == null) {
			// Eclipse C/C++ integration problems
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigToolchain_Error_text));
		}

		IOption boardOption = toolchain.getOptionBySuperClassId(
				ToolChainHelper.getToolChainInfo(config).getBuildOptionBoardId());
		if (boardOption == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigMissingBoardOption_Error_text));
		}
		String boardDescription = null;
		try {
			boardDescription = boardOption.getStringValue();
		} catch (BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigMissingBoardDesc_Error_text));
		}
		// search in product list database
		board = MCUProductDbResources.getInstance().getBoard(boardDescription);
		if (board == null) {
			try {
				// Generic
				board = new Board(getMcu());
			} catch (CoreException | BuildException e) {
				throw e;
			}
		}
		return board;
	}

	/**
	 * Return the MCU target defined in the Build configuration used to create this class
	 *
	 * @return the MCU target defined in the Build configuration used to create this class
	 * @throws CoreException
	 *             something goes wrong while handling *.project and *.cproject/* files
	 * @throws BuildException
	 *             something goes wrong while reading build information from build configuration
	 */
	public Mcu getMcu() throws CoreException, BuildException {
		Mcu mcu = null;

		IToolChain toolchain = config.getToolChain();

		if (toolchain == null) {
			// Eclipse C/C++ integration problems
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigToolchain_Error_text));
		}

		IOption mcuOption = toolchain.getOptionBySuperClassId(
				ToolChainHelper.getToolChainInfo(config).getBuildOptionMcuId());
		if (mcuOption == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigMissingMcuOption_Error_text));
		}
		String mcuDescription = null;
		try {
			mcuDescription = mcuOption.getStringValue();
		} catch (BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigMissingMcuDesc_Error_text));
		}
		mcu = MCUProductDbResources.getInstance().getMcu(mcuDescription);
		if (mcu == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigUnsupportedMcuTarget_Error_text));
		}
		return mcu;
	}

	/**
	 * Return the Target (Board or Mcu) defined in the Build configuration. Board has a priority
	 * with respect the MCU
	 *
	 * @return the Board target defined in the Build configuration or null
	 * @throws CoreException
	 *             something goes wrong while handling *.project and *.cproject/* files
	 * @throws BuildException
	 *             something goes wrong while reading build information from build configuration
	 */
	public ITargetObject getTarget() throws CoreException, BuildException {
		ITargetObject targetObject = null;

		// Try first to see if we have a Board defined
		Board board = getBoard();
		if (board != null && !board.isGeneric()) {
			targetObject = board;
		} else {
			// No board, or generic board, look for the MCU
			Mcu mcu;
			try {
				mcu = getMcu();
				if (mcu != null) {
					targetObject = mcu;
				}
			} catch (CoreException | BuildException e) {
				throw e;
			}
		}

		return targetObject;
	}

	/**
	 * Return the CPU clock defined in the Build configuration
	 *
	 * @return the CPU clock in frequency defined in the Build configuration
	 * @throws CoreException
	 *             something goes wrong while handling *.project and *.cproject/* files
	 * @throws BuildException
	 *             something goes wrong while reading build information from build configuration
	 */
	public String getCpuClock() throws CoreException, BuildException {
		IToolChain toolchain = config.getToolChain();

		if (toolchain == null) {
			// Eclipse C/C++ integration problems
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigToolchain_Error_text));
		}

		IOption cpuClockOption = toolchain.getOptionBySuperClassId(
				ToolChainHelper.getToolChainInfo(config).getCpuClockId());
		if (cpuClockOption == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigMissingBoardOption_Error_text));
		}
		String cpuClockDescription = null;
		try {
			cpuClockDescription = cpuClockOption.getStringValue();
		} catch (BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.TargetHelper_BuildConfigMissingBoardDesc_Error_text));
		}

		return cpuClockDescription;
	}

	/**
	 * Get the build configuration from which is retrieved the board and MCU information
	 *
	 * @return the build configuration from which is retrieved the board and MCU information.
	 */
	public IConfiguration getConfig() {
		return config;
	}
}
