package com.st.stm32cube.ide.common.services.adapted.core.linkscript;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.linkscript.LinkScriptUpdateService;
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

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Engine for Link Script update in ORM
 *
 */
public class LinkScriptUpdateRcpServiceProcess {

	/**
	 * Set on every run call and read by the error exits of doLinkUpdate, so one instance handles
	 * one run at a time.
	 */
	private Logger logger;

	/**
	 * Defines the possible return codes for this service, associated to their
	 * message
	 */
	public static enum ReturnCode implements IIdeServiceReturnCode {

		/**
		 * No message, so getMessage falls back to the constant name "SUCCESS".
		 */
		SUCCESS(0),

		/**
		 * Error codes 1804 to 1807 belong to this service; each carries its message text.
		 */
		ERROR__PROJECT__NOTEXIST(1804, UiMessages.SetupService_Error_Project_NotExist_Text),

		ERROR__LINKSCRIPTUPDATE__INPUTS_INTERNAL(1805, UiMessages.LinkUpdateService_Error_LinkScript_InputsInternal_Text),

		ERROR__LINKUPDATE__PROCESS_INTERNAL(1806, UiMessages.LinkUpdateService_Error_LinkScript_ProcessInternal_Text),

		ERROR__LINKUPDATE__SOURCEUPDATE(1807, UiMessages.LinkUpdateService_Error_LinkScript_SourceUpdate_Text);

		private int code;

		/**
		 * Creates a return code entry with dedicated code (in the interval of the
		 * service), without message
		 * 
		 * @param code code to return for this entry.
		 */
		ReturnCode(int code) {
			this(code, null);
		}

		/**
		 * Creates a return code entry with a dedicated code and a dedicated message
		 * 
		 * @param code    code to return for this entry.
		 * @param message message associated to this return code
		 */
		ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		/**
		 * Definition dedicated code of this return code entry
		 * 
		 * @return code to return
		 */
		@Override
		public int getReturnCode() {
			return this.code;
		}

		private String message;

		/**
		 * Definition of the optional message of this return code entry
		 * 
		 * @return a text message dedicated to this entry or its name.
		 */
		@Override
		public String getMessage() {
			// Entries built without a message report their enum name instead of null.
			if (this.message == null) {
				return toString();
			}
			return this.message;
		}
	}

	/**
	 * Execution to run from Eclipse framework (or container application
	 * framework)
	 * 
	 * When calling this service from a third party application or when this
	 * service is part of a sequence of calls of other third-party services in
	 * third party application, the third party application shall do as below:
	 * <ul>
	 * <li>the third party application shall have an attribute to contain the
	 * return data, <br>
	 * named below <code>returnData</code></li>
	 * <li>the third party application shall have an attribute to contain the
	 * logger implementation, <br>
	 * named below <code>logger</code></li>
	 * <li>the third party application shall have an attribute to contain the
	 * inputs to be provided to the service, <br>
	 * named below <code>primaryInputsIdeAdapter</code> <br>
	 * IPrimaryInputsIdeAdapter implementation is in charge of transferring data from
	 * the application attributes to the service.</li>
	 * <li>the third party application shall execute as below:
	 * 
	 * <pre>
	 * returnData = new ...().run(logger, primaryInputsIdeAdapter, updateConfigCandidates);
	 * </pre>
	 * 
	 * </ul>
	 * 
	 * @param logger                  the logger implementation for this service
	 * @param primaryInputsIdeAdapter Inputs for this service
	 * @param updateConfigCandidates  per project, the build configurations to
	 *                                update with their primary inputs config name
	 * @return {@link IdeServiceReturnData} instance containing the status of the
	 *         service execution.
	 */
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

		this.logger = logger;

		// Checked before any project lookup, so a device-tree-only request succeeds even when the
		// root project does not exist.
		if (primaryInputsIdeAdapter.isDeviceTreeOnly()) {
			// Device Tree only: do not touch the link
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		return doLinkUpdate(primaryInputsIdeAdapter, updateConfigCandidates);
	}

	private IdeServiceReturnData doLinkUpdate(IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

		Board board = null;

		// Creation of HierarchicalProjectTree (DATA for project hierarchy)
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		// A missing board is replaced by one built from the MCU, so later steps always receive a
		// non-null board.
		Board _board = primaryInputsIdeAdapter.getBoard();
		if (_board != null) {
			// safeguard for board may be null
			board = _board;
		} else {
			// No board: build one from the MCU
			board = new Board(mcu);
		}
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService
				.getProjectTree(new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
						primaryInputsIdeAdapter.getRootProjectName(), board,
						primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
						primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
						primaryInputsIdeAdapter.getProjectStructureObject()),
						false);

		// A null tree means the root project was not found; the error names it and the workspace
		// root location.
		if (projectTree == null) {
			// Project must exist.
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doLinkUpdate(projectTree, board, primaryInputsIdeAdapter, updateConfigCandidates);
	}

	private IdeServiceReturnData doLinkUpdate(HierarchicalProjectTree projectTree, Board board,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

		// Static library case: no link to update.
		if (BuildSetupUtilities.BuildType.StaticLibrary.equals(primaryInputsIdeAdapter.getProjectBuildType())) {
			// Static libraries are never linked, so the candidates are not read at all.
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		// Prepare the link script inputs
		Set<IMxULinkScriptInputs> linkInputsSet = new HashSet<>();
		// Every key must map to a non-null configuration map, or the values() call below throws
		// NullPointerException.
		for (IProject project : updateConfigCandidates.keySet()) {
			// Copied into a set so that several build configurations sharing one primary inputs
			// config name produce a single pass, e.g. Debug->"CM4" and Release->"CM4" give one
			// pass for "CM4".
			for (String primaryInputsConfigName : new HashSet<>(updateConfigCandidates.get(project).values())) {

				// Get core mode for this primary input config
				// (may be not bi-univoque with the project found: multiple CoreMode and
				// configName for a single project).
				CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);

				// Get associated project for this core mode
				IProject _project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);
				// A config name is kept only when its core mode maps back to this same project;
				// names owned by other projects are skipped silently.
				if ((project != null) && (project.equals(_project))) {

					// Process the inputs for this build config
					try {

						// Link Generator according to the device on which the project was created
						IMxULinkScriptGenerator linkScriptGenerator = MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project,
								board);

						// API can force overwrite or not
						// API can define specific behaviors
						IMxULinkScriptInputs linkInputs = linkScriptGenerator.getLinkScriptInputs(
								coreMode,
								!primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
								primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
								primaryInputsIdeAdapter.isLinkerScriptUpdateForced(primaryInputsConfigName),
								primaryInputsIdeAdapter.isRemoveIsrVector(primaryInputsConfigName),
								primaryInputsIdeAdapter.isAddOTA(primaryInputsConfigName),
								primaryInputsIdeAdapter.isAddBootInfo(primaryInputsConfigName)
								);

						// Set the Heap Size, if any
						String heapSize = primaryInputsIdeAdapter.getHeapSize(primaryInputsConfigName);
						if ((heapSize != null) && (!heapSize.isEmpty())) {
							// Integer.decode takes decimal, "0x" or "#" hex, and octal with a
							// leading 0: "0x400" gives 1024, "0400" gives 256. A malformed value
							// throws NumberFormatException, which the CoreException handler below
							// does not catch.
							linkInputs.setHeapSize(Integer.decode(heapSize));
						}

						// Set the Stack Address, if any
						String stackAddress = primaryInputsIdeAdapter.getStackAddress(primaryInputsConfigName);
						if ((stackAddress != null) && (!stackAddress.isEmpty())) {
							// Values at or above 0x80000000 do not fit an int and throw
							// NumberFormatException.
							linkInputs.setStackAddress(Integer.decode(stackAddress));
						}

						// Set the Stack Size, if any
						String stackSize = primaryInputsIdeAdapter.getStackSize(primaryInputsConfigName);
						if ((stackSize != null) && (!stackSize.isEmpty())) {
							linkInputs.setStackSize(Integer.decode(stackSize));
						}

						// Set the Memory Configuration, if any
						Set<Memory> memorySet = primaryInputsIdeAdapter.getMemories(primaryInputsConfigName);
						// A null or empty set leaves the generator's own memory layout untouched.
						if ((memorySet != null) && (!memorySet.isEmpty())) {
							linkInputs.addInternalMemories(memorySet);
						}

						// Set the Boot Path Symbol, if appropriate
						linkInputs.setBootPathSymbol(primaryInputsIdeAdapter.getBootPathSymbol(primaryInputsConfigName));

						// Set the Boot Mode, if appropriate
						linkInputs.setBooMode(primaryInputsIdeAdapter.getBootMode(primaryInputsConfigName));

						// Set the Mmt boolean, if appropriate
						linkInputs.setIsMmtEnabled(primaryInputsIdeAdapter.isMmtEnabled(primaryInputsConfigName));

						// Set the OpenAMP boolean, if appropriate
						linkInputs.setIsOpenAMPEnabled(primaryInputsIdeAdapter.isOpenAMPEnabled(primaryInputsConfigName));

						// Set the Mmt default suffix section, if appropriate
						linkInputs.setMmtDefaultSuffixSection(
								primaryInputsIdeAdapter.getMmtDefaultSuffixSection(primaryInputsConfigName));

						// Scripts are always generated for the in-flash layout.
						linkInputs.setAllInRam(false);

						linkInputsSet.add(linkInputs);

					} catch (CoreException e) {
						// All inputs are collected before any script is written, so an error here
						// leaves every linker script unchanged.
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
						return IIdeService.exitOnError(logger, ReturnCode.ERROR__LINKSCRIPTUPDATE__INPUTS_INTERNAL, e.getMessage());
					}
				}
			}
		}

		// Update the linker scripts for each link inputs defined
		for (IMxULinkScriptInputs linkInputs : linkInputsSet) {

			// Cubeide interface
			try {
				// Every build configuration of the project is passed, not only those mapped to
				// this config name. The project returned by the inputs must be a key of the
				// candidates map.
				Collection<String> failingLinkScripts = LinkScriptUpdateService.doLinkScriptUpdate(linkInputs,
						updateConfigCandidates.get(linkInputs.getProject()).keySet(), new NullProgressMonitor());

				// The first failing inputs stops the loop. Scripts already updated by earlier
				// inputs stay updated, and later ones are not touched.
				if (!failingLinkScripts.isEmpty()) {
					// Two failures give "\n\t --> a.ld\n\t --> b.ld\n".
					String failingLinkerScriptsText = "\n"; //$NON-NLS-1$
					for (String failingLinkerScript : failingLinkScripts) {
						failingLinkerScriptsText += "\t --> " + failingLinkerScript + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					}
					return IIdeService.exitOnError(logger, ReturnCode.ERROR__LINKUPDATE__SOURCEUPDATE, failingLinkerScriptsText);
				}

			} catch (CoreException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__LINKUPDATE__PROCESS_INTERNAL, e.getMessage());
			}
		}

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
