/*
 * Validates a version-3 scratch file through the parser inherited from the V2 checker, then hands
 * over to the V2 check. check runs its validations in a fixed order: workspace type, trust zone
 * usage, per-project CPU secure mode, a common source structure, linker scripts, project structure
 * against the MCU database, thread-safe files and thread-safe strategy. On the first failure it
 * logs a message (when a logger is set) and returns that step's ReturnCode. The inherited check
 * runs only when every step passes, or earlier when there are no configurations.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchCpuCoreSecureModeEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchProjectStructureEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchTargetAdapterEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchThreadSafeStrategyEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchWorkspaceTypeEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileVxParserAbstract;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Structure;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * V3 checker that adds its own validations in front of the V2 checker and shares that checker's
 * logger and parser fields.
 */
@SuppressWarnings("nls")
public class CubeScratchFileV3Checker extends CubeScratchFileV2Checker {
	
	/**
	 * Instantiates a new cube scratch file V 3 checker.
	 *
	 * @param logger the logger
	 * @param cubeScratchFileParser the cube scratch file parser
	 */
	public CubeScratchFileV3Checker(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
		super(logger, cubeScratchFileParser);
	}

	/**
	 * Returns the first failing step's ReturnCode, otherwise whatever the V2 check returns;
	 * isUpdate is only passed on to that call.
	 */
	@Override
	public ReturnCode check(boolean isUpdate) {
		// Stores the project list in the inherited state before any step can return, so it is set
		// even when validation fails early.
		setProjects(cubeScratchFileParser.getProjects());

		// -------------------------- Workspace Type
		String workspaceType= cubeScratchFileParser.getWorkspaceType();

		// A missing workspace type is accepted; only a value that fromKey rejects with
		// IllegalArgumentException fails.
		if (workspaceType!=null) {
			try {
				ScratchWorkspaceTypeEnum.fromKey(workspaceType);
			} catch (IllegalArgumentException e) {
				if (logger!=null)
			    logger.error(String.format(UiMessages.MxScratchFileChecker_WorkspaceType_Error_Text, workspaceType));
				return ReturnCode.ERROR__CUBESCRATCHFILE_WORKSPACETYPE_INVALID;
			}
		}

		// -------------------------- Trust Zone Usage
		String trustZoneUsage= cubeScratchFileParser.getTrustZoneUsage();

		if (trustZoneUsage!=null) {
			try {
				// Trust zone usage is checked against the keys of ScratchTargetAdapterEnum, and a
				// null value is skipped as above.
				ScratchTargetAdapterEnum.fromKey(trustZoneUsage);
			} catch (IllegalArgumentException e) {
				if (logger!=null)
			    logger.error(String.format(UiMessages.MxScratchFileChecker_TrustZoneUsage_Error_Text, trustZoneUsage));
				return ReturnCode.ERROR__CUBESCRATCHFILE_TRUSTZONEUSAGE_INVALID;
			}
		}

		// -------------------------- cpu mode
		for (String project : cubeScratchFileParser.getProjects()) {
			
			// Checks each project in turn and stops at the first project whose secure mode is not
			// a known key.
			String secure= cubeScratchFileParser.getSecure(project);
			
	        if (secure!=null) {
	              try
	              {
	            	  ScratchCpuCoreSecureModeEnum.fromKey(secure);
	              } catch (IllegalArgumentException e)
	              {
	                    if (logger!=null)
	                    logger.error(String.format(UiMessages.MxScratchFileChecker_CpuMode_Error_Text, secure));
	                    return ReturnCode.ERROR__CUBESCRATCHFILE_CPUMODE_INVALID;
	              }
	        }
		}
		
		// -------------------------- Check Source Structure
		// Only one structure may be used by all configurations
		
		Set<ScratchProjectStructureEnum> sourceStructureSet = new HashSet<>();
		// Collects the distinct parsed structures. Configurations without a structure are ignored,
		// so mixing set and unset values still passes.
		for (CubeScratchFileConfig config :  cubeScratchFileParser.getConfigs()){
			
			String structure = cubeScratchFileParser.getSourceStructure(config);
			if (structure!=null) {
				try {
					sourceStructureSet.add(ScratchProjectStructureEnum.fromString(cubeScratchFileParser.getSourceStructure(config)));
				} catch (IllegalArgumentException e) {
					if (logger!=null)
						logger.error(String.format(UiMessages.MxScratchFileChecker_ProjectStructureMode_Error_Text, structure));
					return ReturnCode.ERROR__CUBESCRATCHFILE_SOURCESTRUCTURE_INVALID;
				}
			}
		}
		
		// Example: configs A and B give one structure and C gives another, so the set holds 2
		// entries and validation fails. If all three give the same one, the set holds 1 entry and
		// validation continues.
		if (sourceStructureSet.size()>1) {
			if (logger!=null)
				logger.error(UiMessages.MxScratchFileChecker_HeterogeneousSourceStructure_Error_Text);
			return ReturnCode.ERROR__CUBESCRATCHFILE_SOURCESTRUCTURE_INVALID;
		}

		// -------------------------- Check (linker) script files
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {

			// Each script name is resolved under the local CMSIS repository inside the reference
			// HAL drivers repository, with separators converted for the host system. The first
			// missing file ends the check.
			for (String scriptFileName : cubeScratchFileParser.getLinkerScriptFiles(config)) {
				String localCmsisRepository=cubeScratchFileParser.getLocalCmsisRepository();
				if (!FileUtils.exists(new File(new File(cubeScratchFileParser.getReferenceHalDriversRepository(), localCmsisRepository), SystemPathAdpaterUtils.separatorsToSystem(scriptFileName)))) {
					   if (logger!=null)
	    			    logger.error(String.format(UiMessages.MxScratchFileChecker_LinkScriptFileDescription_Error_Text, config.getUniqueConfigName()));
				    return ReturnCode.ERROR__CUBESCRATCHFILE__LINKERFSCRIPTFILE_INVALID;
				}
			}
		}

		// Without any configuration, the base check reports it
		if (cubeScratchFileParser.getConfigs().isEmpty()) {
			// Returning here also keeps the first-configuration lookup below from calling next()
			// on an empty collection, which would throw NoSuchElementException.
			return super.check(isUpdate);
		}

		// Check Project Structure against the MCU database, using the device of the first configuration
		MCUProductDbResources mcuProductDbResources=MCUProductDbResources.getInstance();
		// Only the first configuration's device is used, as given by the collection's iteration
		// order.
		CubeScratchFileConfig firstConfig = cubeScratchFileParser.getConfigs().iterator().next();
		String device = cubeScratchFileParser.getDevice(firstConfig);
		// Null when the database does not know the device; the null test below then skips the
		// structure rule.
		Mcu mcu = mcuProductDbResources.getMcu(device);

		// The cast requires the parser to be a CubeScratchFileVxParserAbstract; any other
		// ICubeScratchFileParser would throw ClassCastException here.
		String structure=((CubeScratchFileVxParserAbstract)cubeScratchFileParser).getStringItemFromRoot("Structure");
		if ((structure==null)||(structure.isEmpty())) {
			// an unknown device has no structures: the IDE adapter reports it
			Set<Structure> structuers = (mcu != null) ? mcu.getStructures() : null;

			// The condition reduces to more than one structure. A device with exactly one
			// structure passes without an explicit value. An explicit value is not checked against
			// the database here.
			if ( (structuers!=null) &&(!structuers.isEmpty()) &&(structuers.size()>1)) {
				// MCU families offering several structures require an explicit one
				if (logger!=null) {
					logger.error(String.format(UiMessages.ScratchChecker_Error_Structure_Undefined_Text) );
				}
				return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTSTRUCTURE_INVALID;
			}
		}
        
		// -------------------------- Check Thread Safe Strategy, File, and Description
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) 
	    {
			// Three loops follow, one for each kind of file. Each loop checks that file in every
			// configuration before the next kind is looked at. Null or empty entries are skipped.
			// The path is used after separator conversion only, so a relative path resolves
			// against the process working directory.
			String threadSafeEndUserLockGlueHeaderFile = cubeScratchFileParser.getThreadSafeEndUserLockGlueHeaderFile(config);
        
			if ((threadSafeEndUserLockGlueHeaderFile!=null) && (!threadSafeEndUserLockGlueHeaderFile.isEmpty()) ) {
				
		        if (!FileUtils.exists(new File(SystemPathAdpaterUtils.separatorsToSystem(threadSafeEndUserLockGlueHeaderFile)))) {
		           if (logger!=null){ 	    			
                     logger.error(String.format(UiMessages.MxScratchFileChecker_ThreadSafeFileDescription_Error_Text, threadSafeEndUserLockGlueHeaderFile, config.getUniqueConfigName()));
		           }
                   return ReturnCode.ERROR__CUBESCRATCHFILE__THREADSAFEFILE_INVALID;
		         }
			}		
	    }
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) 
	    {
			String threadSafeHeaderFile = cubeScratchFileParser.getThreadSafeLockGlueHeaderFile(config);
        
			if ((threadSafeHeaderFile!=null) && (!threadSafeHeaderFile.isEmpty()) ) {
				
		        // Same existence rule for the lock glue header, and it returns the same ReturnCode
		        // as the end-user header.
		        if (!FileUtils.exists(new File(SystemPathAdpaterUtils.separatorsToSystem(threadSafeHeaderFile)))) {
		           if (logger!=null){ 	    			
                     logger.error(String.format(UiMessages.MxScratchFileChecker_ThreadSafeFileDescription_Error_Text, threadSafeHeaderFile, config.getUniqueConfigName()));
		           }
                   return ReturnCode.ERROR__CUBESCRATCHFILE__THREADSAFEFILE_INVALID;
		         }
			}		
	    }
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) 
	    {
			String threadSafeSourceFile = cubeScratchFileParser.getThreadSafeLockGlueSourceFile(config);
        
			if ((threadSafeSourceFile!=null) && (!threadSafeSourceFile.isEmpty()) ) {
				
		        // Same rule for the lock glue source file.
		        if (!FileUtils.exists(new File(SystemPathAdpaterUtils.separatorsToSystem(threadSafeSourceFile)))) {
		           if (logger!=null){ 	    			
                     logger.error(String.format(UiMessages.MxScratchFileChecker_ThreadSafeFileDescription_Error_Text, threadSafeSourceFile, config.getUniqueConfigName()));
		           }
                   return ReturnCode.ERROR__CUBESCRATCHFILE__THREADSAFEFILE_INVALID;
		         }
			}		
	    }
			
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {

			// The status stays true when no strategy is given, so an absent strategy is valid.
			boolean status=true;

			String threadSafeStrategy= cubeScratchFileParser.getThreadSafeStrategy(config);
			
			if ((threadSafeStrategy!=null) && (!threadSafeStrategy.isEmpty()) ) {
				try {
					ScratchThreadSafeStrategyEnum.fromString(threadSafeStrategy);
				}
				catch (IllegalArgumentException |  NullPointerException e) {
					status = false;
				}
			}
			if (!status) {
				if (logger!=null)
				logger.error(String.format(UiMessages.MxScratchFileChecker_ThreadSafeDescription_Error_Text, threadSafeStrategy));
				return ReturnCode.ERROR__CUBESCRATCHFILE__THREADSAFESTRATEGY_INVALID;
			}
		}
		
		// Every V3-specific step passed, so the result is whatever the V2 checker returns.
		return super.check(isUpdate);		
	}	
}
