/*
 * Collects linker script inputs for the requested configurations of a project tree, then passes
 * each one to the link script setup service. run stores the logger and ends at once for
 * device-tree-only inputs. The first doLinkSetup resolves a board, falling back to one built from
 * the MCU, and then fetches the hierarchical project tree. The overload walks configurations,
 * projects and build configurations, gathering one inputs object per required in-flash or in-RAM
 * script, and then sets each one up. The first CoreException in either phase stops the work and
 * returns an error code.
 */
package com.st.stm32cube.ide.common.services.adapted.core.linkscript;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.build.BuildConfigNameGenerator;
import com.st.stm32cube.ide.common.services.build.BuildConfigurationDesc;
import com.st.stm32cube.ide.common.services.build.DefaultBuildConfigDescFactory;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.linkscript.LinkScriptSetupService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptGenerator;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptInputs;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Linker script set up service process, dedicated to RCP IDE.
 */
public class LinkScriptSetupRcpServiceProcess {

	/**
	 * Return code
	 */
	public static enum ReturnCode implements IIdeServiceReturnCode {

		/**
		 * Built without a message, so getMessage returns the constant's name, "SUCCESS".
		 */
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(  404, UiMessages.SetupService_Error_Project_NotExist_Text),
		ERROR__LINKSCRIPTSETUP__INPUTS_INTERNAL(              405, UiMessages.LinkSetupService_Error_LinkScript_InputsInternal_Text),
		ERROR__LINKSETUP__PROCESS_INTERNAL(                   406, UiMessages.LinkSetupService_Error_Link_ProcessInternal_Text);

		/** The return code value */
		private int code;
		/** The return code message */
		private String message;

		private ReturnCode(final int code) {
			this(code, null);
		}

		private ReturnCode(final int code, final String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}


		@Override
		public String getMessage() {
			// Falls back to the enum constant name when no UI message was given to the
			// constructor.
			if (message == null) return this.toString();

			return message;
		}
	}


	// variables ----------------------------------------------------------------
	/** Logging device */
	private Logger logger;

	// code ---------------------------------------------------------------------
	/**
	 * Service process
	 * @param logger
	 * @param primaryInputsIdeAdapter
	 * @return
	 */
	public IdeServiceReturnData run(final Logger logger, final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		// Set before any exit path, because both doLinkSetup methods pass this field to the error
		// helpers.
		this.logger = logger;

		// Check if it is with DT only to skip link setup
		if (primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			// Device-tree-only inputs produce no linker scripts, so success is returned without
			// resolving the project tree.
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		// Do link setup
		return doLinkSetup(primaryInputsIdeAdapter);
	}

	/**
	 * Calls the link setup, after compliance checks
	 * @param primaryInputsIdeAdapter
	 * @return
	 */
	private IdeServiceReturnData doLinkSetup(final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		Board board = null;
		final Mcu mcu = primaryInputsIdeAdapter.getMcu();

		// Check eventual board
		final Board _board = primaryInputsIdeAdapter.getBoard();
		// A board from the inputs wins; otherwise a Board wrapping the MCU is built, so the tree
		// lookup and the generators always get a board.
		if (_board != null) {
			board = _board;
		}
		else {
			board = new Board(mcu);
		}

		// Get or create project tree
		final HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
				primaryInputsIdeAdapter.getRootProjectName(),
				board,
				primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
				primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
				primaryInputsIdeAdapter.getProjectStructureObject()),
				false);
		// A null tree is reported as a missing project, with the root project name and workspace
		// location as message arguments.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger,
					LinkScriptSetupRcpServiceProcess.ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doLinkSetup(projectTree, board, primaryInputsIdeAdapter);
	}

	/**
	 * Provides setup of link resources
	 * @param projectTree
	 * @param board
	 * @param primaryInputsIdeAdapter
	 * @return
	 */
	private IdeServiceReturnData doLinkSetup(final HierarchicalProjectTree projectTree,
			final Board board,
			final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// Do nothing in case of static library
		if (BuildSetupUtilities.BuildType.StaticLibrary.equals(primaryInputsIdeAdapter.getProjectBuildType())) {
			// Static library builds are not linked, so no link script is generated for them.
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		// List of files to manage
		final Set<IMxULinkScriptInputs> linkInputsSet = new HashSet<>();

		// List retrieved information
		for (final String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {
			// Each adapter configuration name maps to a core mode, which picks the CPU and so the
			// project in the tree.
			final CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);

			// Get project
			final IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);
			// A configuration whose core has no project in the tree is skipped without an error.
			if (project == null) {
				continue;
			}

			// Skip projects not requested for creation, if a selection is given
			if (!primaryInputsIdeAdapter.getProjectsToCreate().isEmpty() &&
					!primaryInputsIdeAdapter.getProjectsToCreate().contains(project)) {
				// An empty selection means every project found is handled; a non-empty one limits
				// the work to the listed projects.
				continue;
			}

			// Retrieve corresponding build configurations
			String configName;
			// Each default build configuration of the project is handled, and configName is kept
			// for the error message if input retrieval fails.
			for (final BuildConfigurationDesc config : DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(project, board)) {

				// Get generated configuration name
				configName = new BuildConfigNameGenerator().getBuildConfigName(projectTree.getRootProject(), config.getName(), board, coreMode);

				// One inputs object for each link script needed: in flash, then in RAM
				for (final boolean allInRam : new boolean[] { false, true }) {
					// The loop runs false then true; a variant the build configuration does not
					// require is skipped, so a configuration needing only the flash script yields
					// one inputs object with allInRam false.
					if (!(allInRam ? config.isInRamLinkScriptRequired() : config.isInFlashLinkScriptRequired())) {
						continue;
					}
					final IMxULinkScriptGenerator linkScriptGenerator;
					final IMxULinkScriptInputs linkInputs;

					// Retrieve inputs for each configuration
					try {
						// A new generator is created for each inputs object. The negation of
						// isTargetTrustZoneDisabled is passed, while the multi-CPU flag is passed
						// as is.
						linkScriptGenerator = MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, board);
						linkInputs = linkScriptGenerator.getLinkScriptInputs(coreMode,
								!primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
								primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
								primaryInputsIdeAdapter.isLinkerScriptUpdateForced(primaryInputsConfigName),
								primaryInputsIdeAdapter.isRemoveIsrVector(primaryInputsConfigName),
								primaryInputsIdeAdapter.isAddOTA(primaryInputsConfigName),
								primaryInputsIdeAdapter.isAddBootInfo(primaryInputsConfigName));

						String heapSize = primaryInputsIdeAdapter.getHeapSize(primaryInputsConfigName);
						if (heapSize != null && !heapSize.isEmpty()) {
							// Integer.decode accepts decimal, 0x or # hex and leading-zero octal,
							// so "0x400" and "1024" both give 1024. A malformed string throws
							// NumberFormatException, which the CoreException handler below does
							// not catch.
							linkInputs.setHeapSize(Integer.decode(heapSize));
						}
						String stackAddress = primaryInputsIdeAdapter.getStackAddress(primaryInputsConfigName);
						if (stackAddress != null && !stackAddress.isEmpty()) {
							// Decoding is limited to the int range, so a value above 0x7FFFFFFF
							// such as "0x80000000" throws NumberFormatException.
							linkInputs.setStackAddress(Integer.decode(stackAddress));
						}
						String stackSize = primaryInputsIdeAdapter.getStackSize(primaryInputsConfigName);
						if (stackSize != null && !stackSize.isEmpty()) {
							linkInputs.setStackSize(Integer.decode(stackSize));
						}
						final Set<Memory> memorySet = primaryInputsIdeAdapter.getMemories(primaryInputsConfigName);
						if (memorySet != null && !memorySet.isEmpty()) {
							// A null or empty set leaves the memories that the generator already
							// put into the inputs unchanged.
							linkInputs.addInternalMemories(memorySet);
						}
						// These values are copied as given, without the null or empty checks used
						// for the sizes above.
						linkInputs.setBootPathSymbol(primaryInputsIdeAdapter.getBootPathSymbol(primaryInputsConfigName));
						linkInputs.setBooMode(primaryInputsIdeAdapter.getBootMode(primaryInputsConfigName));
						linkInputs.setIsMmtEnabled(primaryInputsIdeAdapter.isMmtEnabled(primaryInputsConfigName));
						linkInputs.setIsOpenAMPEnabled(primaryInputsIdeAdapter.isOpenAMPEnabled(primaryInputsConfigName));
						linkInputs.setMmtDefaultSuffixSection(primaryInputsIdeAdapter.getMmtDefaultSuffixSection(primaryInputsConfigName));

						// Fill inputs appropriately: in flash or in RAM file
						linkInputs.setAllInRam(allInRam);
						// The adapter supplies a separate source file for each variant, matching
						// the allInRam flag set just before.
						linkInputs.setSourceFile(allInRam ? primaryInputsIdeAdapter.getInRamLinkScriptFile(primaryInputsConfigName)
								: primaryInputsIdeAdapter.getInFlashLinkScriptFile(primaryInputsConfigName));
						// The inputs go into a HashSet, so two equal inputs are set up once, and
						// the setup order below is not fixed.
						linkInputsSet.add(linkInputs);
					}
					catch (final CoreException e) {
						// A failure here returns before any collected inputs are set up.
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
						return IIdeService.exitOnError(logger,
								ReturnCode.ERROR__LINKSCRIPTSETUP__INPUTS_INTERNAL,
								configName, e.getMessage());
					}
				}
			}
		}

		// Manage link script files
		for (final IMxULinkScriptInputs linkInputs : linkInputsSet) {
			try {
				// Each setup runs with a NullProgressMonitor, so it reports no progress and cannot
				// be cancelled.
				LinkScriptSetupService.doLinkScriptSetup(linkInputs, new NullProgressMonitor());
			}
			catch (final CoreException e) {
				// Setups that already ran are kept; the remaining inputs in the set are not
				// processed.
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IIdeService.exitOnError(logger,
						ReturnCode.ERROR__LINKSETUP__PROCESS_INTERNAL,
						e.getMessage());
			}
		}

		// Reached only when every collected inputs object was set up, including when the set is
		// empty.
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}
}
