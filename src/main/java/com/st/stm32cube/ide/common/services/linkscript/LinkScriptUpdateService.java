package com.st.stm32cube.ide.common.services.linkscript;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptInputs;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * LinkScriptUpdateService class - UpdateLinkScript Service
 * <p>
 * This update service is dedicated to manage the linker script file updates for the specified projects.<br>
 */
public class LinkScriptUpdateService {
	
	/**
	 * <p>
	 * Run the update of project link script file.<br>
	 *
	 * @param linkScriptInputs
	 * 		generic inputs that match the link script update inputs and constraints specifications.<br>
	 *
	 * @param monitor
	 *    progress monitor used by this method's updating.<br>
	 *    
	 * @param updateConfigCandidates
	 * 		set of the configurations candidate to be updated.<br>
	 *
	 * @exception CoreException
	 *       Any eclipse run-time exception appeared during this process.<br>
	 *
	 * @return the set of link script full file paths that failed to be updated.<br>
	 */
	public static Collection<String> doLinkScriptUpdate(IMxULinkScriptInputs linkScriptInputs, Collection<IConfiguration> updateConfigCandidates, IProgressMonitor monitor) throws CoreException {
		// (1 - throw) heap size must be defined.
		if(linkScriptInputs.getHeapSize() < 0)
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.LinkUpdateService_Error_HeapSize_Undef_Text));
		
		
		// (2 - throw) stack address must be defined.
		if(linkScriptInputs.getStackAddress() <= 0 && linkScriptInputs.getMainWritableInternalMemory() == null)
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.LinkUpdateService_Error_StackAddress_Undef_Text));
		
		
		// (3 - throw) stack size must be defined.
		if(linkScriptInputs.getStackSize() <= 0)
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.LinkUpdateService_Error_StackSize_Undef_Text));
		
		
		// (4 - throw) memory internal memory set must be defined.
		if(linkScriptInputs.getInternalMemorySet().isEmpty())
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.LinkUpdateService_Error_MemoryArea_Undef_Text));
		
		// Heap size zero is accepted, stack size must be positive, and a stack address of zero or
		// less is accepted only when a main writable internal memory is given.
		return _doLinkScriptUpdate(linkScriptInputs, updateConfigCandidates, monitor);
	}
	
	/**
	 * <p>
	 * Run the update of project link script file.<br>
	 *
	 * @param linkScriptInputs
	 * 		generic inputs that match the link script update inputs and constraints specifications.<br>
	 *
	 * @param monitor
	 *    progress monitor used by this method's updating.<br>
	 *    
	 * @param updateConfigCandidates
	 * 		set of the configurations candidate to be updated.<br>
	 *
	 * @exception CoreException
	 *       Any eclipse run-time exception appeared during this process.<br>
	 *
	 * @return the set of link script full file paths that failed to be updated.<br>
	 */
	private static Collection<String> _doLinkScriptUpdate(final IMxULinkScriptInputs linkScriptInputs, final Collection<IConfiguration> updateConfigCandidates, IProgressMonitor monitor) throws CoreException {
		// prepare (1)
		final Set<String>	linkScriptFileSet	= new HashSet<>();
				
		// actions (2)
		try {
			// iterate over the build configurations
			String 							linkScript 	= null;
			File			 				linkScriptFile;
			
			// Candidates that are not configurations of the project are never visited.
			for(IConfiguration config : BuildSetupUtilities.getConfigs(linkScriptInputs.getProject())) {
				// check if config path is selected
				if(!updateConfigCandidates.contains(config))
					continue;
				
				// get the link script path
				try {
					// A BuildException here skips just this configuration.
					linkScript = BuildSetupUtilities.getLinkScript(config);
					
					// update link script added to IDE
					if(linkScript != null) {
						
						linkScriptFile = new File(linkScript);
						// Only a script that already exists is queued for update; a missing one is
						// generated by the setup service instead, and that result is neither
						// updated again nor reported in the returned failures.
						if(FileUtils.exists(linkScriptFile))
							linkScriptFileSet.add(linkScriptFile.getAbsolutePath());
						else
							LinkScriptSetupService.doLinkScriptSetup(linkScriptInputs, monitor);
					}
				} 
				// in case of error log it and go on with the next configuration
				catch (BuildException buildException) { 
					MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), buildException);
				}
			}
				
		} catch (BuildException buildException) {
			// Reached only when the project configurations cannot be listed; nothing is queued, so
			// the returned collection is empty, the same as when every update succeeds.
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), buildException);
		}
		
		
		// run the services (3)
		final Set<String>	failingLinkScriptSet	= new HashSet<>();
		
		// The set holds absolute paths, so configurations sharing one script file update it only
		// once, in no fixed order.
		for(String linkScriptFile : linkScriptFileSet) {
			// apply to link script file
			if(!MCULinkScriptGeneratorFactory.createLinkScriptGenerator(linkScriptInputs.getProject(), linkScriptInputs.getBoard()).update(linkScriptInputs, linkScriptFile, monitor))
				// add the link script file that failed the generation update
				failingLinkScriptSet.add(linkScriptFile);
		}
		
		// Holds only scripts whose generator update returned false; skipped configurations and
		// setup runs never appear here.
		return failingLinkScriptSet;
	}
}
