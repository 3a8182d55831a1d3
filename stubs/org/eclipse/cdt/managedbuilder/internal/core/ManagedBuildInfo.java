/*
 * Stand-in for Eclipse CDT (org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo): only the members this
 * project uses. One object serves as the managed build information and as the project description; it is kept per
 * project and written to / read from a plain ".cproject" XML file in the project.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The build configurations of a project.
 * <p>
 * File format:
 * <pre>
 * &lt;cproject&gt;
 *   &lt;configuration id=".." name="Debug" active="true" prebuildStep=".." postbuildStep=".." artifactExtension=".." ...&gt;
 *     &lt;toolChain id=".."&gt;
 *       &lt;option superClass="option id" valueType="string" value=".."/&gt;
 *       &lt;option superClass="option id" valueType="list"&gt;&lt;listOptionValue value=".."/&gt;...&lt;/option&gt;
 *     &lt;/toolChain&gt;
 *     &lt;sourceEntries&gt;&lt;entry name=".."/&gt;...&lt;/sourceEntries&gt;
 *     &lt;excludedPaths&gt;&lt;entry name=".."/&gt;...&lt;/excludedPaths&gt;
 *     &lt;references&gt;&lt;reference project=".." configuration=".."/&gt;...&lt;/references&gt;
 *   &lt;/configuration&gt;
 * &lt;/cproject&gt;
 * </pre>
 */
public class ManagedBuildInfo implements IManagedBuildInfo, ICProjectDescription {

	/** Name of the file holding the configurations, in the project folder. */
	public static final String FILE_NAME = ".cproject"; //$NON-NLS-1$

	/** The stored descriptions, by project. */
	private static final Map<IProject, ManagedBuildInfo> INFOS = new HashMap<>();

	private final IProject project;

	private final List<Configuration> configurations = new ArrayList<>();

	private Configuration active;

	public ManagedBuildInfo(IProject project) {
		this.project = project;
	}

	/**
	 * @return the stored description of the project, read from its .cproject file the first time; <code>null</code>
	 *         when the project has no .cproject file
	 */
	public static synchronized ManagedBuildInfo get(IProject project) {
		File file = getFile(project);
		if (file == null || !file.exists()) {
			INFOS.remove(project);
			return null;
		}
		if (!INFOS.containsKey(project)) {
			INFOS.put(project, load(project, file));
		}
		return INFOS.get(project);
	}

	/**
	 * Stores the description as the project's one and writes it.
	 */
	public static synchronized void put(IProject project, ManagedBuildInfo info) throws CoreException {
		INFOS.put(project, info);
		info.save();
	}

	private static File getFile(IProject project) {
		return project.getLocation() == null ? null : new File(project.getLocation().toFile(), FILE_NAME);
	}

	@Override
	public Configuration[] getConfigurations() {
		return configurations.toArray(new Configuration[0]);
	}

	void addConfiguration(Configuration configuration) {
		for (int i = 0; i < configurations.size(); i++) {
			if (configurations.get(i).getName().equals(configuration.getName())) {
				if (configurations.get(i) == active) {
					active = configuration;
				}
				configurations.set(i, configuration);
				configuration.setProject(project);
				return;
			}
		}
		configurations.add(configuration);
		configuration.setProject(project);
	}

	/** @return the active configuration: the one set, otherwise the first one */
	public ICConfigurationDescription getActiveConfiguration() {
		return active != null ? active : (configurations.isEmpty() ? null : configurations.get(0));
	}

	@Override
	public void setActiveConfiguration(ICConfigurationDescription configuration) {
		this.active = (Configuration) configuration;
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		return (IConfiguration) getActiveConfiguration();
	}

	@Override
	public IManagedProject getManagedProject() {
		return new ManagedProject(this);
	}

	/**
	 * Writes the configurations to the project's .cproject file.
	 */
	public void save() throws CoreException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createComment(" Build configurations written by the stand-in for Eclipse CDT ")); //$NON-NLS-1$
			Element root = doc.createElement("cproject"); //$NON-NLS-1$
			doc.appendChild(root);
			for (Configuration configuration : configurations) {
				Element cfg = child(root, "configuration"); //$NON-NLS-1$
				cfg.setAttribute("id", configuration.getId()); //$NON-NLS-1$
				cfg.setAttribute("name", configuration.getName()); //$NON-NLS-1$
				cfg.setAttribute("active", Boolean.toString(configuration == getActiveConfiguration())); //$NON-NLS-1$
				for (Map.Entry<String, String> attribute : configuration.attributes.entrySet()) {
					cfg.setAttribute(attribute.getKey(), attribute.getValue());
				}
				Element toolChain = child(cfg, "toolChain"); //$NON-NLS-1$
				toolChain.setAttribute("id", configuration.getToolChain().getId()); //$NON-NLS-1$
				for (Option option : configuration.getToolChainImpl().getOptions()) {
					if (option.getValue() == null) {
						continue;
					}
					Element opt = child(toolChain, "option"); //$NON-NLS-1$
					opt.setAttribute("superClass", option.getSuperClassId()); //$NON-NLS-1$
					if (option.getValue() instanceof String[]) {
						opt.setAttribute("valueType", "list"); //$NON-NLS-1$ //$NON-NLS-2$
						for (String value : (String[]) option.getValue()) {
							child(opt, "listOptionValue").setAttribute("value", value); //$NON-NLS-1$ //$NON-NLS-2$
						}
					} else {
						opt.setAttribute("valueType", "string"); //$NON-NLS-1$ //$NON-NLS-2$
						opt.setAttribute("value", (String) option.getValue()); //$NON-NLS-1$
					}
				}
				Element sources = child(cfg, "sourceEntries"); //$NON-NLS-1$
				for (String entry : configuration.sourceEntries) {
					child(sources, "entry").setAttribute("name", entry); //$NON-NLS-1$ //$NON-NLS-2$
				}
				Element excluded = child(cfg, "excludedPaths"); //$NON-NLS-1$
				for (String entry : configuration.excludedPaths) {
					child(excluded, "entry").setAttribute("name", entry); //$NON-NLS-1$ //$NON-NLS-2$
				}
				Element references = child(cfg, "references"); //$NON-NLS-1$
				for (Map.Entry<String, String> reference : configuration.references.entrySet()) {
					Element ref = child(references, "reference"); //$NON-NLS-1$
					ref.setAttribute("project", reference.getKey()); //$NON-NLS-1$
					ref.setAttribute("configuration", reference.getValue()); //$NON-NLS-1$
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.transform(new DOMSource(doc), new StreamResult(getFile(project)));
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", //$NON-NLS-1$
					"Cannot write " + getFile(project), e)); //$NON-NLS-1$
		}
		project.refreshLocal(IResource.DEPTH_ONE, null);
	}

	private static Element child(Element parent, String name) {
		Element element = parent.getOwnerDocument().createElement(name);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Reads the configurations from a .cproject file (an unreadable file gives no configurations).
	 */
	private static ManagedBuildInfo load(IProject project, File file) {
		ManagedBuildInfo info = new ManagedBuildInfo(project);
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			return info;
		}
		for (Element cfg : children(doc.getDocumentElement(), "configuration")) { //$NON-NLS-1$
			Element toolChainElement = children(cfg, "toolChain").get(0); //$NON-NLS-1$
			ToolChain toolChain = new ToolChain(toolChainElement.getAttribute("id")); //$NON-NLS-1$
			for (Element opt : children(toolChainElement, "option")) { //$NON-NLS-1$
				Option option = toolChain.getOption(opt.getAttribute("superClass")); //$NON-NLS-1$
				if ("list".equals(opt.getAttribute("valueType"))) { //$NON-NLS-1$ //$NON-NLS-2$
					List<String> values = new ArrayList<>();
					for (Element value : children(opt, "listOptionValue")) { //$NON-NLS-1$
						values.add(value.getAttribute("value")); //$NON-NLS-1$
					}
					option.setValue(values.toArray(new String[0]));
				} else {
					option.setValue(opt.getAttribute("value")); //$NON-NLS-1$
				}
			}
			Configuration configuration = new Configuration(cfg.getAttribute("id"), cfg.getAttribute("name"), toolChain); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < cfg.getAttributes().getLength(); i++) {
				Node attribute = cfg.getAttributes().item(i);
				if (!List.of("id", "name", "active").contains(attribute.getNodeName())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					configuration.attributes.put(attribute.getNodeName(), attribute.getNodeValue());
				}
			}
			for (Element sources : children(cfg, "sourceEntries")) { //$NON-NLS-1$
				for (Element entry : children(sources, "entry")) { //$NON-NLS-1$
					configuration.sourceEntries.add(entry.getAttribute("name")); //$NON-NLS-1$
				}
			}
			for (Element excluded : children(cfg, "excludedPaths")) { //$NON-NLS-1$
				for (Element entry : children(excluded, "entry")) { //$NON-NLS-1$
					configuration.excludedPaths.add(entry.getAttribute("name")); //$NON-NLS-1$
				}
			}
			for (Element references : children(cfg, "references")) { //$NON-NLS-1$
				for (Element ref : children(references, "reference")) { //$NON-NLS-1$
					configuration.references.put(ref.getAttribute("project"), ref.getAttribute("configuration")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			info.addConfiguration(configuration);
			if (Boolean.parseBoolean(cfg.getAttribute("active"))) { //$NON-NLS-1$
				info.active = configuration;
			}
		}
		return info;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> elements = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(name)) {
				elements.add((Element) nodes.item(i));
			}
		}
		return elements;
	}
}
