package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.common.utils.metadata.registry.MCUUtilsRegistry;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.DefaultCpuCoreModesGeneratorFactory;
import com.st.stm32cube.ide.mcu.targetadapter.core.TargetAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Analyze a given Linker Script file against a given Microcontroller Core and then provides various information.
 *
 */
public abstract class MxULinkScriptAnalyzerAbstract implements IMxULinkScriptAnalyzer {

	/**
	 * No subclass can be built without a project and board.
	 */
	private MxULinkScriptAnalyzerAbstract() {
		
	}

	/** The concerned project */
	private IProject project;
	
	/** The concerned board */
	private Board board;
	
	/** The concerned core */
	private Core core;
	
	/** The concerned Linker Script file following following parameter update */
	private String linkerScript;
	
	/** The Content of the analyzed Linker Script file */
	private byte[] linkerScriptBytesContent;
	private String linkerScriptContent;

	/** Is this a RAM Only Linker Script. Only a valid Boolean in case of all required inputs are provided */
	private Boolean isAllInRam;	
	
	/** Is this Linker Script updated by end-user. Only a valid Boolean in case of all required inputs are provided */
	private Boolean isEndUserUpdatedContent;
	
	/** Is this Linker Script stored within a file by end-user. Only a valid Boolean in case of all required inputs are provided */ 
	private Boolean isEndUserFile;

	/**
	 * Constructor
	 * @param project the concerned project
	 * @param board the concerned board
	 */
	public MxULinkScriptAnalyzerAbstract(IProject project, Board board) {		
		this.project = project;
		this.board = board;
	}	

	/**
	 * Each query re-reads and may re-analyze the file. It returns null when an input is null, the
	 * file is unreadable or empty, or the analysis could not decide.
	 */
	@Override
	public Boolean isCustomLinkerScriptFileUsage(String linkerScript, Core core) {
		analyzeLinkScript(linkerScript, core);
		return isEndUserFile;
	}	

	@Override
	public Boolean isCustomLinkerScriptContentUsage(String linkerScript, Core core) {
		analyzeLinkScript(linkerScript, core);
		return isEndUserUpdatedContent;
	}

	@Override
	public Boolean isAllInRamLinkerScriptUsage(String linkerScript, Core core) {
		analyzeLinkScript(linkerScript, core);
		return isAllInRam;
	}	

	/**
	 * Reset all data related to the current Linker Script analysis leading to the resolution of previously provided data
	 */
	private void resetLinkScriptAnalaysisData() {
		// Clearing core and linkerScript forces the next call to re-analyze.
		isAllInRam = null;
		isEndUserUpdatedContent = null;
		isEndUserFile = null;
		core = null;
		linkerScript = null;
		linkerScriptBytesContent = null;
		linkerScriptContent = null;
	}

	/**
	 * Get linker script file content in bytes format
	 * @param linkerScriptFile the linker script file
	 * @return linker script bytes content
	 */
	private byte[] getLinkerScriptContent(File linkerScriptFile) {
		Path path = linkerScriptFile.toPath();
		byte[] content = null;
		try {
			// On a read failure the exception is logged and null is returned.
			content = Files.readAllBytes(path);
		} catch (IOException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
		}
		return content;
	}

	/**
	 * Get linker script file content in string format
	 * @param linkScriptContent linker script content in bytes format
	 * @return linker script string content
	 */
	private String getLinkerScriptContent(byte[] linkScriptContent) {
		String content = null;
		// An empty array yields null rather than "", so callers treat an empty file like an
		// unreadable one.
		if (linkScriptContent != null && linkScriptContent.length > 0) {
			Charset charset= StandardCharsets.UTF_8;
			content = new String(linkScriptContent, charset);
		}
		return content;
	}

	/**
	 * Analyze the Linker Script for the given Core
	 * @param linkerScript the concerned Linker Script
	 * @param core the given Core
	 */
	private void analyzeLinkScript(String linkerScript, Core core) {
		if (linkerScript == null || core == null) {
			// Reset last analysis cache
			resetLinkScriptAnalaysisData();
			return;
		}
		
		File linkerScriptFile = new File(linkerScript);
		if (!linkerScriptFile.canRead()) {
			// Reset last analysis cache
			resetLinkScriptAnalaysisData();			
			return;
		}
			
		// The file is re-read on every call, so the cache check below catches edits to the same
		// path. A hit needs the same path, the same core and identical text.
		byte[] linkerScriptBytesContent = getLinkerScriptContent(linkerScriptFile);	
		String linkerScriptContent = getLinkerScriptContent(linkerScriptBytesContent);
		// Null here covers both a failed read and a zero-byte file, so an empty file clears all
		// results to null.
		if (linkerScriptContent == null) {
			// Reset last analysis cache
			resetLinkScriptAnalaysisData();
			return;
		}
		
		// Is current content update
		if (this.core != null && this.linkerScript != null && this.linkerScriptContent != null &&
			this.linkerScript.equals(linkerScript) && this.core.equals(core) && 
			this.linkerScriptContent.equals(linkerScriptContent)) {
			
			// Cache is OK
			return;
		}
		
		// Reset last analysis cache
		resetLinkScriptAnalaysisData();			
		
		// Compare with target linker script
		this.core = core;
		// These are set after the reset, which clears them; reversing the order would leave
		// doAnalyzeLinkerScript with no content.
		this.linkerScript = linkerScript;
		this.linkerScriptBytesContent = linkerScriptBytesContent;
		this.linkerScriptContent = linkerScriptContent;
	
		doAnalyzeLinkerScript();		
	}
	
	/**
	 * Analyze the content of a Linker Script
	 */
	private void doAnalyzeLinkerScript() {
		String defaultInRamLinkerScriptFileName = null;
		String defaultInFlashLinkerScriptFileName = null;
		IMxULinkScriptInputs linkerScriptInputs = null;
		
		IMxULinkScriptGenerator linkerScriptGenerator = 
				MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, board);
		// Without a generator both default names stay null, equalsIgnoreCase(null) is false, and
		// the file is always treated as an end-user file. linkerScriptInputs also stays null.
		if (linkerScriptGenerator != null) {
			
			// Get all default CPU core modes for current board
			for(CpuCoreMode coreMode: DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(board)
					.getDefaults(!TargetAdapter.isTrustZoneUsage(project, board), 
					!TargetAdapter.isMultiCpuUsage(project, board), null)) {
				
				// For all Cores get the expected linker script file according to the current CPU core mode
				if (coreMode.getCore().equals(core)) {
					// If several modes share this core, the last one wins.
					defaultInRamLinkerScriptFileName = linkerScriptGenerator.getLinkScriptFileName(true, coreMode);
					defaultInFlashLinkerScriptFileName = linkerScriptGenerator.getLinkScriptFileName(false, coreMode);
					try {
						linkerScriptInputs = linkerScriptGenerator.getLinkScriptInputs(coreMode, TargetAdapter.isTrustZoneUsage(project, board), 
								!TargetAdapter.isMultiCpuUsage(project, board), false, false, false, false); 
					} catch (CoreException e) {
						MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
					}
				}
			}
			
		}
		
		// Is this an end-user Linker Script file ?
		isEndUserFile = Boolean.TRUE;
		// The name-based isAllInRam is only a first guess. The content analysis below overwrites
		// it whenever at least one section maps to a declared memory.
		if (new File(linkerScript).getName().equalsIgnoreCase(defaultInFlashLinkerScriptFileName)) {
			isEndUserFile = Boolean.FALSE;
			isAllInRam = Boolean.FALSE;
		} else if (new File(linkerScript).getName().equalsIgnoreCase(defaultInRamLinkerScriptFileName)) {
			isEndUserFile = Boolean.FALSE;
			isAllInRam = Boolean.TRUE;
		} else {
			isEndUserFile = Boolean.TRUE;
		}
		
		// Content analysis to determine if this is an ALL-In-RAM or a ALL-In-Flash
		doAnalyzeLinkerScript(linkerScriptContent);
		
		// Null when the name matched neither default and no section could be mapped.
		// isEndUserUpdatedContent then stays null.
		if (isAllInRam == null) return;
		
		// Does this file has been updated by the end-user ?
		String cubeManagedLinkScriptFileMd5CheckSum = MxULinkScriptGeneratorAbstract.getLinkScriptProjectMetadata(project, isAllInRam.booleanValue());
		String currentLinkerScriptFileMd5CheckSum = FileUtils.getFileMd5(linkerScript);
		// A null checksum of the current file always falls through to the content comparison.
		if (currentLinkerScriptFileMd5CheckSum != null && currentLinkerScriptFileMd5CheckSum.equalsIgnoreCase(cubeManagedLinkScriptFileMd5CheckSum)) {
			// Current linker script is managed by CubeIDE, not updated by end-user
			isEndUserUpdatedContent = Boolean.FALSE;
		} else {
			// No metadata ...
			if (linkerScriptInputs != null) {
				// Sets the RAM/Flash variant on the inputs so the generator compares against the
				// matching template.
				linkerScriptInputs.setAllInRam(isAllInRam);
				if (linkerScriptGenerator.isCubeManagedLinkerScript(project, linkerScriptContent, linkerScriptInputs)) {
					// Current linker script is managed by CubeIDE, not updated by end-user
					isEndUserUpdatedContent = Boolean.FALSE;
									
					// Update metadata CubeIDE will continue to managed this file
					if (MCUUtilsRegistry.getInstance().getIdeDescriptorProvider() != null) {
						// The checksum is stored only when an IDE descriptor provider exists.
						// Otherwise the next analysis repeats this content comparison.
						MxULinkScriptGeneratorAbstract.updateLinkScriptProjectMetadata(project, linkerScript, isAllInRam.booleanValue());
					}
				} else {
					// Current linker script is NOT managed by CubeIDE, updated by end-user
					isEndUserUpdatedContent = Boolean.TRUE;													
				}
			}
		}

	}
	
	/**
	 * Analyze the content of a Linker Script
	 * @param linkerScriptContent the concerned Linker Script
	 */
	private  void doAnalyzeLinkerScript(String linkerScriptContent) {
		String _linkerScriptContent = doPreProcessLinkerScript(linkerScriptContent);

		// First get all defined memories
		Set<Memory> memories = getLinkerScriptMemories(_linkerScriptContent);
		
		// Then get all memories usage
		Set<Section> sections = getLinkerScriptSections(_linkerScriptContent, memories);
		
		// All in RAM if all section are mapped on a RAM memory
		if (!sections.isEmpty()) {
			// Reached only when at least one section maps to a declared memory; with none, the
			// name-based value is kept.
			isAllInRam = Boolean.TRUE;
			for(Section s: sections) {
				// A memory type that is not RAM, including a null type, makes the script not
				// all-in-RAM.
				if (!MemoryTypeEnum.RAM.equals(s.getMemory().getType())) {
					isAllInRam = Boolean.FALSE;
					break;
				}
			}
		}
	}
	
	/**
	 * Get the Application Critical Content of a Linker Script
	 * i.e non functional code is removed, Application user update are removed (comments, ...) 
	 * @param linkerScriptContent the concerned Linker Script
	 * @return the Application Critical Content of the given Linker Script
	 */
	@Override
	public String getApplicationCriticalLinkerScriptContent(String linkerScriptContent) {
		// Strip out all useless part of the file for CubeIDE functionning
		String _linkerScriptContent = getRidOfNonFunctionalLinkerScriptContent(linkerScriptContent);
		
		// Strip out all end-user updates for confort
		_linkerScriptContent = getRidOfApplicationNonCriticalLinkerScriptContent(_linkerScriptContent);
		
		return 	_linkerScriptContent;
	}
	
	/**
	 * Get a working Application Content of a Linker Script
	 * i.e non functional code is removed, but Application options are kept (comments, ...)
	 * @param linkerScriptContent the concerned Linker Script
	 * @return working Application Content of the given Linker Script
	 */
	private String getRidOfNonFunctionalLinkerScriptContent(String linkerScriptContent) {
		
		// Null or empty input yields null, never "".
		if (linkerScriptContent == null || linkerScriptContent.isEmpty()) {
			return null;
		}
		
		// Remove comments /* */
		String _linkerScriptContent = linkerScriptContent.replaceAll("/\\*([\\S\\s]+?)\\*/" , "");
		
		// Remove empty lines
		_linkerScriptContent = _linkerScriptContent.replaceAll("(?m)^[ \t]*\r?\n" , "");
		
		// Remove white spaces before line return
		_linkerScriptContent = _linkerScriptContent.replaceAll("\n\\s+" , "\n");
		
		// Remove white spaces after line return
		_linkerScriptContent = _linkerScriptContent.replaceAll("\\s+\n" , "\n");
		
		// Remove all useless white spaces, keep only folowing
		_linkerScriptContent = _linkerScriptContent.replaceAll("[\t ]+" , " ");
		
		// Remove all useless spaces
		_linkerScriptContent = _linkerScriptContent.replaceAll("[\\t ]*([\\;\\:\\+\\-\\*\\/\\(\\)\\}\\{\\=\\,]+)[\t ]*" , "$1");

		return _linkerScriptContent;
	}

	/**
	 * Get a working Application Critical Content of a Linker Script
	 * i.e non functional code is removed and Application options are striped out (comments, ...)
	 * @param linkerScriptContent the concerned Linker Script
	 * @return working Application Content of the given Linker Script
	 */
	private String getRidOfApplicationNonCriticalLinkerScriptContent(String linkerScriptContent) {
		
		if (linkerScriptContent == null || linkerScriptContent.isEmpty()) {
			return null;
		}
		
		// Allow to consider that a file under FLASH linker script  == ALLINFLASH and ALLINRAM linker script
		String _linkerScriptContent = linkerScriptContent.replaceAll("ALIGN\\(\\d+\\)" , "ALIGN()");
		// Example: "_estack = ORIGIN(RAM) + LENGTH(RAM);" becomes "_estack = ;".
		_linkerScriptContent = _linkerScriptContent.replaceAll("(_estack\\s*=\\s*)[^;]+(;)" , "$1$2");
		// Replaced only between non-uppercase characters, so "ROM" inside "EEPROM" is kept.
		_linkerScriptContent = _linkerScriptContent.replaceAll("([^A-Z]+)ROM([^A-Z]+)" , "$1FLASH$2");

		// Allow to consider that a file under FLASH linker script  == ALLINFLASH and ALLINRAM linker script
		_linkerScriptContent = _linkerScriptContent.replaceAll("\\s*__RAM_segment_used_end__\\s*=\\s*\\.\\s*;" , "");
		_linkerScriptContent = _linkerScriptContent.replaceAll("\\*\\(\\s*\\.RamFunc\\s*\\)\\s*" , "");
		_linkerScriptContent = _linkerScriptContent.replaceAll("\\*\\(\\s*\\.RamFunc\\*\\s*\\)\\s*" , "");
		// Normalizing again removes the blank lines and spaces left by the removals above.
		return getRidOfNonFunctionalLinkerScriptContent(_linkerScriptContent);
	}

	/**
	 * Pre-process a given Linker Script : stripp out all useless parts
	 * @param linkerScriptContent the Linker Script to pre-rpocess
	 * @return the Linker Script pre-processed
	 */
	private  String doPreProcessLinkerScript(String linkerScriptContent) {
		// Analysis uses only whitespace and comment stripping, not the ROM/ALIGN rewrites, so
		// memory names are read as declared.
		return getRidOfNonFunctionalLinkerScriptContent(linkerScriptContent);
	}
	
	/** Internal class representing a Memory */
	private class Memory {
		private MemoryTypeEnum type;
		private String name;
		public Memory(String name, MemoryTypeEnum type) {
			this.name = name;
			this.type = type;
		}
		public MemoryTypeEnum getType() {
			return type;
		}
		public String getName() {
			return name;
		}
	}
	
	/** Internal class representing a Section */
	private class Section {
		private String name;
		private Memory memory;		
		public Section(String name, Memory memory) {
			this.name = name;
			this.memory = memory;
		}
		public String getName() {
			return name;
		}
		public Memory getMemory() {
			return memory;
		}
	}

	/**
	 * Get the set of defined Memories 
	 * @param linkerScriptContent the Linker Script
	 * @return the set of defined Memories
	 */
	private Set<Memory> getLinkerScriptMemories(String linkerScriptContent) {
		Set<Memory> memories = new HashSet<>();
		String[] content = linkerScriptContent.split("\\n");
		boolean isInsideMemoryDefinitionSection = false;
		int openBraceCount = 0;
		for (String line: content) {
            // Works only on pre-processed text, where leading spaces are stripped, so MEMORY must
            // start the line. "MEMORY{" also matches.
            if(line.matches("^MEMORY\\s*.*$")) {
            	if (!isInsideMemoryDefinitionSection) {
            		isInsideMemoryDefinitionSection = true;
				}
            }
            
			// Braces are counted per line, not per character: a line holding both '{' and '}'
			// counts only as an opening one.
			if (isInsideMemoryDefinitionSection && line.contains("{")) {
				openBraceCount++;
			} else if (isInsideMemoryDefinitionSection && line.contains("}") ) {
				openBraceCount--;	
				if (openBraceCount == 0) {
					if (isInsideMemoryDefinitionSection) {
						isInsideMemoryDefinitionSection = false;
						// Only the first MEMORY block is read; later ones are ignored.
						break;
					}
				}
				
			} else {
				if (isInsideMemoryDefinitionSection) {
					// Example: "RAM(xrw):ORIGIN=0x20000000,LENGTH=128K" gives name "RAM" and "xrw"
					// for MemoryTypeEnum.fromString. This relies on the spaces already removed
					// around ':' and parentheses.
					Pattern memoryPattern = Pattern.compile("(\\S+)\\s*\\(+(\\S+)\\)+\\s*:.*");
					Matcher memoryMatcher = memoryPattern.matcher(line);
					if (memoryMatcher.matches()) {
						memories.add(new Memory(memoryMatcher.group(1), MemoryTypeEnum.fromString(memoryMatcher.group(2))));
					}
				}
			}
		}
		return memories ;
	}
	
	/**
	 * Get the set of defined Sections 
	 * @param linkerScriptContent the Linker Script
	 * @param memories the set of all defined Memories
	 * @return the set of defined Sections
	 */
	private Set<Section> getLinkerScriptSections(String linkerScriptContent, Set<Memory> memories) {
		Set<Section> sections = new HashSet<>();
		
		String[] content = linkerScriptContent.split("\\n");
		boolean isInsideSectionsDefinitionSection = false;
		int openBraceCount = 0;
		List<String> sectionsContent = new ArrayList<String>();
		for (String line: content) {
            if(line.matches("^SECTIONS\\s*.*$")) {
            	if (!isInsideSectionsDefinitionSection) {
            		isInsideSectionsDefinitionSection = true;
				}
            }
			if (isInsideSectionsDefinitionSection) {
				sectionsContent.add(line.replaceAll("\n", ""));
			}
            
			if (isInsideSectionsDefinitionSection && line.matches(".*\\{.*")) {
				openBraceCount++;
			} else if (isInsideSectionsDefinitionSection && line.matches(".*\\}.*")) {
				openBraceCount--;	
				if (openBraceCount == 0) {
					if (isInsideSectionsDefinitionSection) {
						isInsideSectionsDefinitionSection = false;
						break;
					}
				}
			}
		}
		
		// The SECTIONS lines are joined and split on ':', so each piece holds a section name
		// before a colon and the next piece holds its body and the '>' memory assignment. The
		// section name is everything before the colon with spaces and dots removed, so it can
		// carry leading text; only the memory assignment is used for matching.
		String[] _sectionsContent = String.join(" ", sectionsContent).split(":");
		String sectionName = null, sectionAssignment = null;
		for(int i = 0; i < _sectionsContent.length - 1; i++) {
			Section s = null ;
			sectionName = _sectionsContent[i].replaceAll("[\\s\\.]*", "");
			// Takes the word after the last '>' in the piece, e.g. "{...}>FLASH .text" gives
			// "FLASH". A piece without '>' is left whole and matches no memory.
			sectionAssignment = _sectionsContent[i + 1].replaceAll(".*>\\s*(\\S+).*", "$1");
			if (!sectionName.isEmpty() && !sectionAssignment.isEmpty()) {
				for(Memory memory: memories) {
					// Case-sensitive exact match against declared memory names. A section that
					// targets an undeclared memory is dropped and has no effect on the all-in-RAM
					// result.
					if (memory.getName().equals(sectionAssignment)) {
						s = new Section(sectionName, memory);
						break;
					}
				}
			}
			if (s != null) {
				sections.add(s);
			}
		}
	
		return sections ;
	}

}
