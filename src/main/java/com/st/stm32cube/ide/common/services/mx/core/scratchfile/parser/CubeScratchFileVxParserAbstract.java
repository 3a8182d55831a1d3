/*
 * Reads a project-generation XML description and answers, per build configuration, questions about
 * toolchain, device, defines, includes, source folders, linked files and libraries. The
 * constructor builds a DOM from the file and walks the group trees, sourceEntries and
 * sourceEntriesToRemove sections to fill per-configuration maps keyed by CubeScratchFileConfig.
 * Scalar and list queries instead evaluate XPath on demand against the inherited root node, below
 * the element named by the subclass's getRoot(), or against the config element matched by name.
 * Several getters memoize on first call and hand back the cached collection itself, so a caller
 * that mutates a result changes every later answer for that configuration. The default getProjects
 * yields a single null project, so the project-scoping branches of the walks only run when a
 * subclass overrides it.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.BootPathSymbol;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileParserIdeAdapter;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchCpuCoreEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchProjectNatureEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchProjectStructureEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Subclasses supply the XML root element name through getRoot and may override getProjects,
 * getConfigs and the many default getters at the end; the overridden methods are also called from
 * this constructor.
 */
public abstract class CubeScratchFileVxParserAbstract extends CubeScratchFileBaseParser implements ICubeScratchFileParser  {
	
	//BEGIN:XMLKey for CMSIS and HAL Driver
	private static final String XMLKEY__CMSIS_REPOSITORY="CMSIS";
	/**
	 * Both keys are read as direct children of the root element, so a missing element yields an
	 * empty string rather than null.
	 */
	private static final String XMLKEY__FW_HAL_DRIVER_REPOSITORY="HAL_Driver";
	//END:XMLKey for CMSIS and HAL Driver

		
	//BEGIN:XMLKey for toolchain Information
	private static final String XMLKEY__TOOLCHAIN="Toolchain";
	private static final String XMLKEY__TOOLVERSION="Toolversion";
	//END:XMLKey for toolchain Information
	
	//BEGIN:XMLKey for files/includes to remove
	protected static final String XMLKEY__FILES_TO_REMOVE="filestoremove";
	/**
	 * Serves three shapes: filestoremove/file/name under a config, file children of a group, and
	 * file children of a sourceEntry.
	 */
	protected static final String XMLKEY__FILE="file";
	private static final String XMLKEY__INCLUDES_TO_REMOVE="inctoremove";
	private static final String XMLKEY__A_INCLUDES="Aincludes";
	private static final String XMLKEY__C_INCLUDES="Cincludes";
	/**
	 * Element holding one include path, under Aincludes or Cincludes, either directly in a config
	 * or inside inctoremove.
	 */
	private static final String XMLKEY__INCLUDE="include";
	//END:XMLKey for files/includes to remove
	
	//BEGIN:XMLKey for Configs Extraction
	protected static final String XMLKEY__PROJECTS="Projects";
	protected static final String XMLKEY__PROJECT="Project";
	protected static final String XMLKEY__PROJECT_NAME="ProjectName";
	protected static final String XMLKEY__CONFIGS="configs";
	protected static final String XMLKEY__CONFIG="config";
	/**
	 * Several keys below share the value "name"; lookups by that tag with getElementsByTagName
	 * match any descendant named name, not only the element's own name child.
	 */
	protected static final String XMLKEY__CONFIG_NAME="name";
	//END:XMLKey for Configs Extraction
	
	
	//BEGIN:XMLKey for Build Configuration
	//BEGIN:XMLKey for device definition
	private static final String XMLKEY__DEVICE="device";
	//END: XMLKey for device definition
	//BEGIN:XMLKey for CPU Clock
	private static final String XMLKEY__CPU_CLOCK="cpuclock";
	//END:XMLKey for CPU Clock
	//BEGIN:XMLKey for Board definition
	private static final String XMLKEY__BOARD="board";
	//END: XMLKey for Board definition
	//BEGIN:XMLKey for Use Debug
	@Deprecated
	private static final String XMLKEY__USE_DEBUG="usedDebug";
	//END: XMLKey for Use Debug
	//BEGIN:XMLKey for Debug Probe definition
	private static final String XMLKEY__DEBUG_PROBE= "debugprobe";
	//END: XMLKey for Debug Probe definition
	//BEGIN:XMLKey for Optimization 
	private static final String XMLKEY__OPTIMIZATION="optimization";
	//END: XMLKey for Optimization 
	//BEGIN:XMLKey for icfloc 
	private static final String XMLKEY__ICFLOC="icfloc";
	//END: XMLKey for icfloc 
	//BEGIN:XMLKey for predefined Macro symbols asm/C 
	private static final String XMLKEY__A_DEFINES="Adefines";
	private static final String XMLKEY__C_DEFINES="Cdefines";
	/**
	 * Define entries sit under Adefines or Cdefines, either directly in a config or inside
	 * definestoremove.
	 */
	private static final String XMLKEY__DEFINE="define";
	//END: XMLKey for predefined Macro symbols asm/C 
	//BEGIN:XMLKey for RTOS definition 
	private static final String XMLKEY__USED_FREE_RTOS="UsedFreeRTOS";
	//END: XMLKey for RTOS definition 
	//BEGIN:XMLKey for predefined Macro symbols to be removed 
	private static final String XMLKEY__DEFINES_TO_REMOVE="definestoremove";
	//END: XMLKey for predefined Macro symbols to be removed
	//END: XMLKey for Build Configuration
	
	
	//BEGIN:XMLKey for Configuration Values Extraction
	private static final String XMLKEY__UNDER_ROOT="underRoot";
	//END:XMLKey for Configuration Values Extraction
	
	//BEGIN:XMLKey for CubeScratch File Name
	protected static final String XMLKEY__FILE_NAME="name";
	//END:XMLKey for CubeScratch File Name
	
	//BEGIN:XMLKey for files to be parsed  
	private static final String XMLKEY__SOURCEENTRIESTOREMOVE="sourceEntriesToRemove";
	private static final String XMLKEY__SOURCEENTRIES="sourceEntries";
	private static final String XMLKEY__SOURCEENTRY="sourceEntry";
	/**
	 * Same tag as a file's name element, so a sourceEntry's name lookup can also reach the names
	 * of its nested files.
	 */
	private static final String XMLKEY__SOURCEENTRY_NAME="name";
	//END:XMLKey for files to be parsed 
	
	//BEGIN:XMLKey for files and Group Source Files
	private static final String XMLKEY__GROUPS="Groups";
	private static final String XMLKEY__GROUP="group";
	private static final String XMLKEY__GROUP_NAME="name";
	private static final String XMLKEY__FILENAME="name";
	private static final String XMLKEY__EXCLUDED_CONFIGS="excluded";
	/**
	 * An excluded element lists one configuration child per configuration name that the enclosing
	 * group, file or source entry does not apply to.
	 */
	protected static final String XMLKEY__EXCLUDED_CONFIG="configuration";
	//END:XMLKey for files and Group Source Files
	
	//BEGIN:XMLKey ForceDebugOptimization
	private static final String XMLKEY__FORCEDDEUBOPTIMIZATION="ForceDebugOptimization";
	//END:XMLKey for ForceDebugOptimization

	//BEGIN: Variables for Source files Parsing
	private Map<CubeScratchFileConfig,Set<String>> excludedFileMap;
	
	/**
	 * Per config: key is the directory path (entry name, or entry name plus separator plus file
	 * name), value is the entry name it came from.
	 */
	private Map<CubeScratchFileConfig,Map<String,String>> sourceEntryMap;
	
	/**
	 * Per config: directory paths to drop, built the same way as sourceEntryMap keys.
	 */
	private Map<CubeScratchFileConfig,Set<String>> sourceEntryToRemoveMap;
	
	/**
	 * Per config: source path mapped to its destination path in the project; for a folder-only
	 * group both key and value are the group folder path.
	 */
	private Map<CubeScratchFileConfig,Map<String,String>> linkedFileMap;
	
	/**
	 * Per config: library file names in first-seen order with duplicates skipped, stored exactly
	 * as written in the XML.
	 */
	private Map<CubeScratchFileConfig,Collection<String>> linkedLibraryMap;
	
	/**
	 * Kept only so the constructor can parse it again into its own DOM.
	 */
	private File cubeScratchFile;
	//END: Variables for Source files Parsing
	
	protected Map<CubeScratchFileConfig,Set<String>> filesToRemovePerfCache;
	/**
	 * Caches are filled on the first request for a config and never cleared, so answers stay fixed
	 * for the life of the parser.
	 */
	private Map<CubeScratchFileConfig,Collection<String>> cIncludesPerfCache;
	private Map<CubeScratchFileConfig,Set<String>> cIncludesToRemovePerfCache;
	private Map<CubeScratchFileConfig,Collection<String>> linkedLibrariesPerfCache;
	private Map<CubeScratchFileConfig,Set<String>> linkedLibrariesToRemovePerfCache;
	private Map<CubeScratchFileConfig,Set<String>> excludedFilesPerfCache;
	private Map<CubeScratchFileConfig,Map<String,String>> linkedFilesPerfCache;

	
	/**
	 * Throws if the parser cannot be configured, the file cannot be read or it is not well-formed
	 * XML; nothing is partially usable in that case because the exception leaves the constructor.
	 */
	public CubeScratchFileVxParserAbstract(File cubeScratchFile)  throws ParserConfigurationException, SAXException, IOException {
		super(cubeScratchFile);
		this.cubeScratchFile=cubeScratchFile;
		
		//Initialize for Performance Caching
		this.filesToRemovePerfCache=new HashMap<>();
		this.cIncludesPerfCache= new HashMap<>();
		this.cIncludesToRemovePerfCache= new HashMap<>();
		this.linkedLibrariesPerfCache=new HashMap<>();
		this.linkedLibrariesToRemovePerfCache=new HashMap<>();
		this.excludedFilesPerfCache=new HashMap<>();
		this.linkedFilesPerfCache=new HashMap<>();
		
		//BEGIN: Initialize fields for source file parsing
		linkedFileMap=new HashMap<>();
		linkedLibraryMap=new HashMap<>();
		excludedFileMap=new HashMap<>();
		sourceEntryMap=new HashMap<>();
		sourceEntryToRemoveMap=new HashMap<>();
		//END: Initialize fields for source file parsing
		
		//BEGIN: Add source files under groups for each config
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//Do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// External parameter entities and external DTD loading are also disabled, so parsing never
		// fetches anything beyond the file itself.
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Entity references are left unexpanded rather than replaced by their text.
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(this.cubeScratchFile); 	
		// Merges adjacent text nodes so each getTextContent call returns the whole value of an
		// element.
		doc.getDocumentElement().normalize();
		Element root = doc.getDocumentElement();
		// Each walk gets the config set read through the inherited root by XPath, while the
		// traversal itself runs over this local DOM. Any override of getProjects, getConfigs or
		// getRoot reached from here runs before subclass field initializers, so it must not rely
		// on subclass instance state.
		parseGroups(root, getConfigs());
		parseSourceEntries(root, getConfigs());
		parseSourceEntriesToRemove(root, getConfigs());
		//END: Add source files under groups for each config
	}

	/**
	 * Resolves the Eclipse project at workspace path plus separator plus the root project
	 * repository, both computed from isUnderRoot, the workspace path and getProjectType.
	 */
	private IProject getRootProject() {
		IProject project=null;
		String projectName= getRootProjectName();
		String projectRepository = CubeScratchFileParserIdeAdapter.getWorkspacePath(isUnderRoot(), getWorkspacePath())+File.separator+
				CubeScratchFileParserIdeAdapter.getRootProjectRepository(isUnderRoot(), getWorkspacePath(), getProjectType());
		try{
			// A CoreException is logged and the method returns null, which addLinkedFile treats
			// like a project without the expected nature.
			project=ProjectUtilities.getProject(projectRepository, projectName);
		}catch(CoreException e){
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return project;
	}
	/**
	 * Return the candidate XML base to parse
	 * @return
	 */
	protected abstract String getRoot();
	
	/**
	 * Gets node items from Element
	 * @param element
	 * @param itemXPathExpressionSuffix
	 * @return
	 */
	private NodeList getNodeItemsFromElement(Element element, String itemXPathExpressionSuffix) {
		// The expression is evaluated relative to the given element, so a bare name such as
		// "Groups" selects its child elements of that name; null comes back only after a logged
		// expression error.
		NodeList nodes=null;
		try {
			String expression=itemXPathExpressionSuffix;
			nodes=(NodeList)xpath.evaluate(expression, element,XPathConstants.NODESET);			
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return nodes;
	}
	
	/**
	 * Gets node items from Config
	 * @param config
	 * @param itemXPathExpressionSuffix
	 * @return
	 */
	protected NodeList getNodeItemsFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix) {
		// Returns null without evaluating when no config element matches the config's name.
		NodeList nodes=null;
		Node configNode= getConfigNode(config);
		if(configNode==null) {
			return nodes;
		}
		try {
			String expression=itemXPathExpressionSuffix;
			nodes=(NodeList)xpath.evaluate(expression, configNode,XPathConstants.NODESET);			
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return nodes;
	}
	
	/**
	 * Gets a String item from root
	 * @param itemXPathExpressionSuffix
	 * @return
	 */
	public String getStringItemFromRoot(String itemXPathExpressionSuffix) {
		// Builds an absolute path under the subclass root: with getRoot() returning "R" and the
		// suffix "Toolchain", the expression is "/R/Toolchain". XPath string conversion gives ""
		// when nothing matches, so null appears only after a logged expression error.
		String value=null;
		try {
			String expression="/"+getRoot()+"/"+itemXPathExpressionSuffix;
			value=(String)xpath.evaluate(expression, root,XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return value;
	}
	
	/**
	 * Gets a Boolean item from root
	 * @param itemXPathExpressionSuffix
	 * @return
	 */
	protected Boolean getBooleanItemFromRoot(String itemXPathExpressionSuffix) {
		Boolean value=null;
		try {
			String expression="/"+getRoot()+"/"+itemXPathExpressionSuffix;
			// Boolean.valueOf is true only for a case-insensitive "true"; a missing element gives
			// "" and therefore false.
			value=Boolean.valueOf((String)xpath.evaluate(expression, root,XPathConstants.STRING));
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return value;
	}
	
	/**
	 * Gets a String Set item from root
	 * @param itemXPathExpressionSuffix
	 * @return
	 */
	protected Set<String> getStringSetItemFromRoot(String itemXPathExpressionSuffix) {
		// Every matching node's text is collected, with empty texts skipped and duplicates
		// collapsing in the set; an expression error is logged and the set filled so far is
		// returned.
		Set<String> stringSet= new HashSet<>();
		try {
			String expression="/"+getRoot()+"/"+itemXPathExpressionSuffix;
			NodeList nodeList=(NodeList)xpath.evaluate(expression, root,XPathConstants.NODESET);			
			for(int i=0;i<nodeList.getLength();i++) {
				String text=nodeList.item(i).getTextContent();
				if(!text.isEmpty()) {
					stringSet.add(nodeList.item(i).getTextContent());
				}
			}
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return stringSet;
	}
	
	/**
	 * Gets a String item from a configuration
	 * @param config
	 * @param itemXPathExpressionSuffix
	 * @return
	 */
	protected String getStringItemFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix) {
		// Returns null when the config element is missing and "" when the config exists but the
		// item does not.
		String value=null;
		Node configNode= getConfigNode(config);
		if(configNode==null) {
			return value;
		}
		try {
			String expression=itemXPathExpressionSuffix;
			value=(String)xpath.evaluate(expression, configNode,XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return value;
	}
	
	/**
	 * Scans the matches in document order and returns the named attribute of the first node that
	 * carries it, or "" when none does.
	 */
	protected String getStringAttrFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix, String attribute) {
		String value="";
		String expression=itemXPathExpressionSuffix;
		NodeList nodeList=getNodeItemsFromConfig(config,expression);
		for(int i=0;i<nodeList.getLength();i++) {
			NamedNodeMap itemAttributes=nodeList.item(i).getAttributes();
			if(itemAttributes.getNamedItem(attribute)!=null) {
				value=itemAttributes.getNamedItem(attribute).getNodeValue();
				return value;
			}
		}
		return value;
	}
	
	/**
	 * Gets a Boolean item from a configuration
	 * @param config
	 * @param itemXPathExpressionSuffix
	 * @return
	 */
	protected Boolean getBooleanItemFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix) {
		// Boolean.parseBoolean treats anything other than a case-insensitive "true", including an
		// empty string, as false.
		Boolean value=null;
		Node configNode= getConfigNode(config);
		if(configNode==null) {
			return value;
		}
		try {
			String expression=itemXPathExpressionSuffix;
			value=Boolean.parseBoolean((String)xpath.evaluate(expression, configNode,XPathConstants.STRING));
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return value;
	}
	
	/**
	 * Gets a String Set item from a configuration
	 * @param config
	 * @param itemXPathExpressionSuffix
	 * @return
	 */
	protected Set<String> getStringSetItemFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix) {
		// Same items as getStringCollectionItemFromConfig, but any document order is lost in the
		// HashSet.
		Set<String> stringSet= new HashSet<>();
		stringSet.addAll(getStringCollectionItemFromConfig(config,itemXPathExpressionSuffix));
		return stringSet;
	}
	
	/**
	 * Gets a String Collection item from a configuration
	 * @param config
	 * @param itemXPathExpressionSuffix
	 * @return
	 */
	protected Collection<String> getStringCollectionItemFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix) {
		// Returns null when the config element is missing; otherwise an ordered list of the
		// non-empty texts, first occurrence kept. Example: texts "A", "", "B", "A" give the list
		// [A, B]. The duplicate check is a linear contains per item.
		Node configNode= getConfigNode(config);
		if(configNode==null) {
			return null;
		}
		List<String> stringSet= new ArrayList<>();
		try {
			String expression=itemXPathExpressionSuffix;
			NodeList nodeList=(NodeList)xpath.evaluate(expression, configNode,XPathConstants.NODESET);			
			for(int i=0;i<nodeList.getLength();i++) {
				String text=nodeList.item(i).getTextContent();
				if(text!=null && !text.isEmpty() && !stringSet.contains(text)) {
					stringSet.add(text);
				}
			}
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return stringSet;
	}
	
	
	@Override
	public String getLocalCmsisRepository() {
		// Read from the root level, not from a configuration, so every config shares these values.
		return getStringItemFromRoot(XMLKEY__CMSIS_REPOSITORY);
	}

	
	@Override
	public String getReferenceHalDriversRepository() {
		return getStringItemFromRoot(XMLKEY__FW_HAL_DRIVER_REPOSITORY);
	}

	
	@Override
	public String getToolChain() {
		return getStringItemFromRoot(XMLKEY__TOOLCHAIN);
	}

	
	@Override
	public String getToolVersion() {
		return getStringItemFromRoot(XMLKEY__TOOLVERSION);
	}

	
	@Override
	public boolean isUnderRoot() {
		// Only a case-insensitive "false" turns this off: "FALSE" gives false, while a missing
		// element ("") or "no" gives true.
		String isUnderRoot= getStringItemFromRoot(XMLKEY__UNDER_ROOT);
		if("false".equalsIgnoreCase(isUnderRoot)) {
			return false;
		}
		return true;
	}

	
	@Override
	public Set<String> getFilesToRemove(CubeScratchFileConfig config) {
		// Cached per config on the first call. Each listed name is resolved against the workspace:
		// if workspace/name exists on disk the absolute path is stored, otherwise the raw name is
		// kept. Example: "Core/x.c" present in the workspace becomes its absolute path, "y.c"
		// absent stays "y.c".
		if(!filesToRemovePerfCache.containsKey(config)) {
			filesToRemovePerfCache.put(config,new HashSet<>());
			Set<String> fileSet=new HashSet<>();
			//To handle workspace full path for scratch-file list
			for (String file : getStringSetItemFromConfig(config, XMLKEY__FILES_TO_REMOVE +"/"+ XMLKEY__FILE+"/"+"name")) {
				if(FileUtils.exists(new File(getWorkspacePath(), file))) {
					fileSet.add(new File(getWorkspacePath(), file).getAbsolutePath());
				}else{
					fileSet.add(file);
				}
			}
			filesToRemovePerfCache.get(config).addAll(fileSet);
		}
		return filesToRemovePerfCache.get(config);
	}

	
	@Override
	public Set<String> getAIncludesToRemove(CubeScratchFileConfig config) {
		// Not cached, unlike the C-include variant, so each call runs the XPath query again.
		return getStringSetItemFromConfig(config, XMLKEY__INCLUDES_TO_REMOVE+"/"+XMLKEY__A_INCLUDES+"/"+XMLKEY__INCLUDE);
	}

	
	@Override
	public Set<String> getCIncludesToRemove(CubeScratchFileConfig config) {
		// The cached set is the object returned to every caller for this config.
		if(!cIncludesToRemovePerfCache.containsKey(config)) {
			this.cIncludesToRemovePerfCache.put(config,new HashSet<>());
			this.cIncludesToRemovePerfCache.get(config).addAll(getStringSetItemFromConfig(config, XMLKEY__INCLUDES_TO_REMOVE+"/"+XMLKEY__C_INCLUDES+"/"+XMLKEY__INCLUDE));
		}
		return cIncludesToRemovePerfCache.get(config);
	}
	
	
	@Override
	public Set<String> getProjects(){
		// An anonymous HashSet subclass holding one null element; the walks therefore run once
		// with project null, scanning the whole root and keeping every config. Being an anonymous
		// class created in an instance method, it keeps a reference to this parser.
		return new HashSet<String>() {
			private static final long serialVersionUID = 1L;

			{
				add(null);
			}
		};
	}
	
	@Override
	public Set<CubeScratchFileConfig> getConfigs(){
		// Rebuilt on every call from the distinct config names; each config has a null project
		// name, and map lookups elsewhere depend on CubeScratchFileConfig equality for these
		// instances.
		Set<CubeScratchFileConfig> configSet = new HashSet<>();
		Set<String> configNames= new HashSet<>();
		configNames.addAll(getStringSetItemFromRoot(XMLKEY__CONFIGS+"/"+XMLKEY__CONFIG+"/"+XMLKEY__CONFIG_NAME));
		for(String configName:configNames) {
			configSet.add(new CubeScratchFileConfig(null,configName));
		}
		return configSet;
	}

	/**
	 * Gets node corresponding to a given Project
	 * @param project
	 * @return
	 */
	protected Node getProjectNode(String project) {
		Node projectNode=null;
		try {
			// The project name is inserted between double quotes: project "P" under root "R" gives
			// "/R/Project[ProjectName=\"P\"]". The first match is returned, null when none
			// matches; a name containing a double quote makes the expression invalid, which is
			// logged and yields null.
			String expression="/"+getRoot()+"/"+XMLKEY__PROJECT+"["+XMLKEY__PROJECT_NAME+"=\""+project+"\"]";
			
			projectNode=(Node)xpath.evaluate(expression, root,XPathConstants.NODE);
		
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return projectNode;
	}
	
	/**
	 * Get node corresponding to a Configuration
	 * @param config
	 * @return
	 */
	protected Node getConfigNode(CubeScratchFileConfig config) {
		Node configNode=null;
		try {
			String configName= config.getConfigName();
			
			// Same pattern for configs: "Debug" under root "R" gives
			// "/R/configs/config[name=\"Debug\"]", and the first matching element is used.
			String expression="/"+getRoot()+"/"+XMLKEY__CONFIGS+"/"+XMLKEY__CONFIG+"["+XMLKEY__CONFIG_NAME+"=\""+configName+"\"]";
			
			configNode=(Node)xpath.evaluate(expression, root,XPathConstants.NODE);
		
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		return configNode;
	}
	
	@Override
	public String getDevice(CubeScratchFileConfig config) {	
		// Like the other plain config getters, returns null for an unknown config and "" for a
		// missing element.
		return getStringItemFromConfig(config,XMLKEY__DEVICE);
	}
	
	
	@Override
	public String getCpuClock(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config,XMLKEY__CPU_CLOCK);
	}

	
	@Override
	public String getBoard(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config,XMLKEY__BOARD);
	}
	
	
	@Deprecated
	@Override
	public Boolean isUseDebug(CubeScratchFileConfig config) {
		// Reads the usedDebug element; kept only for compatibility, as marked deprecated.
		return getBooleanItemFromConfig(config,XMLKEY__USE_DEBUG);
	}
	
	
	@Override
	public String getDebugProbe(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config,XMLKEY__DEBUG_PROBE);
	}
	
	
	@Override
	public String getOptimization(CubeScratchFileConfig config){
		return getStringItemFromConfig(config,XMLKEY__OPTIMIZATION);
	}
	
	@Override
	public boolean isDebugBuildConfigOptimizationForced(CubeScratchFileConfig config) {
		// parseBoolean on null is false, so an unknown config reads as not forced.
		return Boolean.parseBoolean(getStringItemFromConfig(config,XMLKEY__FORCEDDEUBOPTIMIZATION));
	}
	
	@Override
	public String getIcFloc(CubeScratchFileConfig config){
		return getStringItemFromConfig(config,XMLKEY__ICFLOC);
	}
	
	
	@Override
	public String getUsedFreeRTOS(CubeScratchFileConfig config){
		// Returned as raw text, not converted to a boolean.
		return getStringItemFromConfig(config,XMLKEY__USED_FREE_RTOS);
	}
	
	
	@Override
	public Set<String> getADefinesToRemove(CubeScratchFileConfig config) {
		// Uncached; each call re-queries and returns a fresh set.
		return getStringSetItemFromConfig(config,XMLKEY__DEFINES_TO_REMOVE+"/"+XMLKEY__A_DEFINES+"/"+XMLKEY__DEFINE);
	}
	
	
	@Override
	public Set<String> getCDefinesToRemove(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config,XMLKEY__DEFINES_TO_REMOVE+"/"+XMLKEY__C_DEFINES+"/"+XMLKEY__DEFINE);
	}
	
	
	@Override
	public Collection<String> getADefines(CubeScratchFileConfig config) {
		// Order-preserving and duplicate-free, as built by getStringCollectionItemFromConfig.
		return getStringCollectionItemFromConfig(config,XMLKEY__A_DEFINES+"/"+XMLKEY__DEFINE);
	}
	
	
	@Override
	public Set<String> getLinkedLibrariesToRemove(CubeScratchFileConfig config){
		if(!linkedLibrariesToRemovePerfCache.containsKey(config)) {
			this.linkedLibrariesToRemovePerfCache.put(config,new HashSet<>());
			// Uses the same workspace-resolved paths as getFilesToRemove, copied into a separate
			// cached set so the two caches do not share an object.
			this.linkedLibrariesToRemovePerfCache.get(config).addAll(getFilesToRemove(config));
		}
		return linkedLibrariesToRemovePerfCache.get(config);
	}
	
	
	@Override
	public Collection<String> getCDefines(CubeScratchFileConfig config) {
		return getStringCollectionItemFromConfig(config,XMLKEY__C_DEFINES+"/"+XMLKEY__DEFINE);
	}

	
	@Override
	public Collection<String> getAIncludes(CubeScratchFileConfig config) {
		// Uncached; the C include list below is cached instead.
		return getStringCollectionItemFromConfig(config,XMLKEY__A_INCLUDES+"/"+XMLKEY__INCLUDE);
	}

	
	@Override
	public Collection<String> getCIncludes(CubeScratchFileConfig config) {	
		// The cached list keeps the XML order; callers receive this same list on every call.
		if(!cIncludesPerfCache.containsKey(config)) {
			this.cIncludesPerfCache.put(config,new ArrayList<>());
			this.cIncludesPerfCache.get(config).addAll(getStringCollectionItemFromConfig(config,XMLKEY__C_INCLUDES+"/"+XMLKEY__INCLUDE));
		}
		return this.cIncludesPerfCache.get(config);
	}
	
	@Override
	public Map<String,String> getSourceEntries(CubeScratchFileConfig config) {
		// A fresh copy each call, so callers may modify it; an unknown config gives an empty map.
		Map<String,String> sourceEntries= new HashMap<>();	
		if(this.sourceEntryMap.containsKey(config)) {
			sourceEntries.putAll(this.sourceEntryMap.get(config));
		}
		return sourceEntries; 
	}
	
	@Override
	public Set<String> getSourceEntriesToRemove(CubeScratchFileConfig config) {
		// A fresh copy each call; an unknown config gives an empty set.
		Set<String> sourceEntryToRemoveSet=new HashSet<>();
		if(this.sourceEntryToRemoveMap.containsKey(config)) {
			sourceEntryToRemoveSet.addAll(this.sourceEntryToRemoveMap.get(config));
		}
		return sourceEntryToRemoveSet;
	}
	
	@Override
	public Set<String> getExcludedFileSet(CubeScratchFileConfig config){
		// Copies excludedFileMap's set for this config on the first call; entries added through
		// addExcludedFile for that config afterwards are not reflected.
		if(!excludedFilesPerfCache.containsKey(config)) {
			this.excludedFilesPerfCache.put(config,new HashSet<>());
			Set<String> excludedFileSet= new HashSet<>();
			if(excludedFileMap.containsKey(config)) {
				excludedFileSet.addAll(excludedFileMap.get(config));
			}
			this.excludedFilesPerfCache.get(config).addAll(excludedFileSet);
		}
		return excludedFilesPerfCache.get(config);
	}
	
	/**
	 * Parse groups recursively for a selected root
	 * @param rootElement
	 * @param primaryValidConfigSet
	 */
	private void parseGroups(Element rootElement, Set<CubeScratchFileConfig> primaryValidConfigSet) {
		// For each project, picks the element to scan and narrows the config set to that project's
		// configs; with the default single null project it scans the whole root with all configs.
		// Top-level groups are taken both directly under that element and under any Groups child.
		Element currentElement=rootElement;
		for(String project:this.getProjects()) {
			Set<CubeScratchFileConfig> projectPrimaryValidConfigSet= new HashSet<>();
			projectPrimaryValidConfigSet.addAll(primaryValidConfigSet);
			if(project!=null) {
				Node projectNode=getProjectNode(project);
				// getProjectNode returns null when no Project element matches, so a subclass
				// listing projects must have one matching element per name.
				if(projectNode.getNodeType()==Node.ELEMENT_NODE) {
					currentElement=((Element)projectNode);
				}
				Set<CubeScratchFileConfig> outOfProjectScopePrimaryValidConfigSet= new HashSet<>();
				for(CubeScratchFileConfig config:primaryValidConfigSet) {
					if(!project.equals(config.getProjectName())) {
						outOfProjectScopePrimaryValidConfigSet.add(config);
					}
				}
				projectPrimaryValidConfigSet.removeAll(outOfProjectScopePrimaryValidConfigSet);
			}
			
			// A HashSet gives no fixed order between the root and the Groups elements; when the
			// same source file appears under several of them, whichever is processed last decides
			// its destination in linkedFileMap.
			Set<Element> groupRoots= new HashSet<>();		
			groupRoots.add(currentElement);
			
			// A relative XPath, so only direct Groups children of the current element are taken.
			NodeList groupsList= getNodeItemsFromElement(currentElement, XMLKEY__GROUPS);
			for(int j=0;j<groupsList.getLength();j++) {
				if(groupsList.item(j).getNodeType()==Node.ELEMENT_NODE) {
					groupRoots.add(((Element)groupsList.item(j)));
				}		
			}
			
			for(Element groupRoot:groupRoots) {
				NodeList groupList=groupRoot.getChildNodes();
				for(int i=0;i<groupList.getLength();i++) {
					Node groupNode=groupList.item(i);
					if(groupNode.getNodeName().equals(XMLKEY__GROUP) && groupNode.getNodeType()==Node.ELEMENT_NODE) {
						Element groupElement=(Element)groupNode;
						parseGroup(groupElement, projectPrimaryValidConfigSet);
					}
				}
			}
		}
	}
	
	/**
	 * Parse Group Recursively
	 * @param groupElement
	 * @param primaryValidConfigSet
	 */
	private void parseGroup(Element groupElement, Set<CubeScratchFileConfig> primaryValidConfigSet) {
		//Evaluate Excluded Config List for the Group
		NodeList excludedConfigList=null;
		// Only excluded children of this group count here; the file loop below looks for excluded
		// elements separately.
		try {
			excludedConfigList = (NodeList) xpath.evaluate(XMLKEY__EXCLUDED_CONFIGS, groupElement, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		
		//Add configs where group is applicable
		Set<CubeScratchFileConfig> validConfigSet = new HashSet<>();
		// The group's configs are the inherited set minus the configs it excludes, and this
		// narrowed set is what files and sub-groups start from.
		validConfigSet.addAll(getValidConfigSet(excludedConfigList,primaryValidConfigSet));
		
		//GetFileList
		NodeList fileList=groupElement.getChildNodes();
		// The flag clears only for a file that has a name element or for a sub-group; file
		// elements without a name leave the group treated as an empty folder.
		boolean isDirectoryGroup = true; // A group is considered as folder if it has neither files nor sub-groups
		for (int j = 0; j < fileList.getLength(); j++) {
			Node fileNode = fileList.item(j);
			if (fileNode.getNodeName().equals(XMLKEY__FILE) && fileNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fileElement = (Element) fileNode;
			
				//Evaluate Excluded Config List for the File
				Set<CubeScratchFileConfig> fileValidConfigSet = new HashSet<>();
				// getElementsByTagName searches every descendant of the file element, not only its
				// direct children.
				if(fileElement.getElementsByTagName(XMLKEY__EXCLUDED_CONFIGS).getLength()>0) {
					fileValidConfigSet.addAll(getValidConfigSet(fileElement.getElementsByTagName(XMLKEY__EXCLUDED_CONFIGS),validConfigSet));
				} else {
					fileValidConfigSet.addAll(validConfigSet);
				}
			
				if(fileElement.getElementsByTagName(XMLKEY__FILENAME).getLength()>0) {
					String fileName=fileElement.getElementsByTagName(XMLKEY__FILENAME).item(0).getTextContent();
					// The suffix test is case-sensitive: "libm.a" becomes a linked library, while
					// "X.LIB" is handled as an ordinary linked file.
					if(fileName.endsWith(".a") || fileName.endsWith(".lib")) {
						addLinkedLibrary(fileValidConfigSet,groupElement, fileName);
						isDirectoryGroup = false;
					}else {
						addLinkedFile(fileValidConfigSet,groupElement, fileName);
						isDirectoryGroup = false;
					}
				}
			}
		}
		
		//Parse each sub-group
		NodeList subGroupList=groupElement.getChildNodes();
		for(int j=0;j<subGroupList.getLength();j++) {
			Node subGroupNode = subGroupList.item(j);
			if (subGroupNode.getNodeName().equals(XMLKEY__GROUP) && subGroupNode.getNodeType() == Node.ELEMENT_NODE) {
				Element subGroupElement = (Element) subGroupNode;
				isDirectoryGroup=false;
				// Sub-groups inherit this group's narrowed set, so exclusions accumulate down the
				// tree. Example: with {Debug, Release} inherited and this group excluding Release,
				// every sub-group starts from {Debug} and cannot bring Release back.
				parseGroup(subGroupElement, validConfigSet);
			}
		}
		if(isDirectoryGroup) {
			// An empty group still yields a folder entry, keyed and valued by its own folder path.
			addLinkedFile(validConfigSet, groupElement, null);
		}
	}
	
	/**
	 * Looks only at sourceEntries elements that are direct children of the chosen element, and at
	 * sourceEntry elements directly inside them; project scoping matches parseGroups.
	 */
	private void parseSourceEntries(Element rootElement, Set<CubeScratchFileConfig> primaryValidConfigSet) {
		Element currentElement=rootElement;
		for(String project:this.getProjects()) {
			Set<CubeScratchFileConfig> projectPrimaryValidConfigSet= new HashSet<>();
			projectPrimaryValidConfigSet.addAll(primaryValidConfigSet);
			if(project!=null) {
				Node projectNode=getProjectNode(project);
				if(projectNode.getNodeType()==Node.ELEMENT_NODE) {
					currentElement=((Element)projectNode);
				}
				Set<CubeScratchFileConfig> outOfProjectScopePrimaryValidConfigSet= new HashSet<>();
				for(CubeScratchFileConfig config:primaryValidConfigSet) {
					if(!project.equals(config.getProjectName())) {
						outOfProjectScopePrimaryValidConfigSet.add(config);
					}
				}
				projectPrimaryValidConfigSet.removeAll(outOfProjectScopePrimaryValidConfigSet);
			}
			NodeList sourceEntriesList=currentElement.getChildNodes();
			for(int i=0;i<sourceEntriesList.getLength();i++) {
				Node sourceEntriesNode=sourceEntriesList.item(i);
				if(sourceEntriesNode.getNodeName().equals(XMLKEY__SOURCEENTRIES) && sourceEntriesNode.getNodeType()==Node.ELEMENT_NODE) {
					Element sourceEntriesElement=(Element)sourceEntriesNode;
					NodeList sourceEntryList=sourceEntriesElement.getChildNodes();
					for(int j=0;j<sourceEntryList.getLength();j++) {
						Node sourceEntryNode=sourceEntryList.item(j);
						if(sourceEntryNode.getNodeName().equals(XMLKEY__SOURCEENTRY) && sourceEntryNode.getNodeType()==Node.ELEMENT_NODE) {
							Element sourceEntryElement=(Element)sourceEntryNode;
							parseSourceEntry(sourceEntryElement, projectPrimaryValidConfigSet);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Parse Source Entry
	 * @param sourceEntryElement
	 * @param primaryValidConfigSet
	 */
	private void parseSourceEntry(Element sourceEntryElement, Set<CubeScratchFileConfig> primaryValidConfigSet) {
		//Evaluate Excluded Config List for the Source Entry
		NodeList excludedConfigList=null;
		// Relative XPath, so only excluded children of this source entry narrow its configs.
		try {
			excludedConfigList = (NodeList) xpath.evaluate(XMLKEY__EXCLUDED_CONFIGS, sourceEntryElement, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		
		//Add configs where Source Entry is applicable
		Set<CubeScratchFileConfig> validConfigSet = new HashSet<>();
		validConfigSet.addAll(getValidConfigSet(excludedConfigList,primaryValidConfigSet));
		
		//Get Source Entry Name
		if(sourceEntryElement.getElementsByTagName(XMLKEY__SOURCEENTRY_NAME).getLength()>0) {
			String dirRootName =sourceEntryElement.getElementsByTagName(XMLKEY__SOURCEENTRY_NAME).item(0).getTextContent();
			
			Map<String, Set<CubeScratchFileConfig>>subDirMap = new HashMap<>();
			
			//GetFileList
			NodeList fileList=sourceEntryElement.getChildNodes();
			for (int j = 0; j < fileList.getLength(); j++) {
				Node fileNode = fileList.item(j);
				if (fileNode.getNodeName().equals(XMLKEY__FILE) && fileNode.getNodeType() == Node.ELEMENT_NODE) {
					Element fileElement = (Element) fileNode;
				
					//Evaluate Excluded Config List for the File
					Set<CubeScratchFileConfig> fileValidConfigSet = new HashSet<>();
					// Configs excluded by a file are reported to addExcludedFileV3 with the
					// entry-relative path. Example: entry "Core", file "main.c", entry configs
					// {Debug, Release}, file excluding Release: it receives {Release} and "Core" +
					// separator + "main.c". This branch reads the file's name element without
					// checking that it exists.
					if(fileElement.getElementsByTagName(XMLKEY__EXCLUDED_CONFIGS).getLength()>0) {
						fileValidConfigSet.addAll(getValidConfigSet(fileElement.getElementsByTagName(XMLKEY__EXCLUDED_CONFIGS),validConfigSet));
						String fileName=fileElement.getElementsByTagName(XMLKEY__FILENAME).item(0).getTextContent();
						Set<CubeScratchFileConfig> fileExcludedConfigSet = new HashSet<>(validConfigSet);
						fileExcludedConfigSet.removeAll(fileValidConfigSet);
						addExcludedFileV3(fileExcludedConfigSet,dirRootName+File.separator+fileName);
					} else {
						fileValidConfigSet.addAll(validConfigSet);
					}
				
					// Keyed by file name, so a repeated name keeps only the config set of its last
					// occurrence.
					if(fileElement.getElementsByTagName(XMLKEY__FILENAME).getLength()>0) {
						String fileName=fileElement.getElementsByTagName(XMLKEY__FILENAME).item(0).getTextContent();
						subDirMap.put(fileName, fileValidConfigSet);
					}
				}
			}
			
			// Entries with an empty name are skipped entirely.
			if(dirRootName!=null && !dirRootName.isEmpty()) {
				if(subDirMap.isEmpty()) {
					// With no file children the whole entry directory is mapped to itself;
					// otherwise each file adds a path made with File.separator. Example: entry
					// "Core" with file "Src" adds "Core" + separator + "Src" mapped to "Core", and
					// "Core" alone is not added.
					addSourceEntry(validConfigSet,dirRootName, dirRootName);
				} else {
					for(String subDir:subDirMap.keySet()) {
						addSourceEntry(subDirMap.get(subDir),dirRootName,dirRootName+File.separator+subDir);
					}
				}
			}
		}
	}
	
	//Do nothing by default
	protected void addExcludedFileV3(Set<CubeScratchFileConfig> fileExcludedConfigSet, String fileName) {
	}

	/**
	 * Same walk as parseSourceEntries, but over sourceEntriesToRemove elements and filling
	 * sourceEntryToRemoveMap.
	 */
	private void parseSourceEntriesToRemove(Element rootElement, Set<CubeScratchFileConfig> primaryValidConfigSet) {
		Element currentElement=rootElement;
		for(String project:this.getProjects()) {
			Set<CubeScratchFileConfig> projectPrimaryValidConfigSet= new HashSet<>();
			projectPrimaryValidConfigSet.addAll(primaryValidConfigSet);
			if(project!=null) {
				Node projectNode=getProjectNode(project);
				if(projectNode.getNodeType()==Node.ELEMENT_NODE) {
					currentElement=((Element)projectNode);
				}
				Set<CubeScratchFileConfig> outOfProjectScopePrimaryValidConfigSet= new HashSet<>();
				for(CubeScratchFileConfig config:primaryValidConfigSet) {
					if(!project.equals(config.getProjectName())) {
						outOfProjectScopePrimaryValidConfigSet.add(config);
					}
				}
				projectPrimaryValidConfigSet.removeAll(outOfProjectScopePrimaryValidConfigSet);
			}
			NodeList sourceEntriesList=currentElement.getChildNodes();
			for(int i=0;i<sourceEntriesList.getLength();i++) {
				Node sourceEntriesNode=sourceEntriesList.item(i);
				if(sourceEntriesNode.getNodeName().equals(XMLKEY__SOURCEENTRIESTOREMOVE) && sourceEntriesNode.getNodeType()==Node.ELEMENT_NODE) {
					Element sourceEntriesElement=(Element)sourceEntriesNode;
					NodeList sourceEntryList=sourceEntriesElement.getChildNodes();
					for(int j=0;j<sourceEntryList.getLength();j++) {
						Node sourceEntryNode=sourceEntryList.item(j);
						if(sourceEntryNode.getNodeName().equals(XMLKEY__SOURCEENTRY) && sourceEntryNode.getNodeType()==Node.ELEMENT_NODE) {
							Element sourceEntryElement=(Element)sourceEntryNode;
							parseSourceEntryToRemove(sourceEntryElement, projectPrimaryValidConfigSet);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Parse Source Entry to remove
	 * @param sourceEntryElement
	 * @param primaryValidConfigSet
	 */
	private void parseSourceEntryToRemove(Element sourceEntryElement, Set<CubeScratchFileConfig> primaryValidConfigSet) {
		//Evaluate Excluded Config List for the Source Entry
		NodeList excludedConfigList=null;
		try {
			excludedConfigList = (NodeList) xpath.evaluate(XMLKEY__EXCLUDED_CONFIGS, sourceEntryElement, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
		}
		
		//Add configs where Source Entry is applicable
		Set<CubeScratchFileConfig> validConfigSet = new HashSet<>();
		validConfigSet.addAll(getValidConfigSet(excludedConfigList,primaryValidConfigSet));
		
		//Get Source Entry Name
		if(sourceEntryElement.getElementsByTagName(XMLKEY__SOURCEENTRY_NAME).getLength()>0) {
			// Unlike parseSourceEntry there is no empty-name check here, so an empty name with no
			// files records "" for the entry's configs.
			String dirRootName =sourceEntryElement.getElementsByTagName(XMLKEY__SOURCEENTRY_NAME).item(0).getTextContent();
			
			Map<String, Set<CubeScratchFileConfig>>subDirMap = new HashMap<>();
			
			//GetFileList
			NodeList fileList=sourceEntryElement.getChildNodes();
			for (int j = 0; j < fileList.getLength(); j++) {
				Node fileNode = fileList.item(j);
				if (fileNode.getNodeName().equals(XMLKEY__FILE) && fileNode.getNodeType() == Node.ELEMENT_NODE) {
					Element fileElement = (Element) fileNode;
				
					//Evaluate Excluded Config List for the File
					Set<CubeScratchFileConfig> fileValidConfigSet = new HashSet<>();
					if(fileElement.getElementsByTagName(XMLKEY__EXCLUDED_CONFIGS).getLength()>0) {
						// A file's own exclusions only narrow which configs drop that sub-path;
						// they report nothing to addExcludedFileV3 here.
						fileValidConfigSet.addAll(getValidConfigSet(fileElement.getElementsByTagName(XMLKEY__EXCLUDED_CONFIGS),validConfigSet));
					} else {
						fileValidConfigSet.addAll(validConfigSet);
					}
				
					if(fileElement.getElementsByTagName(XMLKEY__FILENAME).getLength()>0) {
						String fileName=fileElement.getElementsByTagName(XMLKEY__FILENAME).item(0).getTextContent();
						subDirMap.put(fileName, fileValidConfigSet);
					}
				}
			}
			
			// With no files the entry directory itself is removed for every valid config;
			// otherwise only entry + separator + file for each file's configs.
			if(subDirMap.isEmpty()) {
				addSourceEntryToRemove(validConfigSet,dirRootName);
			} else {
				for(String subDir:subDirMap.keySet()) {
					addSourceEntryToRemove(subDirMap.get(subDir),dirRootName+File.separator+subDir);
				}
			}
		}
	}
	
	/**
	 * Add a linked library for a config
	 * @param validConfigSet
	 * @param groupElement
	 * @param fileName
	 */
	private void addLinkedLibrary(Set<CubeScratchFileConfig> validConfigSet, Element groupElement, String fileName) {
		// The name is stored as written, with no workspace resolution, and a name already present
		// for a config is not added twice.
		for(CubeScratchFileConfig config:validConfigSet) {
			if(!linkedLibraryMap.containsKey(config)) {
				linkedLibraryMap.put(config,new ArrayList<>());
			}
			if(!linkedLibraryMap.get(config).contains(fileName)) {
				linkedLibraryMap.get(config).add(fileName);
			}
		}
	}
	
	/**
	 * Add a linked File for a config
	 * @param validConfigSet
	 * @param groupElement
	 * @param fileName
	 */
	private void addLinkedFile(Set<CubeScratchFileConfig> validConfigSet, Element groupElement, String fileName) {
		// Builds the group folder path by climbing through enclosing group elements. Example: a
		// group HAL inside a group Drivers gives "HAL" + separator, then "Drivers" + separator +
		// "HAL" + separator; the climb stops when no group ancestor is left.
		String rootFolder="";
		Element parentGroupElement=groupElement;
		do {
			rootFolder = getGroupName(parentGroupElement) + File.separator + rootFolder;	
			Node groupParentNode=parentGroupElement.getParentNode();
			parentGroupElement=null;
			// Non-group ancestors, such as a Groups wrapper, are skipped until a group element or
			// the top of the document is reached.
			while(groupParentNode!=null) {
				if(groupParentNode.getNodeType()==Node.ELEMENT_NODE && groupParentNode.getNodeName().equals(XMLKEY__GROUP)) {
					parentGroupElement=(Element)groupParentNode;
					break;
				}
				groupParentNode=groupParentNode.getParentNode();
			}
		}while(parentGroupElement!=null);
		//Linux Compatibility
		rootFolder=SystemPathAdpaterUtils.separatorsToUnix(rootFolder);
		
		// A null name marks a folder-only group from parseGroup, recorded with the folder path as
		// both key and value.
		if(fileName==null) {
			for(CubeScratchFileConfig config:validConfigSet) {
				if(!linkedFileMap.containsKey(config)) {
					linkedFileMap.put(config,new HashMap<>());
				}
				linkedFileMap.get(config).put(rootFolder, rootFolder);
			}
		} else {
			//To handle workspace full path for scratch-file list
			String groupRootFolder=rootFolder;
			for(CubeScratchFileConfig config:validConfigSet) {
				if(!linkedFileMap.containsKey(config)) {
					linkedFileMap.put(config,new HashMap<>());
				}
				
				// each config strips its own base-folder from the group path
				rootFolder=groupRootFolder;
				String srcFile=SystemPathAdpaterUtils.separatorsToUnix(fileName);
				// A file that exists relative to the workspace is keyed by workspace path +
				// separator + name; otherwise it stays the name from the XML.
				if(FileUtils.exists(new File(getWorkspacePath(),srcFile))) {
					srcFile=getWorkspacePath()+File.separator+srcFile;
				}
				// Destination folders are only shortened when the project is not under root;
				// otherwise the full group path is kept.
				if(!isUnderRoot()) {
					//To Remove unexpected base-folder from destination path
					if(getMainSourceRepository(config)==null) {
						// The CPU core short name is inserted into the regex unquoted. With short
						// name "K", the first pattern turns "Proj/K/" into "Proj"; when it does
						// not match at the end, the second turns "Proj/K/Core/" into "Proj/Core/",
						// replacing only the first interior occurrence.
						Pattern localPattern = Pattern.compile("[\\\\/]+"+ScratchCpuCoreEnum.fromString(getCpuCore(config)).toCpuCoreEnum().getShortName()+"[\\\\/]*$");
						Matcher matcher=localPattern.matcher(rootFolder);
						if (matcher.find()){
							rootFolder=matcher.replaceFirst("");
						}				
						localPattern = Pattern.compile("[\\\\/]+"+ScratchCpuCoreEnum.fromString(getCpuCore(config)).toCpuCoreEnum().getShortName()+"[\\\\/]+");
						matcher=localPattern.matcher(rootFolder);
						if (matcher.find()){
							rootFolder=matcher.replaceFirst("/");
						}
					} else {
						boolean done=false;
						try{
							// getRootProject is looked up twice here. A project that is missing or
							// lacks this nature takes the path guarded by the Advanced check,
							// while a project that has it falls through to unconditional
							// simplifying.
							if(getRootProject()==null 
									|| !ProjectUtilities.hasProjectNature(getRootProject(), "com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAProjectNature")
									) {
								done=true;
								//Simplify unless the main source repository is the Advanced structure's primary source folder
								if(!getMainSourceRepository(config).equals(Pattern.quote(ScratchProjectStructureEnum.Advanced.getPrimarySourceFolder()))) {
									rootFolder=simplifyRootFolderPath(config,rootFolder);
								}
							}
						}catch(CoreException e){
							// A CoreException from the nature check leaves done false, so the path
							// is simplified unconditionally below.
							MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(),e);
						}
						
						if(!done) {
							rootFolder=simplifyRootFolderPath(config,rootFolder);
						}
					}
				}
				
				// The destination joins the possibly shortened folder with the source file's base
				// name only, so any directories inside the file's own name do not carry over to
				// the destination.
				String destFileName = SystemPathAdpaterUtils.separatorsToUnix( rootFolder+File.separator+(new File(srcFile)).getName());
				// Keyed by source path, so the same file listed twice for a config keeps the
				// destination from its last occurrence.
				linkedFileMap.get(config).put(srcFile, destFileName);
			}		
		}
	}

	/**
	 * Strips the main source repository folder from the root folder path
	 * @param config
	 * @param rootFolder
	 * @return
	 */
	private String simplifyRootFolderPath(CubeScratchFileConfig config, String rootFolder) {
		// Same two-step stripping as the CPU-core case, using the main source repository value as
		// a regex fragment: a trailing segment is removed, otherwise the first interior segment is
		// replaced by "/".
		Pattern localPattern = Pattern.compile("[\\\\/]+"+getMainSourceRepository(config)+"[\\\\/]*$");
		Matcher matcher=localPattern.matcher(rootFolder);
		if (matcher.find()){
			rootFolder=matcher.replaceFirst("");
		}				
		localPattern = Pattern.compile("[\\\\/]+"+getMainSourceRepository(config)+"[\\\\/]+");
		matcher=localPattern.matcher(rootFolder);
		if (matcher.find()){
			rootFolder=matcher.replaceFirst("/");
		}
		return rootFolder;
	}

	/**
	 * Gets Group Name
	 * @param groupElement
	 * @return
	 */
	private String getGroupName(Element groupElement) {
		// Takes the first descendant named name in document order, so a group's own name element
		// must precede its nested files and sub-groups.
		return groupElement.getElementsByTagName(XMLKEY__GROUP_NAME).item(0).getTextContent();
	}
	
	@Override
	public Map<String,String> getLinkedFiles(CubeScratchFileConfig config){
		// Every known config is first given an empty map so it returns a map, not null; the live
		// linkedFileMap entry, not a copy, is cached and returned. An unknown config caches and
		// returns null.
		if(!linkedFilesPerfCache.containsKey(config)) {
			for(CubeScratchFileConfig linkedConfig:getConfigs()) {
				if(!linkedFileMap.containsKey(linkedConfig)) {
					linkedFileMap.put(linkedConfig,new HashMap<>());
				}
			}
			this.linkedFilesPerfCache.put(config,linkedFileMap.get(config));
		}
		return this.linkedFilesPerfCache.get(config);
	}
	
	@Override
	public Collection<String> getLinkedLibraries(CubeScratchFileConfig config) {
		// Same scheme as getLinkedFiles: known configs get an empty list at worst, and the live
		// list is cached and returned.
		if(!linkedLibrariesPerfCache.containsKey(config)) {
			for(CubeScratchFileConfig linkedConfig:getConfigs()) {
				if(!linkedLibraryMap.containsKey(linkedConfig)) {
					linkedLibraryMap.put(linkedConfig, new ArrayList<>());
				}
			}
			this.linkedLibrariesPerfCache.put(config,linkedLibraryMap.get(config));
		}
		return this.linkedLibrariesPerfCache.get(config);
	}
	
	/**
	 * Get Valid Config Set for a Group or a File
	 * @param excludedConfigList
	 * @param primaryValidConfigSet
	 * @return
	 */
	protected Set<CubeScratchFileConfig> getValidConfigSet(NodeList excludedConfigList, Set<CubeScratchFileConfig> primaryValidConfigSet){
		// Starts from a copy of the given set and removes any config whose name exactly matches,
		// case-sensitively, the text of a configuration element under an excluded element.
		// Example: {Debug, Release} with excluded/configuration "Release" gives {Debug}. A null
		// list returns the copy unchanged.
		Set<CubeScratchFileConfig> validConfigSet = new HashSet<>();
		validConfigSet.addAll(primaryValidConfigSet);
		if(excludedConfigList!=null) {
			for(int i=0;i<excludedConfigList.getLength();i++) {
				Node excludedNode = excludedConfigList.item(i);
				if(excludedNode.getNodeType()==Node.ELEMENT_NODE) {
					Element excludedElement=((Element)excludedNode);
					NodeList configList= excludedElement.getElementsByTagName(XMLKEY__EXCLUDED_CONFIG);
					for(int j=0;j<configList.getLength();j++) {
						Node configNode= configList.item(j);
						if(configNode.getNodeType()==Node.ELEMENT_NODE) {
							Element configElement= (Element) configNode;
							for(CubeScratchFileConfig config:primaryValidConfigSet) {
								if(config.getConfigName().equals(configElement.getTextContent())){
									validConfigSet.remove(config);
									break;
								}
							}
						}
					}
				}
			}
		
			return validConfigSet;
		} else {
			return validConfigSet;
		}
		
	}
	
	/**
	 * Add Excluded File
	 * @param validConfigSet 
	 * @param fileName
	 */
	protected void addExcludedFile(Set<CubeScratchFileConfig> validConfigSet, String fileName) {
		// Protected hook for subclasses that fills excludedFileMap, which getExcludedFileSet reads
		// on its first call per config.
		for(CubeScratchFileConfig config:validConfigSet) {
			if(!excludedFileMap.containsKey(config)) {
				excludedFileMap.put(config, new HashSet<>());
			}
			excludedFileMap.get(config).add(fileName);
		}
	}
	
	/**
	 * A later entry with the same directory path overwrites the earlier entry name for that
	 * config.
	 */
	private void addSourceEntry(Set<CubeScratchFileConfig> validConfigSet,String entryName, String dirName) {
		for(CubeScratchFileConfig config:validConfigSet) {
			if(!sourceEntryMap.containsKey(config)) {
				sourceEntryMap.put(config, new HashMap<>());
			}
			sourceEntryMap.get(config).put(dirName, entryName);
		}
	}
	
	/**
	 * Sets per config, so repeated paths are stored once.
	 */
	private void addSourceEntryToRemove(Set<CubeScratchFileConfig> validConfigSet,String dirName) {
		for(CubeScratchFileConfig config:validConfigSet) {
			if(!sourceEntryToRemoveMap.containsKey(config)) {
				sourceEntryToRemoveMap.put(config, new HashSet<>());
			}
			sourceEntryToRemoveMap.get(config).add(dirName);
		}
	}
	
	
	@Override
	public String getIocFileName() {
		// Built from the root project name alone, for example "Proj" gives "Proj.ioc".
		return getRootProjectName()+".ioc";
	}

	@Override
	public String getTrustZoneLibrary(CubeScratchFileConfig config) {
		// The methods from here to the end are defaults returning null, false or an empty set;
		// subclasses override the ones their file format supports.
		return null;
	}

	@Override
	public String getTrustZoneLibraryPath(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getMainSourceRepository(CubeScratchFileConfig config) {
		// This null default sends addLinkedFile down the CPU-core stripping branch when not under
		// root.
		return null;
	}

	@Override
	public String getSourceStructure(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public Set<String> getLinkerScriptFiles(CubeScratchFileConfig config) {
		return new HashSet<>();
	}

	@Override
	public Set<String> getLinkerAdditionalLibraries(CubeScratchFileConfig config) {
		return new HashSet<>();
	}

	@Override
	public String getManifestVersion() {
		return null;
	}

	@Override
	public String getDeviceTreeRepository() {
		return null;
	}
	
	@Override
	public String getExtMemLoaderDeviceTreeRepository() {
		return null;
	}

	/**
	 * True only when there is exactly one project and its nature string maps to Dts; with the
	 * default single null project, getProjectNature is asked about null.
	 */
	@Override
	public boolean isDeviceTreeOnly() {
		try {
			Set<String> projects = getProjects();
			if(projects.size()!=1) {
				return false;
			}
			String projectNature = getProjectNature(projects.iterator().next());
			if(projectNature==null || projectNature.isEmpty()) {
				return false;
			}
			// fromString may throw for an unknown nature; that exception and any
			// NullPointerException are swallowed, giving false.
			return ScratchProjectNatureEnum.Dts.equals(ScratchProjectNatureEnum.fromString(projectNature));
		}catch (IllegalArgumentException|NullPointerException e) {
			//Do nothing
		}
		return false;
	}

	@Override
	public String getThreadSafeStrategy(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getThreadSafeLockGlueSourceFile(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getThreadSafeLockGlueHeaderFile(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getThreadSafeEndUserLockGlueHeaderFile(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public boolean isLinkerScriptUpdateForced(CubeScratchFileConfig config) {
		return false;
	}

	@Override
	public boolean isReInitLinkerScript(CubeScratchFileConfig config) {
		return false;
	}

	@Override
	public String getPostBuildCommand(CubeScratchFileConfig config) {
		return null;
	}
	
	@Override
	public Map<String, String> getPreBuildCommand(CubeScratchFileConfig config) {
		// Returns null, not an empty map, unlike the set-returning defaults.
		return null;
	}

	@Override
	public boolean isProjectExcluded(String projectName) {
		return false;
	}

	@Override
	public String getOutputFilesFormat(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getProjectType() {
		// This null default is passed on to getRootProjectRepository when getRootProject builds
		// the project location.
		return null;
	}

	@Override
	public IProjectStructure getProjectStructureObject(CubeScratchFileParserIdeAdapter cubeScratchFileParserIdeAdapter) {
		return null;
	}

	@Override
	public String getProjectContext(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getBootMode(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public Set<BootPathSymbol> getBootPathSymbol(CubeScratchFileConfig config) {
		// An empty set rather than null, so callers can iterate without a check.
		return new HashSet<>();
	}

	@Override
	public Boolean isMmtEnabled(CubeScratchFileConfig config) {
		// The primitive false is boxed, so callers never get null from this default.
		return false;
	}

	@Override
	public Boolean isOpenAMPEnabled(CubeScratchFileConfig config) {
		return false;
	}

	@Override
	public String getMmtDefaultSuffixSection(CubeScratchFileConfig config) {
		return null;
	}
}
