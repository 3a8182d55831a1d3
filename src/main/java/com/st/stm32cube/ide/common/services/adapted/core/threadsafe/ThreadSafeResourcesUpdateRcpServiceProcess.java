/*
 * Regenerates the thread-safe lock/glue resources for each existing project that the
 * configurations resolve to, then deletes the shared thread-safe repository when no configuration
 * still uses a strategy other than None. run stores the logger and returns success at once for
 * device-tree-only inputs; otherwise the first doThreadSafeUpdate picks a board, builds the
 * hierarchical project tree and fails with code 1901 when no tree is found. The second overload
 * builds one ThreadSafeInputs per matched configuration, updates each, and stops at the first
 * CoreException with code 1902. Errors while deleting the shared repository are only logged, so
 * the result is still success. The logger field is set only by run, so run must come before the
 * private methods.
 */
package com.st.stm32cube.ide.common.services.adapted.core.threadsafe;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.threadsafe.ThreadSafeResourcesUpdateService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.MCUThreadSafeResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.engine.ThreadSafeInputs;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Implementation of Thread Safe resources update RCP process
 *
 */
public class ThreadSafeResourcesUpdateRcpServiceProcess {

	/**
	 * Logger
	 */
	private Logger logger;


	/**
	 * Thread Safe resources update return codes
	 */
	public enum ReturnCode implements IIdeServiceReturnCode{
		/**
		 * Built with no message, so getMessage falls back to the constant name.
		 */
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(1901, UiMessages.SetupService_Error_Project_NotExist_Text),
		ERROR__THREADSAFEUPDATE__PROCESS_INTERNAL(1902, UiMessages.ThreadSafeUpdateService_Error_ProcessInternal_Text),
		;

		private int code;
		private String message;

		private ReturnCode(int code){
			this(code, null);
		}

		private ReturnCode(int code, String message){
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			// A null message comes from the one-argument constructor; the enum name is returned
			// instead.
			if (message == null)
				return this.toString();
			else
				return message;
		}
	}

	/**
	 * Run the process
	 * @param logger
	 * 		IDE service logger.
	 * @param primaryInputsIdeAdapter
	 * 		IDE service Primary inputs.
	 * @return IdeServiceReturnData
	 */
    public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
    	
    	// Kept in a field so both private overloads can log their error exits.
    	this.logger = logger;

		/* Check Device Tree */
		if(primaryInputsIdeAdapter.isDeviceTreeOnly())
			/* Nothing to do */
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS); 

		/* Do the update */
		return doThreadSafeUpdate(primaryInputsIdeAdapter);
	}


	/**
	 * Do the Thread Safe resources update
	 * @param primaryInputsIdeAdapter
	 * 		IDE service Primary inputs.
     * @return IdeServiceReturnData
	 */
	private IdeServiceReturnData doThreadSafeUpdate(IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		/* 
		 * Board and MCU
		 */

		Board board=null;
		Mcu mcu  = primaryInputsIdeAdapter.getMcu();

		/* Create the board (with projects) */
		Board _board = primaryInputsIdeAdapter.getBoard();
		// When the adapter supplies no board, one is built from the MCU alone, so the tree inputs
		// always get a board.
		if (_board != null)
			board=_board;
		else
			board=new Board(mcu);
				

		/* 
		 * Create Hierarchical project tree
		 * 
		 */
		
		/* Get Project tree */
		HierarchicalProjectTreeInputs projectTreeInputs = new HierarchicalProjectTreeInputs(
				primaryInputsIdeAdapter.getWorkspacePath(), 
				primaryInputsIdeAdapter.getRootProjectName(), 
				board, 
				primaryInputsIdeAdapter.isTargetTrustZoneDisabled(), 
				primaryInputsIdeAdapter.isTargetMultiCpuDisabled(), 
				primaryInputsIdeAdapter.getProjectStructureObject());
		// A null tree means the root project named in the inputs could not be resolved in the
		// workspace.
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(projectTreeInputs,false);

		if (projectTree == null) {
			// The root project name and the workspace root location are passed as message
			// arguments.
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, 
					primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doThreadSafeUpdate(projectTree, primaryInputsIdeAdapter);
	}


    /**
     * Do the update of Thread Safe resources.
     * @param projectTree
     * 		Created project tree.
     * @param primaryInputsIdeAdapter
     * 		IDE Service primary inputs.
     * @return IdeServiceReturnData
     */
    private IdeServiceReturnData doThreadSafeUpdate(HierarchicalProjectTree projectTree, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		
    	/* 
    	 * Create set of projects to be updated :
    	 * 		- Every existing project of the configurations.
    	 */
    	Set<ThreadSafeInputs> threadSafeStrategyInputsSet = new HashSet<ThreadSafeInputs>();
    	Mcu mcu = primaryInputsIdeAdapter.getMcu();
    	// Unlike the setup process, no filter on wizard-created projects is applied: every
    	// configuration with a resolvable project is updated.
    	for (String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {

    		/* Get CPU mode */
    		CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);

    		/* Get project */
    		IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);
    		// A configuration whose CPU and core mode map to no project in the tree is skipped
    		// silently.
    		if (project == null)
    			continue;

    		/* Create Thread-Safe inputs */
    		ThreadSafeInputs threadSafeInputs=new ThreadSafeInputs(
    				project, 
    				primaryInputsIdeAdapter.getBoard(), 
    				primaryInputsIdeAdapter.getThreadSafeStrategy(primaryInputsConfigName));
    		
        	/* Thread-Safe lock/glue resources */
    		threadSafeInputs.setHeaderFile(primaryInputsIdeAdapter.getThreadSafeLockGlueHeaderFile(primaryInputsConfigName));
    		threadSafeInputs.setUserFile(primaryInputsIdeAdapter.getThreadSafeEndUserLockGlueHeaderFile(primaryInputsConfigName));
    		threadSafeInputs.setGlueFile(primaryInputsIdeAdapter.getThreadSafeLockGlueSourceFile(primaryInputsConfigName));

    		threadSafeStrategyInputsSet.add(threadSafeInputs);

    		
    	}	
     	
		// Becomes true as soon as any collected input uses a strategy other than None; with an
		// empty set it stays false, so the shared repository is deleted.
		boolean keepCommonThreadSafeRepository=false;

		for (ThreadSafeInputs threadSafeStrategyInputs : threadSafeStrategyInputsSet) {

			/* Keep common repository ? */
			if (!ThreadSafeStrategyEnum.None.equals(threadSafeStrategyInputs.getThreadSafeStrategy())) {
				// The flag is never reset, so one non-None strategy is enough to keep the
				// repository.
				keepCommonThreadSafeRepository=true;
			}

			/* Do the update */
			try {

				// Inputs are processed in HashSet order, which is unspecified, so update order
				// across projects must not matter.
				ThreadSafeResourcesUpdateService.doThreadSafeResourcesUpdate(
						threadSafeStrategyInputs,
						new NullProgressMonitor());

			} catch (CoreException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				// Returning here leaves later inputs un-updated and skips the repository cleanup
				// below, even if the flag would have allowed it.
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__THREADSAFEUPDATE__PROCESS_INTERNAL, e.getMessage());
			}

		}

		/* Erase common repository if no more needed */
		if (!keepCommonThreadSafeRepository) {
			try {
				IProject rootProject = projectTree.getRootProject();
		    	// The repository path from the generator is relative and is resolved here as a
		    	// folder inside the root project.
		    	IFolder commonThreadSafeRepository = rootProject.getFolder(new MCUThreadSafeResourcesGenerator().getCommonThreadSafeComponentRepository(null, mcu));
		    	if (commonThreadSafeRepository!=null && commonThreadSafeRepository.exists())
		    		commonThreadSafeRepository.delete(true, new NullProgressMonitor());
		    	// Outside under-root mode the same relative path is also resolved against the
		    	// parent directory of the root project on disk and removed with plain file
		    	// operations, since it lies outside the project.
		    	if (!primaryInputsIdeAdapter.isUnderRootProjectMode()) {
		    		File commonThreadSafeRootRepository = new File(rootProject.getLocation().toFile().getParent(), new MCUThreadSafeResourcesGenerator().getCommonThreadSafeComponentRepository(null, mcu));
		    		if (commonThreadSafeRootRepository!=null && commonThreadSafeRootRepository.exists())
		    			FileUtils.delete(commonThreadSafeRootRepository.toPath());
		    	}
			} catch (IOException | CoreException e) {
				// Cleanup failures are logged only; the method still falls through to the success
				// return.
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			}
		}

       	/* Return success */
    	return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS); 

   	}

}
