/*
 * Validates a parsed scratch-file description before project generation, reading every value
 * through the ICubeScratchFileParser given at construction. check runs fixed stages in order (tool
 * chain, workspace, root project, device, board, configurations, linked files, project natures,
 * HAL and CMSIS repositories, optimization levels, ioc file) and returns the ReturnCode of the
 * first stage that fails, logging it when a logger is present. When the parser reports
 * device-tree-only, the nature, repository and optimization stages are skipped. The projects set,
 * seeded with one null entry, selects which project natures are checked; subclasses can replace it
 * through setProjects.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchBuildOptimizationLevelEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchProjectNatureEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

@SuppressWarnings("nls")
public abstract class CubeScratchFileVxCheckerAbstract implements ICubeScratchFileChecker {
	
	/** The cube scratch file parser. */
	protected ICubeScratchFileParser cubeScratchFileParser;

	/** The list of projects; initially holds a single null entry. */
	protected Set<String> projects;
	
	/** The logger. */
	protected Logger logger;

	/**
	 * Instantiates a new cube scratch file vx checker abstract.
	 */
	@SuppressWarnings("unused")
	private CubeScratchFileVxCheckerAbstract() {
	}

	/**
	 * Instantiates a new cube scratch file vx checker abstract.
	 *
	 * @param logger the logger
	 * @param cubeScratchFileParser the cube scratch file parser
	 */
	public CubeScratchFileVxCheckerAbstract(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
		this.logger = logger;
		this.cubeScratchFileParser = cubeScratchFileParser;
		// An anonymous HashSet subclass whose initializer adds null, so until setProjects runs,
		// check looks up the project nature with a null project name; serialVersionUID is declared
		// because HashSet is Serializable.
		this.projects = new HashSet<String>(){
			private static final long serialVersionUID = 1L;
			{
				add(null);
			}
		};
	}
	
	/**
	 * Gets the projects.
	 *
	 * @return the projects
	 */
	protected Set<String> getProjects () {
		return projects;
	}
	
	/**
	 * Sets the projects.
	 *
	 * @param projects the new projects
	 */
	protected void setProjects (Set<String> projects ) {
		// Clears and refills the existing set instead of replacing the reference, so the field
		// always keeps the same set object.
		this.projects.clear();
		this.projects.addAll( projects);
	}

	@Override
	public ReturnCode check(boolean isUpdate) {
        
		// Global check beyond raw scratch file parsing

		boolean isDeviceTreeOnly=cubeScratchFileParser.isDeviceTreeOnly();


		// -------------------------- Tool Chain
        {
			String toolChain = cubeScratchFileParser.getToolChain();
			// Only the exact string is accepted; a null tool chain also fails, because equals is
			// called on the literal.
			if (!"STM32CubeIDE".equals(toolChain)) {
				if (logger!=null)
				logger.error(String.format(UiMessages.MxScratchFileChecker_UnSupportedToolChain_Error_Text, toolChain));
				return ReturnCode.ERROR__CUBESCRATCHFILE__TOOLCHAIN_UNSUPPORTED;
			}    	
        }
        
		// -------------------------- Workspace
		String workspacePath = cubeScratchFileParser.getWorkspacePath();
		if (workspacePath == null) {
			if (logger!=null)
			logger.error(UiMessages.MxScratchFileChecker_WorkspaceDescription_Error_Text);
			return ReturnCode.ERROR__CUBESCRATCHFILE__WORKSPACEPATH_REQUIRED;
		}
				
		// -------------------------- rootProject
		String rootProjectName = cubeScratchFileParser.getRootProjectName();
		if (rootProjectName == null) {
			if (logger!=null)
			logger.error(UiMessages.MxScratchFileChecker_ProjectNameDescription_Error_Text);
			return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTNAME_REQUIRED;
		}

		// Check against Device Names: all configurations must use the same device
		String device = null;
		// The first device seen becomes the reference and every later one must equal it; an empty
		// configuration set passes this loop and is rejected at the emptiness check further down.
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) 
		{
			String deviceName = cubeScratchFileParser.getDevice(config);
			if (deviceName == null) 
			{
				if (logger!=null)
				logger.error(String.format(UiMessages.MxScratchFileChecker_DeviceDescription_Error_Text, config.getUniqueConfigName()));
				return ReturnCode.ERROR__CUBESCRATCHFILE__DEVICENAME_REQUIRED;
			}
			else if (device == null) {
				device = deviceName;
			}
			else if (!device.equals(deviceName)) {
				if (logger!=null)
				logger.error(String.format(UiMessages.MxScratchFileChecker_UnsupportedMultipleDeviceDescription_Error_Text, device, deviceName));
				return ReturnCode.ERROR__CUBESCRATCHFILE__DEVICENAME_INVALID;
			}
        }

		// -------------------------- Board
		// Configurations without a board are accepted; the others must share the same board

		String board = null;
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) 
		{
			String boardName = cubeScratchFileParser.getBoard(config);

			// A null board never becomes a fixed reference: with boards null, "A", "B", the
			// reference stays null, then takes "A", and "B" returns BOARDNAME_INVALID.
			if (board == null) {
				board = boardName;
			}
			else if ((boardName != null) && !board.equals(boardName)) {
				if (logger!=null)
				logger.error(String.format(UiMessages.MxScratchFileChecker_UnsupportedMultipleBoardDescription_Error_Text, board, boardName));
				return ReturnCode.ERROR__CUBESCRATCHFILE__BOARDNAME_INVALID;
			}
        }

		Set<CubeScratchFileConfig> configSet = cubeScratchFileParser.getConfigs();
		if ( configSet.isEmpty()){	
		// Requires at least one config
			if (logger!=null)
			logger.error(UiMessages.MxScratchFileChecker_ConfigurationDescription_Error_Text);
			return ReturnCode.ERROR__CUBESCRATCHFILE__CONFIGITEM_REQUIRED;
		}	
		
		// -------------------------- Check GlobalLinkedFolders
		// Missing linked files are only reported, they do not fail the check
		for (CubeScratchFileConfig config :  cubeScratchFileParser.getConfigs())
		{
			// The project is the first path segment of the configuration name, so "Proj/Debug"
			// gives "Proj"; configurations of excluded projects skip the linked-file check.
			String projectName=config.getConfigName().split("/")[0];
			if (cubeScratchFileParser.isProjectExcluded(projectName))
				continue;

			Map<String, String> linkedMap=cubeScratchFileParser.getLinkedFiles(config);
		    for(String srcFile: linkedMap.keySet() )
		    {
		    	String linkNameFile = linkedMap.get(srcFile);
		        // Entries whose source equals the link name are not checked; otherwise the source
		        // must exist as given or, when not under root, relative to the workspace path.
		        if (!srcFile.equals(linkNameFile)) {
		        	if (!FileUtils.exists(new File(srcFile))){
			            if (!cubeScratchFileParser.isUnderRoot()) {
						    if (! FileUtils.exists(new File(cubeScratchFileParser.getWorkspacePath()+File.separator+srcFile)) ){
								    // The error is logged only when the source file's simple name
								    // is not in optional_linkedFiles and a logger exists; this
								    // stage never returns an error code.
								    if (!optional_linkedFiles.contains(new File(srcFile).getName()))
								    if(logger!=null)
							    {
								    logger.error(String.format(UiMessages.MxScratchFileChecker_LinkedFileAccess_Error_Text, srcFile));
							    }						    	
			            	}	
			        }       	
			        }
		    	}
		    } 
		    
		}
		
		// -------------------------- Check GlobalLinkedLibraries
		for (CubeScratchFileConfig config :  cubeScratchFileParser.getConfigs())
		{
				Collection<String> linkedSet = cubeScratchFileParser.getLinkedLibraries(config);
			    for (String libraryName : linkedSet) {
				}   	
			}


		// Check for Project Nature
		if (!isDeviceTreeOnly) {
		boolean status=true;
		ProjectLanguageEnum projectLanguage = null;
		String projectNature = null;
		// Each selected project needs a non-empty nature that ScratchProjectNatureEnum parses; the
		// loop stops at the first failure, leaving projectNature holding the offending value for
		// the message.
		for ( String project : projects) {
			projectNature= cubeScratchFileParser.getProjectNature(project);
	        if ((projectNature==null) || (projectNature.isEmpty() ) ) {
	        	status=false;
	        	break;
	        }
		    try
		    {
		    	ProjectLanguageEnum projectLanguagePart = ScratchProjectNatureEnum.fromString(projectNature).getProjectLanguage();
		    	if (projectLanguagePart!=null) {
		    		// A later project's non-null language overwrites an earlier one, so the last
		    		// non-null language found is kept.
		    		projectLanguage = projectLanguagePart;
		    	}
		    }	        	      
		    catch (IllegalArgumentException | NullPointerException e)
		    {
		    	status = false;
			}
		    if (!status) {
		       break;
		    }
		}
		if (!status) {
	   		if (logger!=null)
	   		logger.error(String.format(UiMessages.MxScratchFileChecker_ProjectNatureDescription_Error_Text, projectNature));
			return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID;
		}
		// Natures that all parse but carry no language still fail with the same code as an invalid
		// nature.
		if (projectLanguage==null) {
			status=false;
	   		if (logger!=null){
	   		logger.error(String.format(UiMessages.MxScratchFileChecker_LackingProjectLanguage_Error_Text));
	   		}
			return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID;
		}
		}
		
		// -------------------------- Check referenceHalDriversRepository
		if (!isDeviceTreeOnly){
		   String referenceHalDriversRepository=cubeScratchFileParser.getReferenceHalDriversRepository();
		   // The HAL repository must be non-null and exist after its separators are converted to
		   // the system form.
		   boolean status1 = ((referenceHalDriversRepository!=null) && (FileUtils.exists(new File(SystemPathAdpaterUtils.separatorsToSystem(referenceHalDriversRepository)))));

		   if (!status1) {
			   if (logger!=null)
			   logger.error(UiMessages.MxScratchFileChecker_ReferenceHalDriversRepository_Error_Text);
			   return  ReturnCode.ERROR__CUBESCRATCHFILE_REFHALDRIVERSREPOSITORY_INVALID ;
		   }
		// -------------------------- Check referenceCmsisRepository
		   String referenceCmsisRepository = cubeScratchFileParser.getLocalCmsisRepository();
		   // The CMSIS path is resolved relative to the HAL repository directory, not to the
		   // workspace, so it is normally a relative path.
		   status1 = ( (referenceCmsisRepository != null) && FileUtils.exists(new File(SystemPathAdpaterUtils.separatorsToSystem(referenceHalDriversRepository), SystemPathAdpaterUtils.separatorsToSystem(referenceCmsisRepository))) );
		   if (!status1) {
			   if (logger!=null)
			   logger.error(UiMessages.MxScratchFileChecker_ReferenceCmsisRepository_Error_Text);
			   return  ReturnCode.ERROR__CUBESCRATCHFILE_REFCMSISREPOSITORY_INVALID ;
		   }
		}

		// -------------------------- Optimization Level
		if (!isDeviceTreeOnly){
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs() ) {

			String optimization= cubeScratchFileParser.getOptimization(config);
			// A missing or empty optimization is accepted; only a non-empty value must parse as a
			// ScratchBuildOptimizationLevelEnum.
			if ((optimization!=null)&&(!optimization.isEmpty())){
				try
				{
					ScratchBuildOptimizationLevelEnum.fromString(cubeScratchFileParser.getOptimization(config));
				}	        	      
				catch (IllegalArgumentException e)
				{
					if (logger != null) {
						logger.error(String.format(UiMessages.MxScratchFileChecker_OptimizationDescription_Error_Text, config.getUniqueConfigName()) );
					}
					return ReturnCode.ERROR__CUBESCRATCHFILE__OPTIMIZATIONDESC_INVALID;
				}
			}
		}
        }
		
		// -------------------------- iocFileName
		File iocFile = new File(	cubeScratchFileParser.getWorkspacePath(), 
				cubeScratchFileParser.getIocFileName());
		if (!FileUtils.exists(iocFile)) {
			if(logger!=null)
	    		logger.error(String.format(UiMessages.MxScratchFileChecker_IocFileAccess_Error_Text, iocFile.getAbsoluteFile()));
            return ReturnCode.ERROR__CUBESCRATCHFILE__IOCFILE_INVALID;
	        }

		// Reached only when every stage passed; missing linked files may still have been logged
		// above.
		return ReturnCode.SUCCESS;
	}

}
