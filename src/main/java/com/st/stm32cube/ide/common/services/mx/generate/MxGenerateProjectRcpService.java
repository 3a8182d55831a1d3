/*
 * Runs the full project generation sequence. The outer run first runs the scratch-file check
 * service and, if it succeeds, hands the adapter that check built to the second run. That overload
 * calls a fixed chain of setup services in order: project, root mode, build, startup, link script,
 * resources, device tree, thread-safe resources, indexer, debug and finally cleanup. Each service
 * is created fresh and gets the same logger, primary inputs and argument map. The first nonzero
 * return code stops the chain; exitOnIssue then runs cleanup and returns the failing data
 * unchanged.
 */
package com.st.stm32cube.ide.common.services.mx.generate;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.build.BuildSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.cleanup.CleanupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.debug.DebugSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.devicetree.DeviceTreeSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.indexer.IndexerSetupService;
import com.st.stm32cube.ide.common.services.mx.core.linkscript.LinkScriptSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.project.ProjectSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.resources.ResourcesSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.rootmode.ProjectRootModeSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;
import com.st.stm32cube.ide.common.services.mx.core.startup.StartupSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.threadsafe.ThreadSafeResourcesSetupRcpService;
import com.st.stm32cube.ide.common.services.project.ProjectInputs;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * Runs the project generation services one after the other
 */
public class MxGenerateProjectRcpService extends IdeServiceAbstract implements IIdeAdaptedService {

	/**
	 * Service options
	 */
	public enum Options {
		/**
		 * Entries built with the one-argument constructor leave shortKey null, so getShortKey
		 * returns null for PROJECT_LANGUAGE and BUILD_TYPE.
		 */
		PROJECT_LANGUAGE( UiMessages.ProjectSetupService_OptionKeyPlain_Language_Text ),
		PROJECT_SOURCE( UiMessages.ProjectSetupService_OptionKeyPlain_Source_Text,
				UiMessages.ProjectSetupService_OptionKeyShort_Source_Text ),
		BUILD_TYPE( UiMessages.BuildSetupService_OptionKeyPlain_BuildType_Text ),
		CUBE_SCRATCH_FILE( UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text,
				UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text );

		/**
		 * Label text taken from UiMessages; it is also the key that identifies the matching
		 * IdeServiceOption in optionSet.
		 */
		private String key;
		private String shortKey;

		private Options( String key ) {
			this.key = key;
		}

		/**
		 * Used only by PROJECT_SOURCE and CUBE_SCRATCH_FILE, the two options that also have an
		 * abbreviated form.
		 */
		private Options( String key, String shortKey ) {
			this.key = key;
			this.shortKey = shortKey;
		}

		public String getKey() {
			return key;
		}

		public String getShortKey() {
			return shortKey;
		}
	}

	/**
	 * Built once, when the class loads, by an anonymous HashSet subclass whose instance
	 * initializer adds the four options. It is a single static instance shared by every service
	 * object, and getOptionSet returns it directly.
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {
		{
			// The usage text is a format string filled with ProjectLanguageEnum's supported keys,
			// so the help lists the accepted values. PROJECT_SOURCE and BUILD_TYPE below do the
			// same with their own enums.
			add( new IdeServiceOption( Options.PROJECT_LANGUAGE.getKey(), true, false, false, String.format(
					UiMessages.ProjectSetupService_OptionUsage_Language_Text, ProjectLanguageEnum.getSupportedKeys() ) ) );
			add( new IdeServiceOption( Options.PROJECT_SOURCE.getKey(), Options.PROJECT_SOURCE.getShortKey(), true, false,
					false,
					String.format( UiMessages.ProjectSetupService_OptionUsage_Source_Text,
							ProjectInputs.ProjectSourceNatureEnum.getSupportedKeys() ) ) );
			add( new IdeServiceOption( Options.BUILD_TYPE.getKey(), true, false, false,
					String.format( UiMessages.BuildSetupService_OptionUsage_BuildType_Text,
							BuildSetupUtilities.BuildType.getSupportedKeys() ) ) );
			// Unlike the other three options, it passes false as the first boolean flag, and its
			// usage text is used as is, without formatting.
			add( new IdeServiceOption(
					Options.CUBE_SCRATCH_FILE.getKey(),
					Options.CUBE_SCRATCH_FILE.getShortKey(),
					false, false, false,
					UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text ) );
		}
	};

	@Override
	public String getKey() {
		return UiMessages.MxGenerateProjectService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.MxGenerateProjectService_Description_Text;
	}

	@Override
	public Set<IdeServiceOption> getOptionSet() {
		// Returns the shared static set itself rather than a copy, so every caller sees the same
		// instance.
		return optionSet;
	}

	@Override
	public IdeServiceReturnData run( Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects ) {
		// Kept in a local variable because, after a successful check, its parsed scratch-file
		// adapter becomes the primary input for the rest of the chain.
		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run( logger, argsMap );
		// A failed check ends the run before any setup service runs. Cleanup still runs through
		// exitOnIssue, and the check's own return data is passed back.
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}
		// go on if all is fine
		return run(
				logger,
				primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter(),
				argsMap,
				objects );
	}

	/**
	 * Can be called directly with an adapter that already exists, which skips the scratch-file
	 * check. Every step reads the same argsMap and primaryInputs, and the order of calls below is
	 * the order in which they run.
	 */
	public IdeServiceReturnData run( Logger logger, IPrimaryInputsIdeAdapter primaryInputs,
			Map<IdeServiceOption, Object> argsMap, Object... objects ) {

		// --------------------------------
		// Project Setup Service
		// --------------------------------
		//
		IdeServiceReturnData returnData = new ProjectSetupRcpService().run( logger, primaryInputs, argsMap );
		// The same pattern follows each step: on any nonzero code, no later service runs, cleanup
		// runs once, and the caller gets the failing step's data.
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// --------------------------------
		// Project Root Mode Setup Service
		// --------------------------------
		//
		returnData = new ProjectRootModeSetupRcpService().run( logger, primaryInputs, argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// --------------------------------
		// Build Setup Service
		// --------------------------------
		//
		returnData = new BuildSetupRcpService().run( logger, primaryInputs, argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// --------------------------------
		// Startup Setup Service
		// --------------------------------
		//
		returnData = new StartupSetupRcpService().run( logger, primaryInputs, argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// ---------------------------------
		// Link Script Setup Service
		// ---------------------------------
		//
		returnData = new LinkScriptSetupRcpService().run( logger, primaryInputs, argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// ---------------------------------
		// Resources Setup Service
		// ---------------------------------
		//
		returnData = new ResourcesSetupRcpService().run( logger, primaryInputs, argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// ---------------------------------
		// Device Tree Setup Service
		// ---------------------------------
		//
		returnData = new DeviceTreeSetupRcpService().run( logger, primaryInputs, argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// ---------------------------------
		// Thread Safe Resources Setup Service
		// ---------------------------------
		//
		returnData = new ThreadSafeResourcesSetupRcpService().run( logger, primaryInputs, argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// ---------------------------------
		// Indexer Setup Service
		// ---------------------------------
		//
		returnData = new IndexerSetupService().run(
				logger,
				primaryInputs,
				argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// ---------------------------------
		// Debug Setup Service
		// ---------------------------------
		//
		returnData = new DebugSetupRcpService().run( logger, primaryInputs, argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}

		// ---------------------------------
		// Cleanup Service
		// ---------------------------------
		//
		returnData = new CleanupRcpService().run( logger, primaryInputs, argsMap );
		// A failing cleanup returns directly instead of going through exitOnIssue, so cleanup is
		// not run a second time.
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return returnData;
		}

		// On success the result is cleanup's return data, so the caller's final code is whatever
		// cleanup reported.
		return returnData;
	}

	/**
	 * Perform cleanup and return the given data
	 */
	private IdeServiceReturnData exitOnIssue( Logger logger, Map<IdeServiceOption, Object> argsMap,
			IdeServiceReturnData returnData ) {
		// Uses the cleanup overload that takes only the logger and arguments, not the primary
		// inputs that the normal chain passes.
		CleanupRcpService cleanupService = new CleanupRcpService();
		cleanupService.run( logger, argsMap );
		// Cleanup's own return data is discarded, so the caller sees only the error that stopped
		// the chain.
		return returnData;
	}
}
