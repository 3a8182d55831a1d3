package com.st.stm32cube.ide.mpu.linker.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.UiMessages;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptInputs;
import com.st.stm32cube.ide.mcu.linker.core.engine.MxULinkScriptGeneratorAbstract;
import com.st.stm32cube.ide.mcu.linker.db.MCULinkerDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mpu.linker.MPULinkerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.slf4j.helpers.NOPLoggerFactory;

public class MPULinkScriptGenerator extends MxULinkScriptGeneratorAbstract {
	private static String BARE_PROJECT_DIRECTORY = "bare_project";
	private static String LINKSCRIPT_TEMPLATE = "linkscript.vm";

	public MPULinkScriptGenerator(IProject project, Board board) {
		super(project, board);
	}

	@Override
	public IMxULinkScriptInputs getLinkScriptInputs(CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuDisabled, boolean isLinkerScriptUpdateForced, boolean isRemoveIsrVector, boolean isAddOTA, boolean isAddBootInfo) throws CoreException {
		IMxULinkScriptInputs linkScriptInputs = new MPULinkScriptInputs(project, board, coreMode, isTrustZoneEnabled, isMultiCpuDisabled, isLinkerScriptUpdateForced, isRemoveIsrVector, isAddOTA, isAddBootInfo);
		return linkScriptInputs;
	}
	

	/**
	 * generate the new content of the link script using the reference (db link script or imported link
	 * script) ...
	 * @param linkScriptInputs
	 * @param monitor
	 * @return The content of the new/updated linker script, in a string form.
	 * @throws CoreException
	 */
	@Override
	public String doGenerate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException {
		String generatedLinkScriptContent = null;
		String sourceLinkScriptFile = null;
		File ideDbLinkerScriptFile = MCULinkerDbResources.getLinkerScript(linkScriptInputs.getProject(), linkScriptInputs.getBoard(), linkScriptInputs.isAllInRam(), linkScriptInputs.getCoreMode());
		if (ideDbLinkerScriptFile != null) {
			// use the embedded subclipsed StM32 data base
			sourceLinkScriptFile = ideDbLinkerScriptFile.getAbsolutePath();
		} else if (linkScriptInputs.getSourceFile() != null && linkScriptInputs.getSourceFile().exists()) {
			// get the link script file from imported resources
			sourceLinkScriptFile = linkScriptInputs.getSourceFile().getAbsolutePath();
		}
		
		if (sourceLinkScriptFile != null && new File(sourceLinkScriptFile).exists()) {
			/* is there an available reference linker script ? */
			try {
				/* start by using the db/import content, if any, as is and only *update* it according to specific new parameters */
				byte[] encoded = Files.readAllBytes(new File(sourceLinkScriptFile).toPath());
				generatedLinkScriptContent = new String(encoded, StandardCharsets.UTF_8);
				/* update the existing link script (especially heap/stack sizes, memory size if needed ...) */
				generatedLinkScriptContent = doUpdate(linkScriptInputs, generatedLinkScriptContent, null/* no monitor , do not use monitor for velocity */);
				generatedLinkScriptContent =  patchCopyright(generatedLinkScriptContent, new NullProgressMonitor());
			}  catch (IOException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			}
		} else {
			
			if(!checkPrimaryData(linkScriptInputs)) {
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_UnSupportedMemoryBanksDescription_Dialog_Text));
			}
			
			/* The mcu/board is not present in the DB and imported resources, so generate a new link script from the templates available ...*/
			/* from template : initialized velocity */
			/* creating velocity engine instance */
			final Thread currentThread = Thread.currentThread();
			ClassLoader savedClassLoader = currentThread.getContextClassLoader();
			try {
		        final VelocityEngine ve = new VelocityEngine();
				currentThread.setContextClassLoader(ve.getClass().getClassLoader());
				
		        // keep velocity logging silent
		        ve.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger("")); //$NON-NLS-1$
		        
		        /* use file system resource loader*/
		        ve.addProperty("resource.loader.file.path", getLinkerScriptTemplateRepository().getAbsolutePath()); //$NON-NLS-1$ 

		        ve.init();
		        /* get the template context from the link script inputs */
		        VelocityContext ctx = getTemplateContext(linkScriptInputs);
		        
		        /* check */
		        if (ctx == null) {
		        	/* reported error to the user */
		        	MCULoggerPlugin.errorDialog(MCULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_Dialog_Title, UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text, new IOException());
		        	throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text));
		        }
		        
		        /* then generate the content of the base link script */
		        StringWriter writer = new StringWriter();
		        ve.mergeTemplate(getLinkScriptTemplateFile(), "UTF-8", ctx, writer);
		        generatedLinkScriptContent = writer.toString();
		        
			} catch (ResourceNotFoundException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text));
			} catch (ParseErrorException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
			} catch (MethodInvocationException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
			} catch (VelocityException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text));
			} catch(URISyntaxException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			} catch (IOException e) {
				/* reported error to the user */
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			} catch (Exception e) {
				/* reported error to the user */
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text));
			} finally {
				currentThread.setContextClassLoader(savedClassLoader);
			}
			
		}
		return generatedLinkScriptContent;
	}
	
	private boolean checkPrimaryData(IMxULinkScriptInputs linkScriptInputs) {
		
		if(linkScriptInputs instanceof MPULinkScriptInputs) {
			MPULinkScriptInputs _linkScriptInputs = (MPULinkScriptInputs)linkScriptInputs;
			if(_linkScriptInputs.getCoProMemoryList().size() < 3) return false;
		} else {
			
			return false;
		}
		
		
		return true;
	}

	/**
	 * initialize the context with the given link script inputs and some data
	 */
	private VelocityContext getTemplateContext(IMxULinkScriptInputs linkScriptInputs) {
		VelocityContext ctx = new VelocityContext();
		ctx.put("linkScriptInputs", linkScriptInputs);//$NON-NLS-1$
		ctx.put("date", new SimpleDateFormat("yyyy").format(new Date())); //$NON-NLS-1$
		return ctx;
	}
	
	
	private void popupErrorDialog(Exception e, String errorMsg) {
		MCULoggerPlugin.errorDialog(MPULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptGenerator_Error_Dialog_Title, errorMsg, e);
	}
	
	private static File getLinkerScriptTemplateRepository() throws URISyntaxException, IOException {
		/* Static final resources are stored into the plugin */
		return new File(MPULinkerPlugin.getResourceLocation() + File.separatorChar + BARE_PROJECT_DIRECTORY);
	}
	
	public String getLinkScriptTemplateFile() {
		return LINKSCRIPT_TEMPLATE;
	}

	@Override
	public String doUpdate(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, IProgressMonitor monitor) {
		if (linkScriptContent == null || linkScriptContent.isEmpty()) {
			/* Nothing (source) to be updated */
			return null;
		} else {
			/* Set up heap/stack/openamp info independently of additional generation setting */
			String _linkScriptContent = updateHeapAndStackSizes(linkScriptContent, linkScriptInputs.getHeapSize(), linkScriptInputs.getStackSize());
			_linkScriptContent = updateOpenAMPConf(_linkScriptContent, linkScriptInputs);
			
			/* In case the linker script update is forced, memories are updated too */
			if (linkScriptInputs.isLinkerScriptUpdateForced()) {
				_linkScriptContent = updateMemories(_linkScriptContent, linkScriptInputs.getInternalMemorySet());
			}
			return _linkScriptContent;
		}
	}
	
	public String updateOpenAMPConf(final String linkScriptContent, final IMxULinkScriptInputs linkScriptInputs) {
		Set<String> regions_mx = new HashSet<String>();
		final List<String> OpenAMP_regions = new ArrayList<>(Arrays.asList("IPC_SHMEM_1", "VIRTIO_SHMEM"));
		final Set<Memory> imemorySet = linkScriptInputs.getInternalMemorySet();
		
		imemorySet.forEach(m -> regions_mx.add(m.getName()));
		
		String _linkScriptContent = linkScriptContent;
		if(regions_mx.containsAll(OpenAMP_regions)) {
			_linkScriptContent = updateMemories(_linkScriptContent, imemorySet);// Append regions
		}
		return _linkScriptContent;
	}
	
	protected boolean isRpmsgEnabled(final String linkScriptContent) {
		/* Look for the IPC_SHM_RSC_TAB_SIZE definition */
		final Pattern pattern = Pattern.compile("IPC_SHM_RSC_TAB_SIZE[\\s]*=", 
													Pattern.DOTALL);
	
		final Matcher matcher = pattern.matcher(linkScriptContent);
		if (matcher.find()) {
			return true;
		}
		return false;
	}
	
	@Override
	public String doUpdateFromMXRQ(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, boolean isSetUp, String linkScriptFile, IProgressMonitor monitor) {
		linkScriptContent = doUpdate(linkScriptInputs, linkScriptContent, monitor);
        return linkScriptContent;
    }
}
