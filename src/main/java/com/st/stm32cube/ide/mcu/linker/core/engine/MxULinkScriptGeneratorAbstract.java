package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base class of the link script generators.
 * <p>
 * It writes the project's link script files (content given by {@link #doGenerate}), updates them ({@link #doUpdate} /
 * {@link #doUpdateFromMXRQ}), names them and gives the value of the CDT link script option. It also holds the patching rules
 * shared by the generators (heap/stack sizes, MEMORY block, copyright year), the parsers of the MEMORY block, the boot mode
 * linker mapping and the link script project metadata.
 */
public abstract class MxULinkScriptGeneratorAbstract implements IMxULinkScriptGenerator {

	/** In-flash link script file name suffix. */
	private static final String FLASH_LINK_SCRIPT_SUFFIX = "_FLASH.ld"; //$NON-NLS-1$

	/** All-in-RAM link script file name suffix. */
	private static final String RAM_LINK_SCRIPT_SUFFIX = "_RAM.ld"; //$NON-NLS-1$

	/** Link script option value of a file at the root of the project. */
	private static final String PROJECT_FILE_OPTION_VALUE = "${workspace_loc:/${ProjName}/%s}"; //$NON-NLS-1$

	/** Suffix added to the boot mode link script of a secure project. */
	private static final String SECURE_SUFFIX = "_s"; //$NON-NLS-1$

	/** Boot mode mapping file elements and attributes. */
	private static final String BOOTMODE_ELEMENT = "bootMode"; //$NON-NLS-1$
	private static final String BOOTMODE_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	/** Link script MD5 project metadata keys. */
	private static final QualifiedName FLASH_LINK_SCRIPT_MD5 = new QualifiedName(MCULinkerPlugin.PLUGIN_ID, "flashLinkScriptMd5"); //$NON-NLS-1$
	private static final QualifiedName RAM_LINK_SCRIPT_MD5 = new QualifiedName(MCULinkerPlugin.PLUGIN_ID, "ramLinkScriptMd5"); //$NON-NLS-1$

	/** MEMORY block of a link script: group 1 is its body. */
	private static final Pattern MEMORY_BLOCK = Pattern.compile("(?m)^[ \\t]*MEMORY\\s*\\{([^}]*)\\}"); //$NON-NLS-1$

	/** Region of a MEMORY block: name, attributes, origin, length. */
	private static final Pattern MEMORY_REGION = Pattern.compile(
			"(?m)^[ \\t]*([A-Za-z_][\\w.]*)[ \\t]*\\(([^)]*)\\)[ \\t]*:[ \\t]*ORIGIN[ \\t]*=[ \\t]*([^,\\s]+)[ \\t]*,[ \\t]*LENGTH[ \\t]*=[ \\t]*" //$NON-NLS-1$
					+ "(0[xX][0-9a-fA-F]+|\\d+)([KkMm]?)[ \\t]*(?:/\\*.*)?$"); //$NON-NLS-1$

	/** Copyright year of a link script header. */
	private static final Pattern COPYRIGHT_YEAR = Pattern.compile("(?i)(copyright\\s*\\(c\\)\\s*)\\d{4}"); //$NON-NLS-1$

	/** Boot mode name to the suffix of its link script in the project (the boot mode name). */
	private static final Map<String, String> bootModeLinkerMapping = new HashMap<>();

	/** The project of the link scripts. */
	protected IProject project;

	/** The target board (or the board built from the target MCU). */
	protected Board board;

	/**
	 * Constructor.
	 *
	 * @param project the project of the link scripts
	 * @param board the target board
	 */
	public MxULinkScriptGeneratorAbstract(IProject project, Board board) {
		this.project = project;
		this.board = board;
	}

	/**
	 * Builds the content of a new link script.
	 *
	 * @param linkScriptInputs the link script inputs
	 * @param monitor progress monitor, may be <code>null</code>
	 * @return the link script content
	 * @throws CoreException if the content cannot be built
	 */
	public abstract String doGenerate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException;

	/**
	 * Updates a link script content according to the inputs.
	 *
	 * @param linkScriptInputs the link script inputs
	 * @param linkScriptContent the content to update
	 * @param monitor progress monitor, may be <code>null</code>
	 * @return the updated content, <code>null</code> if there is no content
	 */
	public abstract String doUpdate(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, IProgressMonitor monitor);

	@Override
	public File generate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor, String... args) throws CoreException {
		String content = doGenerate(linkScriptInputs, monitor);
		// With no extra argument, the default file name is used and its MD5 is recorded. With
		// args[0], that file is written and the metadata is left as it is.
		boolean isDefaultFile = args.length == 0;
		String fileName = isDefaultFile
				? getLinkScriptFileName(linkScriptInputs.isAllInRam(), linkScriptInputs.getCoreMode())
				: args[0];

		IFile linkScriptFile = linkScriptInputs.getProject().getFile(fileName);
		// Link scripts are always written as UTF-8.
		InputStream contentStream = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (linkScriptFile.exists()) {
			// FORCE writes even if the workspace is out of sync with the file system.
			linkScriptFile.setContents(contentStream, IResource.FORCE, monitor);
		} else {
			linkScriptFile.create(contentStream, IResource.FORCE, monitor);
		}

		File generatedFile = linkScriptFile.getLocation().toFile();
		if (isDefaultFile) {
			// The MD5 is computed from the file just written. getLinkScriptProjectMetadata returns
			// it later.
			updateLinkScriptProjectMetadata(linkScriptInputs.getProject(), generatedFile.getAbsolutePath(), linkScriptInputs.isAllInRam());
		}
		return generatedFile;
	}

	@Override
	public boolean update(IMxULinkScriptInputs linkScriptInputs, String linkerScriptFileName, IProgressMonitor monitor) {
		File linkScriptFile = new File(linkerScriptFileName);
		try {
			// The file is read and written through java.nio, outside the workspace, which is why
			// the project is refreshed afterwards.
			String content = new String(Files.readAllBytes(linkScriptFile.toPath()), StandardCharsets.UTF_8);
			// MEMORY regions are patched before doUpdateFromMXRQ. If that returns null, the file
			// is left unwritten and false is returned.
			content = updateMemories(content, linkScriptInputs.getInternalMemorySet());
			content = doUpdateFromMXRQ(linkScriptInputs, content, false, linkScriptFile.getAbsolutePath(), monitor);
			if (content == null) {
				return false;
			}
			Files.write(linkScriptFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
			return false;
		}
		try {
			// A failed refresh is only logged; the file was written, so the result stays true.
			linkScriptInputs.getProject().refreshLocal(IResource.DEPTH_ONE, monitor);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
		}
		return true;
	}

	@Override
	public Set<Memory> getMemories(String mcuName, IProgressMonitor monitor) {
		Mcu mcu = MCUProductDbResources.getInstance().getMcu(mcuName);
		if (mcu == null) {
			// Null, not an empty set, for an MCU unknown to the product database.
			return null;
		}
		// A new set, so callers can change it without touching the MCU's memories.
		return new HashSet<>(mcu.getMemories());
	}

	@Override
	public String getLinkScriptFileName(boolean isAllInRam, CpuCoreMode coreMode) {
		// For MCU "stm32xx" this gives "STM32XX_FLASH.ld", or "STM32XX_RAM.ld" for all-in-RAM.
		return board.getMcu().getName().toUpperCase() + (isAllInRam ? RAM_LINK_SCRIPT_SUFFIX : FLASH_LINK_SCRIPT_SUFFIX);
	}

	@Override
	public String getLinkScript(boolean isAllInRam, CpuCoreMode coreMode) {
		return String.format(PROJECT_FILE_OPTION_VALUE, getLinkScriptFileName(isAllInRam, coreMode));
	}

	@Override
	public boolean isCubeManagedLinkerScript(IProject project, String linkScriptContent, IMxULinkScriptInputs linkerScriptInputs) {
		IMxULinkScriptAnalyzer analyzer = MCULinkScriptAnalyzerFactory.createLinkScriptAnalyzer(project, board);
		try {
			// A fresh generation from the same inputs is the reference content.
			String generatedContent = doGenerate(linkerScriptInputs, new NullProgressMonitor());
			String criticalContent = analyzer.getApplicationCriticalLinkerScriptContent(linkScriptContent);
			// Only the application-critical part is compared. If the project content has none, or
			// generation fails, the script is not Cube-managed.
			return criticalContent != null
					&& criticalContent.equals(analyzer.getApplicationCriticalLinkerScriptContent(generatedContent));
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
			return false;
		}
	}

	/**
	 * The link script of a multi-linker project is <code>&lt;MCU&gt;_&lt;suffix&gt;.ld</code>: the suffix is the boot mode (with
	 * "_s" for a secure project) as the link script setup names the boot mode link scripts, the MMT template of the default link
	 * script when MMT is used out of a boot path mode, or "default".
	 */
	@Override
	public String getActiveLinkerScript(IProject project, Board board, CpuCoreMode coreMode, String bootMode, Boolean isMmtProject) {
		String suffix = IMxULinkScriptInputs.DEFAULT_MULTILINKERMODE_SUFFIX;
		// An MMT project outside a boot path mode uses the template suffix, even if its boot mode
		// is mapped.
		if (Boolean.TRUE.equals(isMmtProject) && !MxLinkerScriptBootPath.bootPathModeList.contains(bootMode)) {
			suffix += IMxULinkScriptInputs.MMT_TEMPLATE_SUFFIX;
		} else if (bootMode != null && bootModeLinkerMapping.containsKey(bootMode)) {
			suffix = bootModeLinkerMapping.get(bootMode);
			// The secure suffix is only added to a mapped boot mode.
			if (CpuCoreSecureModeEnum.Secure.equals(coreMode.getSecureMode())) {
				suffix += SECURE_SUFFIX;
			}
		}
		return String.format(PROJECT_FILE_OPTION_VALUE,
				IMxULinkScriptGenerator.getLinkScriptFileNameForMultiLinkerEnabledProject(suffix, board.getMcu().getName().toUpperCase()));
	}

	/**
	 * Gives the template link script <code>&lt;MCU&gt;_&lt;suffix&gt;&lt;templateSuffix&gt;.ld</code> of a multi-linker project. When
	 * it is not there yet, it is copied from <code>&lt;MCU&gt;_&lt;suffix&gt;.ld</code>, or generated when that one is not there
	 * either.
	 *
	 * @param linkScriptInputs the link script inputs
	 * @param suffix the suffix of the link script
	 * @param templateSuffix the suffix of the template
	 * @return the template link script file
	 * @throws CoreException if the template cannot be copied or generated
	 */
	public File copyLinkerForMultiLinkerEnabledProject(IMxULinkScriptInputs linkScriptInputs, String suffix, String templateSuffix)
			throws CoreException {
		IProject _project = linkScriptInputs.getProject();
		String mcuName = linkScriptInputs.getBoard().getMcu().getName().toUpperCase();
		String templateName = IMxULinkScriptGenerator.getLinkScriptFileNameForMultiLinkerEnabledProject(suffix + templateSuffix, mcuName);
		File template = _project.getFile(templateName).getLocation().toFile();
		// An existing template is returned as is and never regenerated.
		if (template.exists()) {
			return template;
		}

		File source = _project.getFile(IMxULinkScriptGenerator.getLinkScriptFileNameForMultiLinkerEnabledProject(suffix, mcuName))
				.getLocation().toFile();
		if (!source.exists()) {
			// Generated under the template name, so no MD5 metadata is recorded for it.
			return generate(linkScriptInputs, null, templateName);
		}
		try {
			FileUtils.copyFileTo(source, template);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(), e.getMessage(), e));
		}
		// The file was copied outside the workspace, so the project must be refreshed for it to be
		// seen.
		_project.refreshLocal(IResource.DEPTH_ONE, null);
		return template;
	}

	/**
	 * Sets the heap and stack sizes (<code>_Min_Heap_Size = ...;</code>, <code>_Min_Stack_Size = ...;</code>) of a link script.
	 *
	 * @param linkScriptContent the link script content
	 * @param heapSize the heap size in bytes
	 * @param stackSize the stack size in bytes
	 * @return the updated content
	 */
	protected String updateHeapAndStackSizes(String linkScriptContent, int heapSize, int stackSize) {
		// Every assignment is patched. The old value, up to the semicolon, is replaced. A script
		// without these symbols is returned unchanged.
		String content = linkScriptContent.replaceAll("(_Min_Heap_Size\\s*=\\s*)[^;]*;", //$NON-NLS-1$
				"$1" + Memory.fromBytesToHex(heapSize) + ";"); //$NON-NLS-1$ //$NON-NLS-2$
		return content.replaceAll("(_Min_Stack_Size\\s*=\\s*)[^;]*;", //$NON-NLS-1$
				"$1" + Memory.fromBytesToHex(stackSize) + ";"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Rewrites the MEMORY block of a link script from the given memories: the line of each region named like a memory is
	 * replaced by {@link Memory#printToLDFormat()}, the memories without region are added at the end of the block. The other
	 * regions are kept.
	 *
	 * @param linkScriptContent the link script content
	 * @param memories the memories
	 * @return the updated content, unchanged if it has no MEMORY block
	 */
	protected String updateMemories(String linkScriptContent, Set<Memory> memories) {
		Matcher block = MEMORY_BLOCK.matcher(linkScriptContent);
		// Only the first MEMORY block is rewritten.
		if (!block.find()) {
			return linkScriptContent;
		}
		String body = block.group(1);
		StringBuilder addedRegions = new StringBuilder();
		// Sorted through a TreeSet, so Memory must be comparable. Regions appended to the block
		// follow that order.
		for (Memory memory : new TreeSet<>(memories)) {
			// The first line of the body starting with the memory name and "(" is taken. "$" stops
			// before the line break, so the replacement keeps the newline.
			Matcher region = Pattern.compile("(?m)^[ \\t]*" + Pattern.quote(memory.getName()) + "[ \\t]*\\(.*$").matcher(body); //$NON-NLS-1$ //$NON-NLS-2$
			if (region.find()) {
				body = body.substring(0, region.start()) + memory.printToLDFormat() + body.substring(region.end());
			} else {
				addedRegions.append(memory.printToLDFormat()).append('\n');
			}
		}
		if (addedRegions.length() > 0) {
			int end = body.length();
			// Trailing whitespace is cut so the added regions start on the line after the last
			// region. Each added region ends with '\n', just before '}'.
			while (end > 0 && Character.isWhitespace(body.charAt(end - 1))) {
				end--;
			}
			body = body.substring(0, end) + '\n' + addedRegions;
		}
		// Only group 1, the text between the braces, is replaced; the rest of the script is kept
		// byte for byte.
		return linkScriptContent.substring(0, block.start(1)) + body + linkScriptContent.substring(block.end(1));
	}

	/**
	 * Sets the year of the copyright notice of a link script to the current year.
	 *
	 * @param linkScriptContent the link script content
	 * @param monitor progress monitor
	 * @return the updated content
	 */
	protected String patchCopyright(String linkScriptContent, IProgressMonitor monitor) {
		return COPYRIGHT_YEAR.matcher(linkScriptContent).replaceFirst("$1" + new SimpleDateFormat("yyyy").format(new Date())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reads the boot mode linker mapping file: <code>&lt;bootMode name="..."/&gt;</code> elements, one for each boot mode that
	 * has its own link scripts (named <code>&lt;MCU&gt;_&lt;name&gt;[_s].ld</code> in the project).
	 *
	 * @param bootModeLinkerMap the mapping file
	 * @throws IOException if the file cannot be read or parsed
	 */
	public static void ParseBootModeLinker(File bootModeLinkerMap) throws IOException {
		// Checked up front, so a missing file gives a FileNotFoundException with its path instead
		// of a parser error.
		if (!bootModeLinkerMap.exists()) {
			throw new FileNotFoundException(bootModeLinkerMap.getAbsolutePath());
		}
		try {
			NodeList bootModes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(bootModeLinkerMap)
					.getElementsByTagName(BOOTMODE_ELEMENT);
			for (int i = 0; i < bootModes.getLength(); i++) {
				String name = ((Element) bootModes.item(i)).getAttribute(BOOTMODE_NAME_ATTRIBUTE);
				// The map is static and never cleared: each parse adds to it for every generator.
				// A name maps to itself, and an element without the attribute adds "".
				bootModeLinkerMapping.put(name, name);
			}
		} catch (ParserConfigurationException | SAXException e) {
			// Parser errors are wrapped, so callers handle one exception type.
			throw new IOException(e);
		}
	}

	/**
	 * @return the boot mode names mapped to their link script suffix
	 */
	public static Map<String, String> getBootModeLinkerMapping() {
		// This is the live static map, not a copy.
		return bootModeLinkerMapping;
	}

	/**
	 * Parses the regions of a MEMORY block body (<code>NAME (attributes) : ORIGIN = address, LENGTH = size[K|M]</code>). The type
	 * comes from the attributes ('w': RAM), the size is given in bytes. Commented-out regions and regions whose origin or length
	 * is an expression are not taken.
	 *
	 * @param memoryBlockBody the text between the braces of a MEMORY block
	 * @return the memories, in the order of the block
	 */
	public static Set<Memory> getMemoriesFromPattern(String memoryBlockBody) {
		Set<Memory> memories = new LinkedHashSet<>();
		Matcher region = MEMORY_REGION.matcher(memoryBlockBody);
		// The region regex needs a literal length and only a comment after it on the line, so
		// lines starting with a comment or using an expression for the length are skipped.
		while (region.find()) {
			// Long.decode reads "0x" hex and decimal.
			long length = Long.decode(region.group(4));
			String unit = region.group(5).toUpperCase();
			if ("K".equals(unit)) { //$NON-NLS-1$
				length *= 1024;
			} else if ("M".equals(unit)) { //$NON-NLS-1$
				// "512K" gives 524288 bytes, and "0x20000" with no unit gives 131072.
				length *= 1024 * 1024;
			}
			// The origin is kept as written, and the length is passed as a decimal byte count.
			memories.add(new Memory(region.group(1), MemoryTypeEnum.fromString(region.group(2)), region.group(3),
					String.valueOf(length), true, false));
		}
		return memories;
	}

	/**
	 * @param linkScriptContent the link script content
	 * @return the memories of its MEMORY block, empty if it has none
	 */
	public static Set<Memory> getMemories(String linkScriptContent) {
		Matcher block = MEMORY_BLOCK.matcher(linkScriptContent);
		if (!block.find()) {
			// An empty, mutable set for content without a MEMORY block.
			return new LinkedHashSet<>();
		}
		return getMemoriesFromPattern(block.group(1));
	}

	/**
	 * @param linkScriptContent the link script content
	 * @return the names of the regions of its MEMORY block
	 */
	public static Set<String> getCurrentRegions(String linkScriptContent) {
		Set<String> regions = new LinkedHashSet<>();
		for (Memory memory : getMemories(linkScriptContent)) {
			regions.add(memory.getName());
		}
		return regions;
	}

	/**
	 * @param project the project
	 * @param isAllInRam <code>true</code> for the all-in-RAM link script
	 * @return the MD5 of the link script as last written by the generator, <code>null</code> if unknown
	 */
	public static String getLinkScriptProjectMetadata(IProject project, boolean isAllInRam) {
		try {
			// Null if the generator never wrote that script for the project.
			return project.getPersistentProperty(isAllInRam ? RAM_LINK_SCRIPT_MD5 : FLASH_LINK_SCRIPT_MD5);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
			return null;
		}
	}

	/**
	 * Stores the MD5 of a link script written by the generator.
	 *
	 * @param project the project
	 * @param linkScriptPath the link script path
	 * @param isAllInRam <code>true</code> for the all-in-RAM link script
	 */
	public static void updateLinkScriptProjectMetadata(IProject project, String linkScriptPath, boolean isAllInRam) {
		try {
			// The MD5 of the file's current content at that path.
			project.setPersistentProperty(isAllInRam ? RAM_LINK_SCRIPT_MD5 : FLASH_LINK_SCRIPT_MD5, FileUtils.getFileMd5(linkScriptPath));
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
		}
	}
}
