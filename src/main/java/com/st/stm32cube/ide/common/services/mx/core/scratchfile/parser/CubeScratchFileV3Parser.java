package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructureEnum;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureServices;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.BootPathSymbol;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileParserIdeAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parser of the multi-project cube scratch file (versions 3.0, 3.1 and 3.2).
 * <p>
 * The root element is {@code <Projects>}. It holds the 2.0 header items ({@code ProjectName} of the root
 * project, {@code ProjectPath}, {@code CMSIS}, {@code HAL_Driver}, {@code Toolchain}, {@code underRoot}...)
 * plus {@code WorkspaceType}, {@code TrustZone}, {@code Structure}, {@code ProjectType},
 * {@code ManifestVersion}, {@code DeviceTree}, {@code ExtMemLoaderDeviceTree}, and one {@code <Project>}
 * element per project. A project holds {@code ProjectName}, {@code ProjectNature}, {@code Secure},
 * {@code Excluded}, its {@code configs/config} elements, its {@code Groups}, {@code sourceEntries} and
 * {@code sourceEntriesToRemove}. A configuration holds the 2.0 items plus {@code mainSourceRepository},
 * {@code sourceStructure}, {@code context}, {@code trustZoneLibrary}, {@code trustZoneLibraryPath},
 * {@code linkerScripts/file/name}, {@code linkerAdditionalLibraries/file/name},
 * {@code threadSafe} (attributes {@code strategy}, {@code lockGlueSourceFile}, {@code lockGlueHeaderFile},
 * {@code endUserLockGlueHeaderFile}), {@code forceLinkerScriptUpdate}, {@code reInitLinkerScript},
 * {@code preBuildCommand} (attribute {@code name}), {@code postBuildCommand}, {@code outputFilesFormat},
 * {@code bootMode}, {@code bootPathSymbols/symbol} (attributes {@code name}, {@code value}),
 * {@code mmtEnabled}, {@code openAMPEnabled}, {@code mmtDefaultSuffixSection}, {@code removeIsrVector},
 * {@code addOTA} and {@code addBootInfo}.
 * <p>
 * Configurations are keyed by project and configuration name. Absent optional items read as null.
 * <p>
 * The {@link CubeScratchFileVxParserAbstract} constructor calls {@link #getProjects()} and
 * {@link #getConfigs()} (and, through the groups, the configuration items) before this class is
 * initialised: this class keeps no state of its own and reads everything from the XML tree.
 */
public class CubeScratchFileV3Parser extends CubeScratchFileV2Parser {

	/* Header */
	private static final String XMLKEY__WORKSPACE_TYPE = "WorkspaceType"; //$NON-NLS-1$
	private static final String XMLKEY__TRUSTZONE = "TrustZone"; //$NON-NLS-1$
	private static final String XMLKEY__STRUCTURE = "Structure"; //$NON-NLS-1$
	private static final String XMLKEY__PROJECT_TYPE = "ProjectType"; //$NON-NLS-1$
	private static final String XMLKEY__MANIFEST_VERSION = "ManifestVersion"; //$NON-NLS-1$
	private static final String XMLKEY__DEVICE_TREE = "DeviceTree"; //$NON-NLS-1$
	private static final String XMLKEY__EXTMEMLOADER_DEVICE_TREE = "ExtMemLoaderDeviceTree"; //$NON-NLS-1$

	/* Project */
	private static final String XMLKEY__SECURE = "Secure"; //$NON-NLS-1$
	private static final String XMLKEY__PROJECT_EXCLUDED = "Excluded"; //$NON-NLS-1$

	/* Config */
	private static final String XMLKEY__MAIN_SOURCE_REPOSITORY = "mainSourceRepository"; //$NON-NLS-1$
	private static final String XMLKEY__SOURCE_STRUCTURE = "sourceStructure"; //$NON-NLS-1$
	private static final String XMLKEY__CONTEXT = "context"; //$NON-NLS-1$
	private static final String XMLKEY__TRUSTZONE_LIBRARY = "trustZoneLibrary"; //$NON-NLS-1$
	private static final String XMLKEY__TRUSTZONE_LIBRARY_PATH = "trustZoneLibraryPath"; //$NON-NLS-1$
	private static final String XMLKEY__LINKER_SCRIPTS = "linkerScripts"; //$NON-NLS-1$
	private static final String XMLKEY__LINKER_ADDITIONAL_LIBRARIES = "linkerAdditionalLibraries"; //$NON-NLS-1$
	private static final String XMLKEY__THREAD_SAFE = "threadSafe"; //$NON-NLS-1$
	private static final String XMLKEY__THREAD_SAFE_STRATEGY = "strategy"; //$NON-NLS-1$
	private static final String XMLKEY__THREAD_SAFE_LOCK_GLUE_SOURCE = "lockGlueSourceFile"; //$NON-NLS-1$
	private static final String XMLKEY__THREAD_SAFE_LOCK_GLUE_HEADER = "lockGlueHeaderFile"; //$NON-NLS-1$
	private static final String XMLKEY__THREAD_SAFE_END_USER_LOCK_GLUE_HEADER = "endUserLockGlueHeaderFile"; //$NON-NLS-1$
	private static final String XMLKEY__FORCE_LINKER_SCRIPT_UPDATE = "forceLinkerScriptUpdate"; //$NON-NLS-1$
	private static final String XMLKEY__REINIT_LINKER_SCRIPT = "reInitLinkerScript"; //$NON-NLS-1$
	private static final String XMLKEY__PRE_BUILD_COMMAND = "preBuildCommand"; //$NON-NLS-1$
	private static final String XMLKEY__PRE_BUILD_COMMAND_NAME = "name"; //$NON-NLS-1$
	private static final String XMLKEY__POST_BUILD_COMMAND = "postBuildCommand"; //$NON-NLS-1$
	private static final String XMLKEY__OUTPUT_FILES_FORMAT = "outputFilesFormat"; //$NON-NLS-1$
	private static final String XMLKEY__BOOT_MODE = "bootMode"; //$NON-NLS-1$
	private static final String XMLKEY__BOOT_PATH_SYMBOLS = "bootPathSymbols"; //$NON-NLS-1$
	private static final String XMLKEY__BOOT_PATH_SYMBOL = "symbol"; //$NON-NLS-1$
	private static final String XMLKEY__BOOT_PATH_SYMBOL_NAME = "name"; //$NON-NLS-1$
	private static final String XMLKEY__BOOT_PATH_SYMBOL_VALUE = "value"; //$NON-NLS-1$
	private static final String XMLKEY__MMT_ENABLED = "mmtEnabled"; //$NON-NLS-1$
	private static final String XMLKEY__OPENAMP_ENABLED = "openAMPEnabled"; //$NON-NLS-1$
	private static final String XMLKEY__MMT_DEFAULT_SUFFIX_SECTION = "mmtDefaultSuffixSection"; //$NON-NLS-1$
	private static final String XMLKEY__REMOVE_ISR_VECTOR = "removeIsrVector"; //$NON-NLS-1$
	private static final String XMLKEY__ADD_OTA = "addOTA"; //$NON-NLS-1$
	private static final String XMLKEY__ADD_BOOT_INFO = "addBootInfo"; //$NON-NLS-1$

	public CubeScratchFileV3Parser(File cubeScratchFile) throws IOException, ParserConfigurationException, SAXException {
		super(cubeScratchFile);
	}

	/**
	 * @return the value, or null when it is empty (XPath reads an absent item as "")
	 */
	private static String nullIfEmpty(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		return value;
	}

	/**
	 * Gets a String item from a project element
	 * @param projectName
	 * @param itemXPathExpressionSuffix
	 * @return the value, or null when the item is absent or empty
	 */
	private String getStringItemFromProject(String projectName, String itemXPathExpressionSuffix) {
		return nullIfEmpty(getStringItemFromRoot(XMLKEY__PROJECT + "[" + XMLKEY__PROJECT_NAME + "=\"" + projectName + "\"]/" //$NON-NLS-1$ //$NON-NLS-2$
				+ itemXPathExpressionSuffix));
	}

	@Override
	protected String getRoot() {
		return XMLKEY__PROJECTS;
	}

	@Override
	public Set<String> getProjects() {
		return getStringSetItemFromRoot(XMLKEY__PROJECT + "/" + XMLKEY__PROJECT_NAME); //$NON-NLS-1$
	}

	@Override
	public Set<CubeScratchFileConfig> getConfigs() {
		Set<CubeScratchFileConfig> configSet = new HashSet<>();
		for (String project : getProjects()) {
			for (String configName : getStringSetItemFromRoot(XMLKEY__PROJECT + "[" + XMLKEY__PROJECT_NAME + "=\"" + project //$NON-NLS-1$ //$NON-NLS-2$
					+ "\"]/" + XMLKEY__CONFIGS + "/" + XMLKEY__CONFIG + "/" + XMLKEY__CONFIG_NAME)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				configSet.add(new CubeScratchFileConfig(project, configName));
			}
		}
		return configSet;
	}

	@Override
	protected Node getConfigNode(CubeScratchFileConfig config) {
		Node configNode = null;
		Node projectNode = getProjectNode(config.getProjectName());
		if (projectNode == null) {
			return configNode;
		}
		try {
			String expression = XMLKEY__CONFIGS + "/" + XMLKEY__CONFIG + "[" + XMLKEY__CONFIG_NAME + "=\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ config.getConfigName() + "\"]"; //$NON-NLS-1$
			configNode = (Node) xpath.evaluate(expression, projectNode, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
		}
		return configNode;
	}

	/**
	 * Gets a String item from a configuration, null when it is absent or empty
	 */
	private String getOptionalStringItemFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix) {
		return nullIfEmpty(getStringItemFromConfig(config, itemXPathExpressionSuffix));
	}

	@Override
	protected void addExcludedFileV3(Set<CubeScratchFileConfig> fileExcludedConfigSet, String fileName) {
		addExcludedFile(fileExcludedConfigSet, fileName);
	}

	// project inputs

	@Override
	public String getWorkspaceType() {
		return nullIfEmpty(getStringItemFromRoot(XMLKEY__WORKSPACE_TYPE));
	}

	@Override
	public String getProjectNature(String projectName) {
		return getStringItemFromProject(projectName, XMLKEY__PROJECT_NATURE);
	}

	@Override
	public String getTrustZoneUsage() {
		return nullIfEmpty(getStringItemFromRoot(XMLKEY__TRUSTZONE));
	}

	@Override
	public String getSecure(String projectName) {
		return getStringItemFromProject(projectName, XMLKEY__SECURE);
	}

	@Override
	public boolean isProjectExcluded(String projectName) {
		return Boolean.parseBoolean(getStringItemFromProject(projectName, XMLKEY__PROJECT_EXCLUDED));
	}

	@Override
	public String getProjectType() {
		return nullIfEmpty(getStringItemFromRoot(XMLKEY__PROJECT_TYPE));
	}

	/**
	 * The project structure named by the root {@code Structure} item, made of the contexts of the configurations.
	 *
	 * @return the project structure, or null when the file names no structure or no configuration names a context of
	 *         it known to the IDE
	 */
	@Override
	public IProjectStructure getProjectStructureObject(CubeScratchFileParserIdeAdapter cubeScratchFileParserIdeAdapter) {
		String structure = nullIfEmpty(getStringItemFromRoot(XMLKEY__STRUCTURE));
		if (structure == null) {
			return null;
		}
		Set<IProjectStructureEnum> contexts = new HashSet<>();
		for (CubeScratchFileConfig config : getConfigs()) {
			IProjectStructureEnum context = ProjectStructureServices.getProjectStructureEnumFromName(getProjectContext(config));
			if (context != null) {
				contexts.add(context);
			}
		}
		if (contexts.isEmpty()) {
			// No IDE project structure context (e.g. the CM7/CM4 contexts of a dual-core structure): projects per CPU/TrustZone
			return null;
		}
		return new ProjectStructure(structure, contexts);
	}

	@Override
	public String getManifestVersion() {
		return nullIfEmpty(getStringItemFromRoot(XMLKEY__MANIFEST_VERSION));
	}

	@Override
	public String getDeviceTreeRepository() {
		return nullIfEmpty(getStringItemFromRoot(XMLKEY__DEVICE_TREE));
	}

	@Override
	public String getExtMemLoaderDeviceTreeRepository() {
		return nullIfEmpty(getStringItemFromRoot(XMLKEY__EXTMEMLOADER_DEVICE_TREE));
	}

	// configs inputs

	@Override
	public String getTrustZoneLibrary(CubeScratchFileConfig config) {
		return getOptionalStringItemFromConfig(config, XMLKEY__TRUSTZONE_LIBRARY);
	}

	@Override
	public String getTrustZoneLibraryPath(CubeScratchFileConfig config) {
		return getOptionalStringItemFromConfig(config, XMLKEY__TRUSTZONE_LIBRARY_PATH);
	}

	@Override
	public String getMainSourceRepository(CubeScratchFileConfig config) {
		return getOptionalStringItemFromConfig(config, XMLKEY__MAIN_SOURCE_REPOSITORY);
	}

	@Override
	public String getSourceStructure(CubeScratchFileConfig config) {
		return getOptionalStringItemFromConfig(config, XMLKEY__SOURCE_STRUCTURE);
	}

	@Override
	public String getProjectContext(CubeScratchFileConfig config) {
		return getOptionalStringItemFromConfig(config, XMLKEY__CONTEXT);
	}

	@Override
	public Set<String> getLinkerScriptFiles(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__LINKER_SCRIPTS + "/" + XMLKEY__FILE + "/" + XMLKEY__FILE_NAME); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Set<String> getLinkerAdditionalLibraries(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__LINKER_ADDITIONAL_LIBRARIES + "/" + XMLKEY__FILE + "/" + XMLKEY__FILE_NAME); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getThreadSafeStrategy(CubeScratchFileConfig config) {
		return nullIfEmpty(getStringAttrFromConfig(config, XMLKEY__THREAD_SAFE, XMLKEY__THREAD_SAFE_STRATEGY));
	}

	@Override
	public String getThreadSafeLockGlueSourceFile(CubeScratchFileConfig config) {
		return nullIfEmpty(getStringAttrFromConfig(config, XMLKEY__THREAD_SAFE, XMLKEY__THREAD_SAFE_LOCK_GLUE_SOURCE));
	}

	@Override
	public String getThreadSafeLockGlueHeaderFile(CubeScratchFileConfig config) {
		return nullIfEmpty(getStringAttrFromConfig(config, XMLKEY__THREAD_SAFE, XMLKEY__THREAD_SAFE_LOCK_GLUE_HEADER));
	}

	@Override
	public String getThreadSafeEndUserLockGlueHeaderFile(CubeScratchFileConfig config) {
		return nullIfEmpty(getStringAttrFromConfig(config, XMLKEY__THREAD_SAFE, XMLKEY__THREAD_SAFE_END_USER_LOCK_GLUE_HEADER));
	}

	@Override
	public boolean isLinkerScriptUpdateForced(CubeScratchFileConfig config) {
		return Boolean.parseBoolean(getStringItemFromConfig(config, XMLKEY__FORCE_LINKER_SCRIPT_UPDATE));
	}

	@Override
	public boolean isReInitLinkerScript(CubeScratchFileConfig config) {
		return Boolean.parseBoolean(getStringItemFromConfig(config, XMLKEY__REINIT_LINKER_SCRIPT));
	}

	@Override
	public String getPostBuildCommand(CubeScratchFileConfig config) {
		return getOptionalStringItemFromConfig(config, XMLKEY__POST_BUILD_COMMAND);
	}

	@Override
	public Map<String, String> getPreBuildCommand(CubeScratchFileConfig config) {
		Map<String, String> commands = new HashMap<>();
		NodeList nodeList = getNodeItemsFromConfig(config, XMLKEY__PRE_BUILD_COMMAND);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node nameNode = nodeList.item(i).getAttributes().getNamedItem(XMLKEY__PRE_BUILD_COMMAND_NAME);
			String command = nodeList.item(i).getTextContent();
			if (nameNode != null && !command.isEmpty()) {
				commands.put(nameNode.getNodeValue(), command);
			}
		}
		return commands;
	}

	@Override
	public String getOutputFilesFormat(CubeScratchFileConfig config) {
		return getOptionalStringItemFromConfig(config, XMLKEY__OUTPUT_FILES_FORMAT);
	}

	@Override
	public String getBootMode(CubeScratchFileConfig config) {
		return getOptionalStringItemFromConfig(config, XMLKEY__BOOT_MODE);
	}

	@Override
	public Set<BootPathSymbol> getBootPathSymbol(CubeScratchFileConfig config) {
		Set<BootPathSymbol> symbols = new HashSet<>();
		NodeList nodeList = getNodeItemsFromConfig(config, XMLKEY__BOOT_PATH_SYMBOLS + "/" + XMLKEY__BOOT_PATH_SYMBOL); //$NON-NLS-1$
		for (int i = 0; i < nodeList.getLength(); i++) {
			NamedNodeMap attributes = nodeList.item(i).getAttributes();
			Node name = attributes.getNamedItem(XMLKEY__BOOT_PATH_SYMBOL_NAME);
			Node value = attributes.getNamedItem(XMLKEY__BOOT_PATH_SYMBOL_VALUE);
			if (name != null && value != null) {
				symbols.add(new BootPathSymbol(name.getNodeValue(), value.getNodeValue()));
			}
		}
		return symbols;
	}

	@Override
	public Boolean isMmtEnabled(CubeScratchFileConfig config) {
		return getBooleanItemFromConfig(config, XMLKEY__MMT_ENABLED);
	}

	@Override
	public Boolean isOpenAMPEnabled(CubeScratchFileConfig config) {
		return getBooleanItemFromConfig(config, XMLKEY__OPENAMP_ENABLED);
	}

	@Override
	public String getMmtDefaultSuffixSection(CubeScratchFileConfig config) {
		return getOptionalStringItemFromConfig(config, XMLKEY__MMT_DEFAULT_SUFFIX_SECTION);
	}

	@Override
	public Boolean isRemoveIsrVector(CubeScratchFileConfig config) {
		return getBooleanItemFromConfig(config, XMLKEY__REMOVE_ISR_VECTOR);
	}

	@Override
	public Boolean isAddOTA(CubeScratchFileConfig config) {
		return getBooleanItemFromConfig(config, XMLKEY__ADD_OTA);
	}

	@Override
	public Boolean isAddBootInfo(CubeScratchFileConfig config) {
		return getBooleanItemFromConfig(config, XMLKEY__ADD_BOOT_INFO);
	}
}
