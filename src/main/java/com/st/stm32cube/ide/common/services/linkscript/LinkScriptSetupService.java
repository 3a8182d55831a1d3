/*
 * Sets up the linker scripts of a project from link-script inputs. The public entry checks the
 * heap, stack and memory inputs and then hands off to one of two paths. Projects with the
 * multi-linker nature get each database linker file copied into the project under an MCU-specific
 * name and updated. Other projects get a single script, generated only if it is absent. In both
 * paths, only the script whose name matches the default configuration's linker script option is
 * updated from MX requirements and recorded as the adapted link script. Failures are logged and
 * surface as CoreException.
 */
package com.st.stm32cube.ide.common.services.linkscript;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptGenerator;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptInputs;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;
import com.st.stm32cube.ide.mcu.linker.core.engine.MxULinkScriptGeneratorAbstract;
import com.st.stm32cube.ide.mcu.linker.db.MCULinkerDbResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LinkScriptSetupService {

	public static void doLinkScriptSetup(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor)
			throws CoreException {

		// A heap size of zero passes, but a negative one is rejected. The stack size must be
		// strictly positive.
		if (linkScriptInputs.getHeapSize() < 0) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.LinkSetupService_Error_HeapSize_Undef_Text));
		}
		// A stack address of zero or below is accepted only when a main writable internal memory
		// is supplied.
		if (linkScriptInputs.getStackAddress() <= 0 && linkScriptInputs.getMainWritableInternalMemory() == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.LinkSetupService_Error_StackAddress_Undef_Text));
		}
		if (linkScriptInputs.getStackSize() <= 0) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.LinkSetupService_Error_StackSize_Undef_Text));
		}
		if(linkScriptInputs.getInternalMemorySet().isEmpty()) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.LinkSetupService_Error_MemoryArea_Undef_Text));
		}
		_doLinkScriptSetup(linkScriptInputs, monitor);
	}

	/**
	 * Lombok lets checked exceptions raised inside this method, such as from the generator,
	 * propagate without being declared.
	 */
	@SneakyThrows
	private static void _doLinkScriptSetup(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor)
			throws CoreException {

		IProject project = linkScriptInputs.getProject();
		
		try{
			// The multi-linker path replaces the single-script flow entirely, so nothing below
			// runs for such projects. A CoreException from the nature check or that path is logged
			// and rethrown.
			if(linkScriptInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUMultiLinkerEnabledProjectNature")) {
				 _doLinkerSetUpForMultiLinkerEnabledProject(linkScriptInputs);
				 return;
			}
		}catch (CoreException ce) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(),ce);
			throw ce;
		}

		IMxULinkScriptGenerator mxULinkScriptGenerator = MCULinkScriptGeneratorFactory.createLinkScriptGenerator(linkScriptInputs.getProject(),
				linkScriptInputs.getBoard());

		// Retrieve the generated linker script file
		File generatedLinkScriptFile = linkScriptInputs.getProject()
				.getFile(mxULinkScriptGenerator.getLinkScriptFileName(linkScriptInputs.isAllInRam(), linkScriptInputs.getCoreMode()))
				.getLocation().toFile();

		// Generate the .ld file if not already existing
		if (!generatedLinkScriptFile.exists()) {
			// An existing script is kept as it is, so edits in the generated file survive repeated
			// setups.
			mxULinkScriptGenerator.generate(linkScriptInputs, monitor);
		}

		try { 
			String active_ld_name = cdtLinkerResolvetoName(project);
			// When the generated script is not the one the default configuration links with, it is
			// left as generated and no MX update happens.
			if (active_ld_name == null || ! generatedLinkScriptFile.getName().equals(active_ld_name)) {
				return;
			}
			//Otherwize continue
			byte[] encoded = Files.readAllBytes(generatedLinkScriptFile.toPath());
			String generatedLinkScriptContent = new String(encoded, StandardCharsets.UTF_8);

			// The script text is read as UTF-8 before the MX update is applied to it.
			generatedLinkScriptContent = mxULinkScriptGenerator.doUpdateFromMXRQ(linkScriptInputs,
					generatedLinkScriptContent, true, generatedLinkScriptFile.getAbsolutePath(),null);

			// Check for the presence of a user specified pre-existing link script
			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(linkScriptInputs.getProject());
		
			File updatedLinkScriptFile = new File(BuildSetupUtilities.getLinkScript(buildInfo.getDefaultConfiguration()));
			// When the configured link script file does not exist on disk, the generated file
			// becomes the write target.
			if( (updatedLinkScriptFile == null) || !updatedLinkScriptFile.exists()) {
				 updatedLinkScriptFile = generatedLinkScriptFile;
			}
	
			// - Update the modified content
			BuildSetupUtilities.setAdaptedLinkScript(buildInfo.getDefaultConfiguration(), updatedLinkScriptFile.getName());
	
			// The PrintWriter truncates the target file, so its whole content is replaced by the
			// updated text.
			try (PrintWriter linkScriptWriter = new PrintWriter(updatedLinkScriptFile)) {
	
				linkScriptWriter.print(generatedLinkScriptContent);
	
			} catch (FileNotFoundException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
				throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
			}
		}catch (IOException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
		} catch (BuildException e1) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e1);
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e1.getMessage()));
		}
	}
	
	@SneakyThrows
	private static void _doLinkerSetUpForMultiLinkerEnabledProject(IMxULinkScriptInputs linkScriptInputs)
			throws CoreException {
		
		IProject project = linkScriptInputs.getProject();
		
		// Each file in the set is processed independently. Any IO, build or core failure aborts
		// the loop, so later files are not handled.
		Set<File> linkers_to_copy = MCULinkerDbResources.getAllLinkerFiles(project,  linkScriptInputs.getBoard(),linkScriptInputs.getCoreMode());
		
		for(File linker_to_copy : linkers_to_copy) {
			try {
				// The text before the first underscore is replaced by the upper-cased MCU name.
				// For example, "ABC_FLASH.ld" with MCU "xyz" becomes "XYZ_FLASH.ld". replaceAll
				// treats that prefix as a regex and replaces every occurrence of it.
				String new_linker_name = linker_to_copy.getName().replaceAll(linker_to_copy.getName().split("_")[0], linkScriptInputs.getBoard().getMcu().getName().toUpperCase());
				try {
					if(linkScriptInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUBootModeEnabledProjectNature")) {
						// Every boot mode whose double-underscore marker occurs in the file name
						// renames it, so the last match in the key set's iteration order wins. A
						// secure variant keeps a "_s" suffix after the boot mode.
						for(String bootmode: MxULinkScriptGeneratorAbstract.getBootModeLinkerMapping().keySet()) {
							if(linker_to_copy.getName().contains("__"+bootmode+"__")) {
								String linker_suffix = bootmode;
								if(linker_to_copy.getName().contains("_s.ld")) {
									linker_suffix+="_s";
								}
								new_linker_name = IMxULinkScriptGenerator.getLinkScriptFileNameForMultiLinkerEnabledProject(linker_suffix, linkScriptInputs.getBoard().getMcu().getName().toUpperCase());
								
							}
						}
					}
				} catch (CoreException e1) {
					// A failed nature check is only logged, and the name from the prefix
					// replacement is kept.
					MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e1);
				}
				File linker_file = new File(project.getLocation() + File.separator + new_linker_name);
				// An existing copy is never overwritten, so two source files that map to the same
				// name produce only the first one.
				if(linker_file.exists()) continue; // Avoid generating the linker for the same mcu twice
				FileUtils.copyFileTo(linker_to_copy, linker_file);
				byte[] encoded = Files.readAllBytes(linker_file.toPath());
				String generatedLinkScriptContent = new String(encoded, StandardCharsets.UTF_8);
				// Each copied script gets the general update, whether or not it is the active one.
				generatedLinkScriptContent = ((MxULinkScriptGeneratorAbstract)MCULinkScriptGeneratorFactory.createLinkScriptGenerator(linkScriptInputs.getProject(),
						linkScriptInputs.getBoard())).doUpdate(linkScriptInputs,generatedLinkScriptContent,null);
				File updatedLinkScriptFile= linker_file;

				String active_linker_name = cdtLinkerResolvetoName(project);
				if(active_linker_name!=null) {
					// Only the script the default configuration links with also gets the MX update
					// and becomes the adapted link script. That script's text may be written to
					// the configured file instead of the copy.
					if(linker_file.getName().equals(active_linker_name)) {
						generatedLinkScriptContent = ((MxULinkScriptGeneratorAbstract)MCULinkScriptGeneratorFactory.createLinkScriptGenerator(linkScriptInputs.getProject(),
								linkScriptInputs.getBoard())).doUpdateFromMXRQ(linkScriptInputs, generatedLinkScriptContent, true,linker_file.getAbsolutePath(),null);
						 IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(linkScriptInputs.getProject());
					
						 updatedLinkScriptFile = new File(BuildSetupUtilities.getLinkScript(buildInfo.getDefaultConfiguration()));
						if( (updatedLinkScriptFile == null) || !updatedLinkScriptFile.exists()) {
							 updatedLinkScriptFile = linker_file;
						}
						BuildSetupUtilities.setAdaptedLinkScript(buildInfo.getDefaultConfiguration(), updatedLinkScriptFile.getName());
					}
				}				
				
				try (PrintWriter linkScriptWriter = new PrintWriter(updatedLinkScriptFile)) {

					linkScriptWriter.print(generatedLinkScriptContent);

				} catch (FileNotFoundException e) {
					MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
					// This exception is caught again by the IOException handler below, which logs
					// it and wraps it in a CoreException.
					throw e;
				}
			}catch (IOException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
				throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
			} catch (CoreException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
				throw e;
			} catch (BuildException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
				throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
			} 
		}
	}
	
	
	/**
	 * Returns the file name of the linker script set in the default configuration, or an empty string.
	 */
	private static String cdtLinkerResolvetoName(IProject project) {
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		try {
			String optLinker = BuildSetupUtilities.getLinkScriptOptValue(buildInfo.getDefaultConfiguration());
			if(optLinker==null) return "";
			// Removing every closing brace lets a variable-style option yield a plain file name.
			// For example, "${loc:/p/X.ld}" becomes "${loc:/p/X.ld", whose name is "X.ld".
			optLinker=optLinker.replace("}", "");
			return new File(optLinker).getName();
		} catch (CoreException | BuildException e) {
			// On failure the error is only logged and the empty name is returned, which matches no
			// script file.
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
		}
		return "";
	}

}
