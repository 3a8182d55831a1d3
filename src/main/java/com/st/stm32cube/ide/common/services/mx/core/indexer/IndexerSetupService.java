package com.st.stm32cube.ide.common.services.mx.core.indexer;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.IIdeAdaptedService;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.core.helpers.HierarchicalProjectTreeRecoveryHelper;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileCheckRcpService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * indexer setup service
 */
public class IndexerSetupService extends IdeServiceAbstract implements IIdeAdaptedService{

	/**
	 * Defines the option set of the service
	 */
	private static enum Options{
		/**
		 * The only option is the scratch file path.
		 */
		CUBE_SCRATCH_FILE( UiMessages.IndexerService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.IndexerService_OptionKeyShort_CubeScratchFile_Text)
		,;

		private String key;
		private String shortKey;
		
		private Options( String key){
			this.key = key;
		}
		
		private Options( String key, String shortKey){
			this.key = key;
			this.shortKey = shortKey;
		}
	
		public String getKey(){
			return this.key;
		}

		public String getShortKey(){
			return this.shortKey;
		}
	}

	/**
	 * The list of codes this service can return
	 */
	public enum ReturnCode implements IIdeServiceReturnCode{
		/**
		 * Only SUCCESS is 0. run treats any nonzero code as failure.
		 */
		ERROR__IO__SCRATCH_FILE(55001, UiMessages.CommonInputsCheckService_Error_CubeScratchFile_IO_Text)
		,ERROR__PROJECT__NOTEXIST(55004, UiMessages.ProjectSetupService_Error_Project_NotExist_Text)
		,SUCCESS(0)
		;

		/** The code */
		private int code;
		private String message;
		
		private ReturnCode( int code){
			this( code, null);
		}
		
		private ReturnCode( int code, String message) {
			this.code = code;
			this.message = message;
		}

		/**
		 * Gets the code
		 * @return the code
		 */
		@Override
		public int getReturnCode() {
			return this.code;
		}

		/**
		 * Gets the message
		 * @return the message
		 */
		@Override
		public String getMessage() {
			if (this.message == null) {
				return toString();
			}
			return this.message;
		}

	}

	/**
	 * The option set
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>(){
		private static final long serialVersionUID = 1L;
		{
			//add options
			add( new IdeServiceOption( Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false, UiMessages.IndexerService_OptionUsage_CubeScratchFile_Text));
		}
	};

	/**
	 * The default logger
	 */
	private Logger logger;
	
	/**
	 * Constructor
	 */
	public IndexerSetupService() {
	}

	/**
	 * Get the key of the service
	 * @return the key
	 */
	@Override
	public String getKey() {
		return UiMessages.IndexerService_OptionKeyPlain_Service_Text;
	}

	
	/**
	 * Gets the help/ descriptive text
	 * @return the description of the service
	 */
	@Override
	public String getDescription() {
		return UiMessages.IndexerService_Description_Text;
	}
	
	/**
	 * Gets the option set
	 * @return The service option set
	 */
	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}


	
	/**
	 * Executes all the steps of the service to be done
	 * @param logger The logger used for message logging.
	 * @param argsMap A Map of given input arguments.
	 * @param optionLessArguments A list of already parsed args which are not command-options
	 * @return The ReturnDataCode object.
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... optionLessArguments) {
		// doSetupIndexer logs through this field, so it must be set first.
		this.logger = logger;

		String cubeScratchFilePath = (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()));
		File cubeScratchFile = (cubeScratchFilePath == null) ? null : new File(cubeScratchFilePath);
		// A missing option, a nonexistent file and an unreadable file all map to
		// ERROR__IO__SCRATCH_FILE.
		if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead()){
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		}
		
		//parse the scratch file
		CubeScratchFileCheckRcpService primaryInputsCheckRcpService = new CubeScratchFileCheckRcpService();
		IdeServiceReturnData returnData = primaryInputsCheckRcpService.run(logger, argsMap);
		// A nonzero parser result is passed back unchanged and the indexer is not touched.
		if (returnData.getReturnCode()!=0){
			return returnData;
		}
		
		//do the setup
		return doSetupIndexer( primaryInputsCheckRcpService.getCubeScratchFileParserIdeAdapter());
	}

	/**
	 * Executes the service with already parsed primary inputs
	 * @return The ReturnDataCode object.
	 */
	@Override
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter, Map<IdeServiceOption, Object> argsMap, Object... optionLessArguments) {
		// The inputs are already parsed, so no scratch file check is done.
		this.logger = logger;
		
		return doSetupIndexer( cubeScratchFileParserIdeAdapter);
	}

	/**
	 * Enables the indexer on the application projects of the project tree
	 * @param cubeScratchFileParserIdeAdapter The parsed primary inputs
	 * @return The ReturnDataCode object.
	 */
	private IdeServiceReturnData doSetupIndexer(IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter ) {		
		//build the root project location
		String projectName = cubeScratchFileParserIdeAdapter.getRootProjectName();
		// The root location is the workspace path, a separator, then the repository, e.g. "/ws" +
		// "/" + "app" gives "/ws/app". The same string is reused for the tree and for recovery.
		StringBuilder projectRepository = new StringBuilder();
		projectRepository.append(cubeScratchFileParserIdeAdapter.getWorkspacePath());
		projectRepository.append(File.separator);
		projectRepository.append(cubeScratchFileParserIdeAdapter.getRootProjectRepository());

		try {
			// The returned project is not kept. Only a CoreException matters here, and it ends the
			// service with ERROR__PROJECT__NOTEXIST.
			ProjectUtilities.getProject(projectRepository.toString(), projectName);
		} catch (CoreException e) {
			// Write an exception warning to log file
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			// The message gets the project name and the workspace root location.
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, projectName, ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}
				
		//create the project tree
		Mcu mcu = cubeScratchFileParserIdeAdapter.getMcu();
		Board board = cubeScratchFileParserIdeAdapter.getBoard();
		// A board takes precedence over the MCU. target stays null only when both are null.
		ITargetObject target = null;
		if (board != null){
			target = board;
		}
		else{
			target = mcu;
		}
		HierarchicalProjectTree projectTree = null;
		
		projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(projectRepository.toString(),		// full path of the root project
						cubeScratchFileParserIdeAdapter.getRootProjectName(),
						target,
						cubeScratchFileParserIdeAdapter.isTargetTrustZoneDisabled(),
						cubeScratchFileParserIdeAdapter.isTargetMultiCpuDisabled(),
						cubeScratchFileParserIdeAdapter.getProjectStructureObject()),
				true);

		//recover the tree if it is missing or refers to a non-existing project
		if (projectTree != null){
			// A single missing project is enough to discard the computed tree and rebuild it from
			// the root location.
			for (IProject project : projectTree.getProjects()){
				if (!project.exists()){
					projectTree = HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository.toString());
					break;
				}
			}
		}
		else{
			// With no computed tree, recovery from the root location is the only source.
			projectTree = HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository.toString());
		}

		// Recovery can also yield null, which is reported as a nonexistent project.
		if (projectTree == null){
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, cubeScratchFileParserIdeAdapter.getRootProjectName(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}
		
		//enable indexer
		for (IProject application : projectTree.getApplicationProjects()){
			// An empty projectsToCreate list means every application project is indexed. Otherwise
			// only the listed ones are.
			if (cubeScratchFileParserIdeAdapter.getProjectsToCreate().isEmpty() ||
					cubeScratchFileParserIdeAdapter.getProjectsToCreate().contains(application)){
				ProjectUtilities.enableIndexer(application, 1);
			}
		}
		// This is reached even when no application project matched.
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
