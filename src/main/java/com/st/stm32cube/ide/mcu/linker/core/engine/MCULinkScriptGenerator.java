/*
 * Produces the GNU linker script text for an MCU project and later rewrites parts of it.
 * doGenerate picks a source in a fixed order: the board database script, then a manually set
 * source file, and otherwise a Velocity template from the plugin's bare-project resource
 * directory. For non-empty projects, heap and stack sizes are then patched through doUpdate.
 * doUpdateFromMXRQ runs doUpdate first; when an update is forced, it applies either boot-path
 * symbol edits or the MMT flow, which locates or creates a template script, makes it the project's
 * link script and rebuilds the MEMORY block. The MMT steps pass content through instance fields,
 * so setLinkScriptContent, generateMMTTemplate and getLinkScriptContent must run in that order on
 * one instance.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.UiMessages;
import com.st.stm32cube.ide.mcu.linker.db.MCULinkerDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.slf4j.helpers.NOPLoggerFactory;

public class MCULinkScriptGenerator extends MxULinkScriptGeneratorAbstract {

	/**
	 * Sub-directory of the plugin resource location that holds both the Velocity template and the
	 * boot mode mapping file.
	 */
	private static String BARE_PROJECT_DIRECTORY = "bare_project"; //$NON-NLS-1$
	private static String LINKSCRIPT_TEMPLATE = "linkscript.vm"; //$NON-NLS-1$
	/**
	 * Resolved inside the template repository by the static initializer below.
	 */
	static String BOOTMODE_MAPPING_FILE = "bootModeLinkerMap.xml"; //$NON-NLS-1$

	//@formatter:off
	static List<String> autoLinkerGenerationDieIdList = Arrays.asList(
		"0032",  //$NON-NLS-1$
		"0028",  //$NON-NLS-1$
		"001E"   //$NON-NLS-1$
	);
	//@formatter:on

	static {
		// Runs once at class load. A missing or unreadable mapping file is only logged and not
		// rethrown, so loading the class still succeeds.
		try {
			File bootmap = new File(getLinkerScriptTemplateRepository().getAbsolutePath() + File.separator
					+ BOOTMODE_MAPPING_FILE);
			MxULinkScriptGeneratorAbstract.ParseBootModeLinker(bootmap);
		} catch (URISyntaxException | IOException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e,
					"Failed to load boot mode mapping file"); //$NON-NLS-1$
		}
	}

	/**
	 * The superclass keeps project and board; getLinkScriptInputs reads them back.
	 */
	public MCULinkScriptGenerator(IProject project, Board board) {
		super(project, board);
	}

	/**
	 * Bundles the caller's flags with this generator's project and board into a fresh
	 * MCULinkScriptInputs on every call.
	 */
	@Override
	public IMxULinkScriptInputs getLinkScriptInputs(CpuCoreMode coreMode, boolean isTrustZoneEnabled,
			boolean isMultiCpuDisabled, boolean isLinkerScriptUpdateForced, boolean isRemoveIsrVector, boolean isAddOTA,
			boolean isAddBootInfo)
			throws CoreException {
		IMxULinkScriptInputs linkScriptInputs = new MCULinkScriptInputs(project, board, coreMode, isTrustZoneEnabled,
				isMultiCpuDisabled, isLinkerScriptUpdateForced,
				isRemoveIsrVector, isAddOTA, isAddBootInfo);
		return linkScriptInputs;
	}

	@Override
	public String doGenerate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException {
		String generatedLinkScriptContent = null;
		String sourceLinkScriptFile = null;

		// try to locate the link scripts using the board descriptions
		File ideDbLinkerScriptFile = MCULinkerDbResources.getLinkerScript(linkScriptInputs.getProject(), linkScriptInputs.getBoard(), linkScriptInputs.isAllInRam(), linkScriptInputs.getCoreMode());
		// The database script is skipped only when the die id is in the auto-generation list and
		// the project is empty. For example, die "0028" with an empty project falls through to the
		// manual source file or the template, while the same die in a non-empty project uses the
		// database script.
		String dieId = linkScriptInputs.getBoard().getMcu().getDieId();

		// devices in the auto-generation list use the template for empty projects
		if (ideDbLinkerScriptFile != null && (!autoLinkerGenerationDieIdList.contains(dieId) || !linkScriptInputs.isEmptyPrj()) )  {
			sourceLinkScriptFile = ideDbLinkerScriptFile.getAbsolutePath();
		}
		//check if the source ".ld" has been set manually
		else if (linkScriptInputs.getSourceFile() != null && linkScriptInputs.getSourceFile().exists()) {
			// Reached only when no usable database script was selected. A set but non-existent
			// file is ignored here, so generation falls back to the template.
			sourceLinkScriptFile = linkScriptInputs.getSourceFile().getAbsolutePath();
		}
		
		// if no source file has been found, use velocity as template engine
		if (sourceLinkScriptFile == null || !(new File(sourceLinkScriptFile).exists())) {
			// The caller's context class loader is saved so that finally can restore it. During
			// init and merge it is swapped for Velocity's own loader, so lookups made through the
			// context loader resolve against the loader that loaded Velocity.
			Thread thread = Thread.currentThread();
			ClassLoader loader = thread.getContextClassLoader();
			try {
				VelocityEngine templateEngine = new VelocityEngine();
				thread.setContextClassLoader(templateEngine.getClass().getClassLoader());
				// Velocity logging is discarded through a no-op SLF4J logger.
				templateEngine.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger(""));//$NON-NLS-1$ //$NON-NLS-2$
				// Sets the file loader root, so the bare name "linkscript.vm" is resolved inside
				// the bare_project directory.
				templateEngine.addProperty("resource.loader.file.path", getLinkerScriptTemplateRepository().getAbsolutePath());//$NON-NLS-1$
				templateEngine.init();
				VelocityContext templateContext = getTemplateContext(linkScriptInputs);
				if (templateContext == null) {
					MCULoggerPlugin.errorDialog(MCULinkerPlugin.getUniqueIdentifier(),
							UiMessages.LinkScriptGenerator_Error_Dialog_Title,
							UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text, new IOException());
					throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
							UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text));
				}
				StringWriter writer = new StringWriter();
				// The template sees only the two context keys, "linkScriptInputs" and "date", and
				// output is collected in memory.
				templateEngine.mergeTemplate(getLinkScriptTemplateFile(), "UTF-8", templateContext, writer);//$NON-NLS-1$
				generatedLinkScriptContent = writer.toString();
			} catch (ResourceNotFoundException e) {
				// Each handler shows a dialog with the cause and rethrows a CoreException carrying
				// only the message. The three specific Velocity exceptions subclass
				// VelocityException, so they must be caught before it.
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text));
			} catch (ParseErrorException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
			} catch (MethodInvocationException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
			} catch (VelocityException e) {
				// Covers Velocity failures not caught above, such as errors raised by init.
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text));
			} catch (URISyntaxException e) {
				// Both I/O handlers cover failures in resolving the plugin resource location for
				// the template repository.
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			} catch (IOException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			} catch (Exception e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text));
			} finally {
				// Restores the caller's loader on success and on every thrown exception alike.
				thread.setContextClassLoader(loader);
			}
		} else {
			try {
				// The whole file is read into memory and decoded as UTF-8.
				byte[] encoded = Files.readAllBytes(new File(sourceLinkScriptFile).toPath());
				generatedLinkScriptContent = new String(encoded, StandardCharsets.UTF_8);
				// Empty projects keep the file's heap and stack values unchanged.
				if (!linkScriptInputs.isEmptyPrj()) {
					generatedLinkScriptContent = doUpdate(linkScriptInputs, generatedLinkScriptContent, null);
				}
				generatedLinkScriptContent = patchCopyright(generatedLinkScriptContent, new NullProgressMonitor());
		
				// Returns early, so the heap and stack update after the if/else runs only on the
				// template path and is never applied twice.
				return generatedLinkScriptContent;
			} catch (IOException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			}
		}
		// Template output gets the same heap and stack update as a read file, again only for
		// non-empty projects.
		if (!linkScriptInputs.isEmptyPrj()) {
			generatedLinkScriptContent = doUpdate(linkScriptInputs, generatedLinkScriptContent, null);
		}
		return generatedLinkScriptContent;
	}

	/**
	 * Provides the inputs object and the current year as a four-digit string for the template's
	 * header.
	 */
	private VelocityContext getTemplateContext(IMxULinkScriptInputs linkScriptInputs) {
		//@formatter:off
		VelocityContext ctx = new VelocityContext();
		ctx.put("linkScriptInputs", linkScriptInputs); //$NON-NLS-1$
		
		// Current year
		ctx.put("date", new SimpleDateFormat("yyyy").format(new Date())); //$NON-NLS-1$ //$NON-NLS-2$
		//@formatter:on

		return ctx;
	}

	/**
	 * Shows an error dialog under the generator's title with the given message and the underlying
	 * exception.
	 */
	private void popupErrorDialog(Exception e, String errorMsg) {
		MCULoggerPlugin.errorDialog(MCULinkerPlugin.getUniqueIdentifier(),
				UiMessages.LinkScriptGenerator_Error_Dialog_Title, errorMsg, e);
	}

	/**
	 * Resource location, then a separator, then bare_project. Both the static initializer and the
	 * Velocity file loader use this path.
	 */
	private static File getLinkerScriptTemplateRepository() throws URISyntaxException, IOException {
		return new File(
				MCULinkerPlugin.getResourceLocation() + File.separatorChar + BARE_PROJECT_DIRECTORY);
	}

	/**
	 * Template name, relative to the repository directory configured as the Velocity file loader
	 * path.
	 */
	public String getLinkScriptTemplateFile() {
		return LINKSCRIPT_TEMPLATE;
	}
	
	
	//@formatter:off
	public static final String REGION_MX_START="/* Start MX regions */";
	/**
	 * These start and end markers enclose the regions written from the MX memory set inside the
	 * MEMORY block; isMMTapplied and updateMemoriesNoDelete search for them.
	 */
	public static final String REGION_MX_END="/* End MX regions */";
	public static final String REGION_USER_START="/* Start user regions */";
	public static final String REGION_USER_END="/* End user regions */";
	//@formatter:on
	

	public String updateMemoriesNoDelete(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent,
			boolean isKeepNotMXRegions) {

		// Captures the body of the first MEMORY block that begins a line, up to but excluding the
		// first closing brace. Content without such a block is returned unchanged.
		Pattern pattern = Pattern.compile("\\nMEMORY[\\s\\n]*\\{([^}]*)}", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(linkScriptContent);

		if (matcher.find() && matcher.groupCount() > 0) {
			String strtobereplaced = matcher.group(1);

			// Regions are compared by Set.contains, so Memory equality decides which regions count
			// as MX-managed.
			Set<Memory> mxMemorySet = linkScriptInputs.getInternalMemorySet();
			
			//@formatter:off
			pattern = Pattern.compile( 
				"\\n" +
				  Pattern.quote(REGION_MX_START)+ "(.)*" +
				  Pattern.quote(REGION_MX_END), 				  
				  Pattern.DOTALL);
			//@formatter:on
			
			matcher = pattern.matcher(strtobereplaced);
			// When the markers already exist, only the marked section is rebuilt from the current
			// MX set, and lines outside it are kept. The DOTALL greedy "(.)*" stretches the match
			// to the last end marker in the block.
			if (matcher.find() && matcher.groupCount() > 0) {
				StringBuffer strBuf = new StringBuffer("");//$NON-NLS-1$
				// The match includes its leading newline, so the replacement text starts with one
				// to keep the start marker on its own line.
				String mxMemorySection = matcher.group(0);
				for (Memory userRegion : mxMemorySet) {
					strBuf.append(userRegion.printToLDFormat()).append("\n"); //$NON-NLS-1$
				}
				linkScriptContent = linkScriptContent.replace(mxMemorySection, "\n"+REGION_MX_START+"\n" + strBuf + REGION_MX_END );
				return linkScriptContent;
			} 
			StringBuffer userBuf = new StringBuffer("");//$NON-NLS-1$
			StringBuffer mxBuf = new StringBuffer("");//$NON-NLS-1$

			//filter out memories not belonging to the MX memory set
			Set<Memory> allregions = MxULinkScriptGeneratorAbstract.getMemoriesFromPattern(strtobereplaced);
			for (Memory region : allregions) {
				if (!mxMemorySet.contains(region)) {
					if (!isKeepNotMXRegions) {
						userBuf.append("/*removed by MX default: ").append(region.printToLDFormat()).append(" */") //$NON-NLS-1$ //$NON-NLS-2$
								.append("\n"); //$NON-NLS-1$

					} else {
						userBuf.append(region.printToLDFormat()).append("\n"); //$NON-NLS-1$
					}
				}
			}

			for (Memory region : mxMemorySet) {				
				mxBuf.append(region.printToLDFormat()).append("\n"); //$NON-NLS-1$
			}

			
			// Replaces the entire original block body, so the original layout of the MX regions is
			// lost. The closing brace survives because group 1 excludes it.
			linkScriptContent = linkScriptContent.replace(strtobereplaced,"\n"+REGION_MX_START+"\n" + mxBuf
					+ REGION_MX_END
					+ "\n"
					+ userBuf);

		}
		return linkScriptContent;
	}

	
	/**
	 * Returns null for null or empty content; otherwise only the heap and stack sizes are
	 * rewritten.
	 */
	@Override
	public String doUpdate(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent,
			IProgressMonitor monitor) {
		if (linkScriptContent == null || linkScriptContent.isEmpty()) {
			return null;
		}
		String _linkScriptContent = linkScriptContent;

		// update heap and stack sizes
		_linkScriptContent = updateHeapAndStackSizes(_linkScriptContent, linkScriptInputs.getHeapSize(),
				linkScriptInputs.getStackSize());

		return _linkScriptContent;
	}
	
	/**
	 * Entering template mode also forces the keep flag to false, so non-MX regions are commented
	 * out rather than kept.
	 */
	private void setIsTemplate(boolean res ) {
		IsTemplate = res;
		setIsKeepNotMXRegions(false);
	}
	private void setIsKeepNotMXRegions(boolean res) {
		IsKeepNotMXRegions = res;
	}
	
	private void setLinkScriptContent(String _linkScriptContent) {
		linkScriptContent = _linkScriptContent;
	}
	
	private String getLinkScriptContent() {
		return linkScriptContent;
	}
	
	/**
	 * State shared by the MMT steps of doUpdateFromMXRQ. IsKeepNotMXRegions changes only through
	 * setIsKeepNotMXRegions, which setIsTemplate calls with false.
	 */
	boolean IsKeepNotMXRegions = false;
	boolean IsTemplate = false;
	/**
	 * Method parameters with the same name shadow this field, so the MMT flow reaches it only
	 * through the getter and setter above.
	 */
	String linkScriptContent="";
	
	
	/**
	 * True as soon as the start marker, on its own line, is followed somewhere later by the end
	 * marker.
	 */
	private boolean isMMTapplied(String linkScriptContent) {
		Pattern pattern = Pattern.compile( 
				"\\n" +
				  Pattern.quote(REGION_MX_START)+ "(.)*" +
				  Pattern.quote(REGION_MX_END), 				  
				  Pattern.DOTALL);
		
		Matcher matcher = pattern.matcher(linkScriptContent);
		if (!matcher.find()) {
			return false;
		}
		return true;
	}
	
	private List<String> searchForUserRegion(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent) {
		
		Pattern pattern = Pattern.compile("\\nMEMORY[\\s\\n]*\\{([^}]*)}", Pattern.DOTALL); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(linkScriptContent);
		List<String> user_regions = new ArrayList<String>();
		
		if (matcher.find() && matcher.groupCount() > 0) {
			String strtobereplaced = matcher.group(1);
			Set<Memory> mxMemorySet = linkScriptInputs.getInternalMemorySet();
			Set<Memory> allregions = MxULinkScriptGeneratorAbstract.getMemoriesFromPattern(strtobereplaced);
			for (Memory region : allregions) {
				// collect the regions not managed by MX
				if (!mxMemorySet.contains(region)) {
					user_regions.add(region.getName());
				}
			}
			return user_regions;
		}
		return user_regions;
	}
	
	/**
	 * Boot-path editing applies when the inputs' boot mode appears in
	 * MxLinkerScriptBootPath.bootPathModeList.
	 */
	private boolean isBootpathEditMode(IMxULinkScriptInputs linkScriptInputs) {
		return MxLinkerScriptBootPath.bootPathModeList.contains(linkScriptInputs.getBootMode());
	}
	
	
	/**
	 * The heap and stack update always runs first. Boot-path and MMT edits happen only when an
	 * update is forced, and boot-path mode takes precedence over MMT.
	 */
	@Override
	public String doUpdateFromMXRQ(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent,
			boolean isSetUp, String linkScriptFile,
			IProgressMonitor monitor) {
		
		String _linkScriptContent = doUpdate(linkScriptInputs, linkScriptContent, monitor);
		
		if (linkScriptInputs.isLinkerScriptUpdateForced()) {
			if (isBootpathEditMode(linkScriptInputs)) {
				_linkScriptContent = MxLinkerScriptBootPath.UpdateSymbol(linkScriptInputs,_linkScriptContent);
				if (linkScriptInputs.isMmtEnabled()) {
					_linkScriptContent = MxLinkerScriptBootPath.AddNewRegion(linkScriptInputs,_linkScriptContent);
				}
			} else if (linkScriptInputs.isMmtEnabled()) {
				// The field is seeded first, so if generateMMTTemplate fails before storing its
				// result, getLinkScriptContent returns this content unchanged.
				setLinkScriptContent(_linkScriptContent);
				setIsTemplate(true);
				// The return value is ignored; the result arrives only through the
				// linkScriptContent field.
				generateMMTTemplate(linkScriptInputs);
				_linkScriptContent = getLinkScriptContent();
				// Evaluated before updateMemoriesNoDelete, because that call inserts the markers
				// and would make every later check report them present.
				boolean isFirstApply = !isMMTapplied(_linkScriptContent);
				_linkScriptContent = updateMemoriesNoDelete(linkScriptInputs, _linkScriptContent, IsKeepNotMXRegions);
				_linkScriptContent = MxLinkScriptMmtSection.ApplyMMTMenu(this,_linkScriptContent, linkScriptInputs, IsTemplate, isFirstApply);
			}
		}
		return _linkScriptContent;
	}
	
	
	/**
	 * Resolves a template script file, makes it the default configuration's link script, and
	 * stores its heap- and stack-updated text in the linkScriptContent field.
	 */
	private String generateMMTTemplate(IMxULinkScriptInputs linkScriptInputs) {

		File mmtLinker = null;

		try {
			// locate or create the MMT template linker script, then make it the project's link script
			if (linkScriptInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUMultiLinkerEnabledProjectNature")) { //$NON-NLS-1$
				// Projects with the multi-linker nature get their template file from the
				// superclass copy helper instead of a generated file.
				mmtLinker = copyLinkerForMultiLinkerEnabledProject(linkScriptInputs, IMxULinkScriptInputs.DEFAULT_MULTILINKERMODE_SUFFIX,
						IMxULinkScriptInputs.MMT_TEMPLATE_SUFFIX);
			} else {
				IMxULinkScriptGenerator mxULinkScriptGenerator = MCULinkScriptGeneratorFactory
						.createLinkScriptGenerator(linkScriptInputs.getProject(), linkScriptInputs.getBoard());
				// Derives the template name from the regular script name, e.g. "app.ld" becomes
				// "app_MMT_TEMPLATE.ld". String.replace rewrites every ".ld" occurrence in the
				// name.
				String mmtLinkerName = mxULinkScriptGenerator
						.getLinkScriptFileName(
								linkScriptInputs.isAllInRam(),
								linkScriptInputs.getCoreMode())
						.replace(".ld", "_MMT_TEMPLATE.ld");
				mmtLinker = linkScriptInputs.getProject().getFile(mmtLinkerName).getLocation().toFile();
				// An existing template file is reused as is; only a missing one is generated.
				if (!mmtLinker.exists()) {
					mxULinkScriptGenerator.generate(linkScriptInputs, null, mmtLinkerName);
				}
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e, UiMessages.LinkScriptGenerator_Error_MMT);
			// On failure, the field keeps the content seeded by doUpdateFromMXRQ.
			return null;
		}
		
		try {
			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(linkScriptInputs.getProject());
			Charset charset = StandardCharsets.UTF_8;
			String template_content = new String (	Files.readAllBytes(
					mmtLinker.toPath()),
					charset);
			// Points the project's default build configuration at the template file before its
			// content is stored.
			BuildSetupUtilities.setLinkScript(buildInfo.getDefaultConfiguration(), mmtLinker.getAbsolutePath());
			// A CoreException, BuildException or IOException in this block is only logged, and the
			// field is then left as it was.
			setLinkScriptContent(doUpdate(linkScriptInputs, template_content, null));
		}
		catch(CoreException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e, UiMessages.LinkScriptGenerator_Error_MMT);
		} catch (BuildException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e, UiMessages.LinkScriptGenerator_Error_MMT);
		} catch (IOException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e, UiMessages.LinkScriptGenerator_Error_MMT);
		}
		// Always returns null; callers read the result through getLinkScriptContent.
		return null;
	}
}
