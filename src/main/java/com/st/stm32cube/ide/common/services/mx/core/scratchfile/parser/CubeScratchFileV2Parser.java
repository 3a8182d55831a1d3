/*
 * Reads V2 scratch files and keeps V1's fixed answers for workspace type, TrustZone, security and
 * the remaining flags. Project name, path, nature and the static-library flag are read from the
 * root element. Heap, stack, CPU, FPU, startup and memory settings are read from the given config.
 * Lookups go through the inherited getStringItemFromRoot, getStringItemFromConfig and
 * getNodeItemsFromConfig helpers, keyed by the constants below. getMemories turns each memory
 * element's attributes into a ScratchMemory and fills two optional flags with defaults.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CubeScratchFileV2Parser extends CubeScratchFileV1Parser {

	/* Header */
	private static final String XMLKEY__PROJECT_PATH = "ProjectPath"; //$NON-NLS-1$
	protected static final String XMLKEY__PROJECT_NATURE = "ProjectNature"; //$NON-NLS-1$

	/* Config */
	private static final String XMLKEY__HEAP_SIZE = "heapSize"; //$NON-NLS-1$
	private static final String XMLKEY__STACK_SIZE = "stackSize"; //$NON-NLS-1$
	private static final String XMLKEY__STACK_ADDRESS = "stackAddress"; //$NON-NLS-1$
	protected static final String XMLKEY__MEMORIES = "memories"; //$NON-NLS-1$
	private static final String XMLKEY__MEMORY = "memory"; //$NON-NLS-1$
	private static final String XMLKEY__MEMORY_NAME = "name"; //$NON-NLS-1$
	private static final String XMLKEY__MEMORY_START = "start"; //$NON-NLS-1$
	private static final String XMLKEY__MEMORY_SIZE = "size"; //$NON-NLS-1$
	private static final String XMLKEY__MEMORY_ACCESS = "access"; //$NON-NLS-1$
	private static final String XMLKEY__MEMORY_IS_DEFAULT_REG = "isDefaultReg"; //$NON-NLS-1$
    private static final String XMLKEY__CPU_CORE = "cpucore"; //$NON-NLS-1$
    private static final String XMLKEY__FPU = "fpu"; //$NON-NLS-1$
    private static final String XMLKEY__STARTUPFILE = "startup"; //$NON-NLS-1$

	private static final String XMLKEY__STATIC_LIBRARY_PROJECT = "StaticLibraryProject"; //$NON-NLS-1$

	private static final String XMLKEY__MEMORY_IS_THREADX = "isThreadx";  //$NON-NLS-1$

	public CubeScratchFileV2Parser(File cubeScratchFile) throws IOException, ParserConfigurationException, SAXException {
		super(cubeScratchFile);
	}

	private String getProjectPath() {
		return getStringItemFromRoot(XMLKEY__PROJECT_PATH);
	}

	@Override
	public String getRootProjectName() {
		// Unlike V1, ProjectName holds the bare name and is returned as stored.
		return getStringItemFromRoot("ProjectName"); //$NON-NLS-1$
	}

	@Override
	public String getWorkspacePath() {
		String projectPath = getProjectPath();
		if(projectPath == null) {
			return null;
		}
		// getAbsolutePath resolves a relative ProjectPath against the JVM's current working
		// directory, e.g. "ws" run from "/home/u" gives "/home/u/ws"; absolute paths come back
		// unchanged.
		File _projectPath = new File(projectPath);
		return _projectPath.getAbsolutePath();
	}

	@Override
	public String getProjectNature(String projectName) {
		return getStringItemFromRoot(XMLKEY__PROJECT_NATURE);
	}

	@Override
	public String getHeapSize(CubeScratchFileConfig config) {
		// Each config getter reads one child value of the given config by its key.
		return getStringItemFromConfig(config, XMLKEY__HEAP_SIZE);
	}

	@Override
	public String getStackSize(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config, XMLKEY__STACK_SIZE);
	}

	@Override
	public String getStackAddress(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config, XMLKEY__STACK_ADDRESS);
	}

	@Override
	public Set<ScratchMemory> getMemories(CubeScratchFileConfig config) {
		Set<ScratchMemory> memorySet = new HashSet<>();
		// Builds the lookup "memories/memory", selecting the memory children of memories within
		// the config.
		String expression = XMLKEY__MEMORIES + "/" + XMLKEY__MEMORY;

		NodeList nodeList = getNodeItemsFromConfig(config, expression);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			NamedNodeMap memoryAttributes = node.getAttributes();
			String memoryName = null;
			if (memoryAttributes.getNamedItem(XMLKEY__MEMORY_NAME) != null) {
				memoryName = memoryAttributes.getNamedItem(XMLKEY__MEMORY_NAME).getNodeValue();
			}
			// A memory missing its name, access, size or start aborts the whole call with null and
			// discards entries already collected, so callers see null rather than a partial set.
			if (memoryName == null) {
				return null;
			}
			if (memoryAttributes.getNamedItem(XMLKEY__MEMORY_ACCESS) == null) {
				return null;
			}
			if (memoryAttributes.getNamedItem(XMLKEY__MEMORY_SIZE) == null) {
				return null;
			}
			if (memoryAttributes.getNamedItem(XMLKEY__MEMORY_START) == null) {
				return null;
			}
			// Arguments go in the order name, access, start, size, isDefaultReg, isThreadx; an
			// absent isDefaultReg becomes "true" and an absent isThreadx becomes "false".
			try {
				memorySet.add(new ScratchMemory(memoryName,
						memoryAttributes.getNamedItem(XMLKEY__MEMORY_ACCESS).getNodeValue(),
						memoryAttributes.getNamedItem(XMLKEY__MEMORY_START).getNodeValue(),
						memoryAttributes.getNamedItem(XMLKEY__MEMORY_SIZE).getNodeValue(),
						memoryAttributes.getNamedItem(XMLKEY__MEMORY_IS_DEFAULT_REG) == null ?
								"true" : memoryAttributes.getNamedItem(XMLKEY__MEMORY_IS_DEFAULT_REG).getNodeValue(),
								memoryAttributes.getNamedItem(XMLKEY__MEMORY_IS_THREADX) == null ?
										"false" : memoryAttributes.getNamedItem(XMLKEY__MEMORY_IS_THREADX).getNodeValue()));
					} catch (IllegalArgumentException e) {
						// An IllegalArgumentException from ScratchMemory is logged with its
						// message and only that memory is skipped; the loop carries on with the
						// rest.
						MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e, String.format(
								UiMessages.MxScratchFileIdeAdapterChecker_UnSupportedMemoryAccessType_Error_Text,
								e.getMessage()));
					}
		}
		// An empty node list gives an empty set, not null.
		return memorySet;
	}

	/**
	 * @param config
	 * @return CPU core name
	 */
	@Override
	public String getCpuCore(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config, XMLKEY__CPU_CORE);
	}

	/**
	 * @return FPU
	 */
	@Override
	public String getFpu(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config, XMLKEY__FPU);
	}

	/**
	 * @return startup file
	 */
	@Override
	public String getStartupFile(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config, XMLKEY__STARTUPFILE);

	}
	/**
	 * Deprecated; this parser always returns null.
	 */
	@Deprecated
	@Override
	public String getIcFloc(CubeScratchFileConfig config) {
		return null;
	}

	@Deprecated
	@Override
	public String getUsedFreeRTOS(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public boolean isStaticLibraryProject() {
		String isStaticLibraryProject = getStringItemFromRoot(XMLKEY__STATIC_LIBRARY_PROJECT);
        // Case-insensitive match on "true"; an absent value (null) or any other text, such as
        // "yes", gives false.
        if("true".equalsIgnoreCase(isStaticLibraryProject)) { //$NON-NLS-1$
        	return true;
        }
        return false;
	}

	@Override
	protected String getRoot() {
		return "Project";
	}

	@Override
	public String getIocFileName() {
		// Same form as in V1, but because the name is stored bare, "demo" gives "demo.ioc".
		return getRootProjectName() + ".ioc";
	}

}
