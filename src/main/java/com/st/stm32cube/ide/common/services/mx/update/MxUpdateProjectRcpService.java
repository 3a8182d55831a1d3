/*
 * Runs the project update chain for a cube scratch file. The first run checks the scratch file and
 * passes the parsed inputs to the second run. The second run finds the update scope, sets up new
 * projects, updates the configurations in scope, and ends with cleanup. Each step is a fresh
 * service instance run in a fixed order. The first nonzero return code stops the chain, runs
 * cleanup through exitOnIssue and returns that step's data. The only state shared between calls is
 * the static option set.
 */
package com.st.stm32cube.ide.common.services.mx.update;

import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.build.BuildSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.build.BuildUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.cleanup.CleanupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.debug.DebugSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.debug.DebugUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.devicetree.DeviceTreeSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.indexer.IndexerSetupService;
import com.st.stm32cube.ide.common.services.mx.core.linkscript.LinkScriptSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.linkscript.LinkScriptUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.project.ProjectSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.project.ProjectUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.resources.ResourcesSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.scopefinder.UpdateScopeFinderRcpService;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;
import com.st.stm32cube.ide.common.services.mx.core.startup.StartupSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.threadsafe.ThreadSafeResourcesSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.threadsafe.ThreadSafeResourcesUpdateRcpService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * Runs the project update services one after the other: the projects of the cube scratch file that do not exist
 * yet are set up, the existing ones are updated.
 */
public class MxUpdateProjectRcpService extends IdeServiceAbstract implements IIdeAdaptedService {

	/**
	 * Service options
	 */
	public enum Options {
		/**
		 * BUILD_TYPE uses the one-argument constructor, so its shortKey stays null and getShortKey
		 * returns null for it.
		 */
		BUILD_TYPE( UiMessages.BuildUpdateService_OptionKeyPlain_BuildType_Text ),
		CUBE_SCRATCH_FILE( UiMessages.CommonInputsCheckService_OptionKeyPlain_CubeScratchFile_Text,
				UiMessages.CommonInputsCheckService_OptionKeyShort_CubeScratchFile_Text );

		private String key;
		private String shortKey;

		private Options( String key ) {
			this.key = key;
		}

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
	 * The option set is filled once, with double-brace initialization, and getOptionSet hands out
	 * this same instance to every caller.
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {
		{
			// The usage text of the build type option is formatted with the supported build type
			// keys, so it lists the values the option accepts.
			add( new IdeServiceOption( Options.BUILD_TYPE.getKey(), true, false, false,
					String.format( UiMessages.BuildUpdateService_OptionUsage_BuildType_Text,
							BuildSetupUtilities.BuildType.getSupportedKeys() ) ) );
			add( new IdeServiceOption(
					Options.CUBE_SCRATCH_FILE.getKey(),
					Options.CUBE_SCRATCH_FILE.getShortKey(),
					false, false, false,
					UiMessages.CommonInputsCheckService_OptionUsage_CubeScratchFile_Text ) );
		}
	};

	@Override
	public String getKey() {
		return UiMessages.MxUpdateProjectService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.MxUpdateProjectService_Description_Text;
	}

	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	@Override
	public IdeServiceReturnData run( Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects ) {
		// The check service is kept in a variable because, after a successful run, its cube
		// scratch file parser adapter becomes the primary inputs of the second run.
		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run( logger, argsMap );
		// A nonzero code means the check failed: cleanup runs and the check's own return data goes
		// back to the caller unchanged.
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

	@Override
	public IdeServiceReturnData run( Logger logger, IPrimaryInputsIdeAdapter primaryInputs,
			Map<IdeServiceOption, Object> argsMap, Object... objects ) {

		// --------------------------------
		// Update Scope Finder Service: the configurations to update and the projects to create
		// --------------------------------
		//
		UpdateScopeFinderRcpService updateScopeFinderRcpService = new UpdateScopeFinderRcpService();
		// The scope finder must succeed before anything is set up or updated, because the update
		// services depend on the candidates it computes.
		IdeServiceReturnData returnData = updateScopeFinderRcpService.run( logger, primaryInputs, argsMap );
		if ( returnData.getReturnCode() != 0 ) {
			// exit
			return exitOnIssue( logger, argsMap, returnData );
		}
		// This map goes from each project to its configurations to update, each paired with a
		// string. It is passed unchanged as the extra argument of every update service.
		Map<IProject, Map<IConfiguration, String>> updateConfigCandidates =
				updateScopeFinderRcpService.getBuildUpdateConfigCandidates();

		// --------------------------------
		// Setup Services, for the projects to create only (no project to create means all projects to them)
		// --------------------------------
		//
		if ( !primaryInputs.getProjectsToCreate().isEmpty() ) {
			// The array order is the execution order. If one setup service fails, the setup
			// services after it are skipped, and so are all update services. When
			// getProjectsToCreate is empty, this whole block is skipped.
			for ( IIdeAdaptedService setupService : new IIdeAdaptedService[] { new ProjectSetupRcpService(),
					new BuildSetupRcpService(), new StartupSetupRcpService(), new LinkScriptSetupRcpService(),
					new ResourcesSetupRcpService(), new ThreadSafeResourcesSetupRcpService(), new IndexerSetupService(),
					new DebugSetupRcpService() } ) {
				returnData = setupService.run( logger, primaryInputs, argsMap );
				if ( returnData.getReturnCode() != 0 ) {
					// exit
					return exitOnIssue( logger, argsMap, returnData );
				}
			}
		}

		// --------------------------------
		// Update Services, on the configurations to update
		// --------------------------------
		//
		for ( IIdeAdaptedService updateService : new IIdeAdaptedService[] { new ProjectUpdateRcpService(),
				new BuildUpdateRcpService(), new LinkScriptUpdateRcpService(), new ThreadSafeResourcesUpdateRcpService(),
				new DebugUpdateRcpService(), new DeviceTreeSetupRcpService() } ) {
			// Every update service gets the same candidate map as its varargs argument, including
			// DeviceTreeSetupRcpService, which runs last in this group.
			returnData = updateService.run( logger, primaryInputs, argsMap, updateConfigCandidates );
			if ( returnData.getReturnCode() != 0 ) {
				// exit
				return exitOnIssue( logger, argsMap, returnData );
			}
		}

		// ---------------------------------
		// Cleanup Service
		// ---------------------------------
		//
		return new CleanupRcpService().run( logger, primaryInputs, argsMap );
	}

	/**
	 * Perform cleanup and return the given data
	 */
	private IdeServiceReturnData exitOnIssue( Logger logger, Map<IdeServiceOption, Object> argsMap,
			IdeServiceReturnData returnData ) {
		// Cleanup here runs through the two-argument run, without the primary inputs. Its own
		// return data is discarded, so the caller always sees the failing step's data.
		CleanupRcpService cleanupService = new CleanupRcpService();
		cleanupService.run( logger, argsMap );
		return returnData;
	}
}
