package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.BoardTypeEnum;
import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.ecosystemintegration.core.MarketingStatusEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parser of a targets definition file (e.g. <i>stm32targets.xml</i>): builds the {@link Serie series},
 * {@link Mcu MCUs} (with their {@link Cpu CPUs}, {@link Core cores}, {@link Fpu FPUs}, {@link Memory memories}
 * and {@link Structure structures}) and {@link Board boards} it describes.<br />
 * <br />
 * Each value may be given as a child element (<code>&lt;name&gt;STM32F4&lt;/name&gt;</code>) or as an attribute
 * (<code>name="STM32F4"</code>); the XML namespace is ignored. The parents are kept by name: nothing is resolved
 * while parsing, as parent resolution goes through the {@link com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources}
 * singleton which is being built. A missing name or core type, or an unknown value, makes the file invalid
 * ({@link SAXException}).
 */
public class TargetsDefinitionFileParser {

	/** The parsed series */
	private final List<Serie> series = new ArrayList<>();

	/** The parsed MCUs */
	private final List<Mcu> mcus = new ArrayList<>();

	/** The parsed boards */
	private final List<Board> boards = new ArrayList<>();

	/**
	 * Constructor.
	 */
	public TargetsDefinitionFileParser() {
	}

	/**
	 * Parse a targets definition file. Series are read first, so that MCUs can take the structures of their serie.
	 *
	 * @param is
	 * 		the targets definition file content
	 * @throws IOException
	 * 		the content cannot be read
	 * @throws SAXException
	 * 		the content is not a valid targets definition
	 * @throws ParserConfigurationException
	 * 		no XML parser is available
	 */
	public void parse(InputStream is) throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Needed so that getKey gets local names without the namespace prefix.
		factory.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new ErrorHandler() {
			@Override
			public void warning(SAXParseException exception) {
				// not an error
			}

			@Override
			public void error(SAXParseException exception) throws SAXException {
				// Recoverable errors abort the parse instead of being reported and skipped.
				throw exception;
			}

			@Override
			public void fatalError(SAXParseException exception) throws SAXException {
				throw exception;
			}
		});
		Element root = builder.parse(is).getDocumentElement();

		// NumberFormatException from the decode and parseInt calls is an IllegalArgumentException
		// too, so it is also caught here.
		try {
			for (Element element : getChildren(root, Serie.XMLKEY__ELEMENT, Serie.XMLKEY__ELEMENT_LEGACY)) {
				series.add(parseSerie(element));
			}
			// Built only after every serie is read, so an MCU can take the structures of any
			// serie, wherever it stands in the file. File order is kept.
			Set<Serie> serieSet = new LinkedHashSet<>(series);
			for (Element element : getChildren(root, Mcu.XMLKEY__ELEMENT)) {
				mcus.add(parseMcu(element, serieSet));
			}
			for (Element element : getChildren(root, Board.XMLKEY__ELEMENT)) {
				boards.add(parseBoard(element));
			}
		} catch (IllegalArgumentException e) {
			// unknown enumerated value or invalid number
			throw new SAXException(e.getMessage(), e);
		}
	}

	/**
	 * @return the series of the parsed file
	 */
	public Collection<Serie> getSeries() {
		// The internal list itself is returned; a later parse call appends to it.
		return series;
	}

	/**
	 * @return the MCUs of the parsed file
	 */
	public Collection<Mcu> getMcus() {
		return mcus;
	}

	/**
	 * @return the boards of the parsed file
	 */
	public Collection<Board> getBoards() {
		return boards;
	}

	// ------------------------------------------------------------------ parts

	private Serie parseSerie(Element element) throws SAXException {
		// The current parent key wins over the legacy one when both are given.
		String parentName = getValue(element, Serie.XMLKEY__PARENT);
		if (parentName == null) {
			parentName = getValue(element, Serie.XMLKEY__PARENT_LEGACY);
		}
		Serie serie = new Serie(getName(element, Serie.XMLKEY__NAME), parentName);
		parsePart(serie, element);
		Element svd = getChild(element, Serie.XMLKEY__SVD);
		if (svd != null) {
			serie.setSvd(parseSvd(svd));
		}
		// Left at the Serie default when absent, unlike the MCU flags below, which become false.
		String trustZoneByContext = getValue(element, Serie.XMLKEY__TRUSTZONEBYCONTEXT_ATT);
		if (trustZoneByContext != null) {
			serie.setTrustZoneByContext(Boolean.parseBoolean(trustZoneByContext));
		}
		serie.setStructures(parseStructures(element));
		return serie;
	}

	private Mcu parseMcu(Element element, Set<Serie> serieSet) throws SAXException {
		Mcu mcu = new Mcu(getName(element, Mcu.XMLKEY__NAME), getValue(element, Mcu.XMLKEY__PARENT));
		parsePart(mcu, element);
		parseTargetObject(mcu, element, Mcu.XMLKEY__DEBUG_DEVICE, Mcu.XMLKEY__MEMORIES);
		Element svd = getChild(element, Mcu.XMLKEY__SVD);
		if (svd != null) {
			mcu.setSvd(parseSvd(svd));
		}
		// Boolean.parseBoolean gives true only for "true" in any case; an absent value, "1" or
		// "yes" give false.
		mcu.setDebugAuthSupported(Boolean.parseBoolean(getValue(element, Mcu.XMLKEY__DASUPPORTED)));
		mcu.setPrefilledStldrFile(Boolean.parseBoolean(getValue(element, Mcu.XMLKEY__PREFILLEDSTLDR)));
		mcu.setMultidrop(Boolean.parseBoolean(getValue(element, Mcu.XMLKEY__MULTIDROP)));
		mcu.setDieId(getValue(element, Mcu.XMLKEY__DIEID));

		/* CPUs: 'cpus/cpu', or legacy 'cores/core' describing one single-core CPU each */
		List<Element> cpuElements = new ArrayList<>();
		for (Element cpus : getChildren(element, Mcu.XMLKEY__CPUS)) {
			cpuElements.addAll(getChildren(cpus, Cpu.XMLKEY__ELEMENT));
		}
		// Legacy 'cores/core' is read only when no 'cpus/cpu' is found; if both are given, the
		// legacy one is ignored.
		if (cpuElements.isEmpty()) {
			for (Element cores : getChildren(element, Cpu.XMLKEY__CORES)) {
				cpuElements.addAll(getChildren(cores, Cpu.XMLKEY__ELEMENT_LEGACY));
			}
		}
		List<Cpu> cpus = new ArrayList<>();
		for (Element cpuElement : cpuElements) {
			cpus.add(parseCpu(cpuElement, mcu));
		}
		mcu.addCpus(cpus);

		/* no parent: no serie structures to inherit (setStructures needs the parent name) */
		mcu.setStructures(parseStructures(element),
				mcu.getParentName() == null ? Collections.<Serie>emptySet() : serieSet);
		return mcu;
	}

	private Board parseBoard(Element element) throws SAXException {
		String parentName = getValue(element, Board.XMLKEY__PARENT);
		if (parentName == null) {
			parentName = getValue(element, Board.XMLKEY__PARENT_LEGACY);
		}
		Board board = new Board(getName(element, Board.XMLKEY__NAME), parentName);
		parsePart(board, element);
		parseTargetObject(board, element, Board.XMLKEY__DEBUG_DEVICE, Board.XMLKEY__MEMORIES);
		String boardType = getValue(element, Board.XMLKEY__BOARD_TYPE);
		if (boardType != null) {
			board.setBoardType(BoardTypeEnum.fromString(boardType));
		}
		board.setBoardOrigin(getValue(element, Board.XMLKEY__BOARD_ORIGIN));
		return board;
	}

	/**
	 * Read the values common to series, MCUs and boards (the XML keys are the same for the three).
	 */
	private void parsePart(TargetPartAbstract part, Element element) {
		// Serie and Mcu keys are used for all three kinds of part, as their XML keys are the same.
		String status = getValue(element, Serie.XMLKEY__MARKETING_STATUS);
		if (status != null) {
			part.setMarketingStatus(MarketingStatusEnum.fromString(status));
		}
		part.set_package(getValue(element, Mcu.XMLKEY__PACKAGE));
		part.addCDefines(getCDefines(element));
		part.addPeripherals(getPeripherals(element));
		for (String debugInterface : getValues(element, Serie.XMLKEY__DEBUG_INTERFACE)) {
			part.addDebugInterfaces(DebugInterfaceEnum.fromString(debugInterface));
		}
	}

	/**
	 * Read the debug devices and memories of an MCU or a board.
	 */
	private void parseTargetObject(TargetObjectAbstract target, Element element, String debugDeviceKey, String memoriesKey) {
		for (String debugDevice : getValues(element, debugDeviceKey)) {
			target.addDebugDevices(DebugDeviceEnum.fromString(debugDevice));
		}
		target.addMemories(getMemories(element, memoriesKey));
	}

	// ------------------------------------------------------------------ CPUs and cores

	/**
	 * Parse a CPU, linked to its MCU and with its cores linked to it.
	 * An element without 'cores' is a legacy description of a single-core CPU (the element holds the core values).
	 */
	private Cpu parseCpu(Element element, Mcu mcu) throws SAXException {
		String id = getValue(element, Cpu.XMLKEY__ID);
		// A CPU without an id gets Cpu.DEFAULT_ID, so several such CPUs share that id.
		Cpu cpu = new Cpu(id == null ? Cpu.DEFAULT_ID : id);
		/* link to the MCU before the CPU (hashed on it) is put in sets */
		cpu.setMcu(mcu);
		cpu.setName(getValue(element, Cpu.XMLKEY__NAME));
		String shortName = getValue(element, Cpu.XMLKEY__SHORT_NAME);
		if (shortName != null) {
			cpu.setShortName(shortName);
		}
		Element svd = getChild(element, Cpu.XMLKEY__SVD);
		if (svd != null) {
			cpu.setSvd(parseSvd(svd));
		}
		cpu.addCDefines(getCDefines(element));
		cpu.addPeripherals(getPeripherals(element));

		/* deprecated CPU-level FPU: default of the cores */
		String cpuFpu = getValue(element, Cpu.XMLKEY__FPU);
		List<Core> cores = new ArrayList<>();
		List<Element> coreElements = new ArrayList<>();
		for (Element coresElement : getChildren(element, Cpu.XMLKEY__CORES)) {
			coreElements.addAll(getChildren(coresElement, Core.XMLKEY__ELEMENT));
		}
		// No 'cores/core' means a legacy single-core CPU: the CPU element itself is read as the
		// core, without its SVD, C-defines, peripherals and memories, which stay on the CPU.
		if (coreElements.isEmpty()) {
			cores.add(parseCore(element, cpuFpu, cpu, false));
		} else {
			for (Element coreElement : coreElements) {
				cores.add(parseCore(coreElement, cpuFpu, cpu, true));
			}
		}
		// Read from the CPU element even for a legacy single-core CPU, where the core skips them.
		cpu.addMemories(getMemories(element, Cpu.XMLKEY__MEMORIES));
		/* the Collection overload also sets the core -> CPU link */
		cpu.addCores(cores);
		return cpu;
	}

	/**
	 * Parse a core: it always gets a core type and an FPU ({@link FpuCoreEnum#None} when not given).
	 *
	 * @param withOwnData whether the element is a real 'core' element (else a legacy CPU element, whose
	 * 		peripherals, C-defines and memories belong to the CPU)
	 */
	private Core parseCore(Element element, String defaultFpu, Cpu cpu, boolean withOwnData) throws SAXException {
		String id = getValue(element, Core.XMLKEY__ID);
		String type = getValue(element, Core.XMLKEY__TYPE);
		// The message reads cpu.getMcu(), which is only set because parseCpu links the CPU to its
		// MCU before parsing the cores.
		if (type == null) {
			throw new SAXException("Missing core type in CPU " + cpu.getId() + " of " + cpu.getMcu().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		CpuCoreEnum cpuCore = CpuCoreEnum.fromString(type);
		String fpuValue = getValue(element, Core.XMLKEY__FPU);
		if (fpuValue == null) {
			fpuValue = defaultFpu;
		}
		// The Fpu gets null when neither the core nor its CPU gives an FPU.
		Fpu fpu = new Fpu(fpuValue == null ? null : FpuCoreEnum.fromString(fpuValue));
		String apnum = getValue(element, Core.XMLKEY__APNUM);
		String trustZone = getValue(element, Core.XMLKEY__ISTRUSTZONEIMPLEMENTED);

		Core core;
		// Without the attribute, the constructor without the flag is used, so the Core default
		// applies rather than false.
		if (trustZone == null) {
			core = new Core(id == null ? Core.DEFAULT_ID : id, apnum, cpuCore, fpu);
		} else {
			core = new Core(id == null ? Core.DEFAULT_ID : id, apnum, cpuCore, fpu, Boolean.parseBoolean(trustZone));
		}
		/* link to the CPU before the core (hashed on it) is put in the CPU set */
		core.setCpu(cpu);
		String maxFrequency = getValue(element, Core.XMLKEY__MAX_FREQUENCY);
		if (maxFrequency != null) {
			// Long.decode takes decimal, "0x" or "#" hex and leading-zero octal: "480000000" and
			// "0x1C9C3800" both give 480000000, but "0100" gives 64. A bad number is turned into a
			// SAXException by parse.
			core.setMaxFunctionalFrequency(Long.decode(maxFrequency).longValue());
		}
		if (withOwnData) {
			Element svd = getChild(element, Core.XMLKEY__SVD);
			if (svd != null) {
				core.setSvd(parseSvd(svd));
			}
			core.addCDefines(getCDefines(element));
			core.addPeripherals(getPeripherals(element));
			core.addMemories(getMemories(element, Core.XMLKEY__MEMORIES));
		}
		return core;
	}

	// ------------------------------------------------------------------ memories, structures, lists

	/**
	 * Parse the 'memories/memory' elements of a part.
	 */
	private Set<Memory> getMemories(Element element, String memoriesKey) {
		// Memories of every 'memories' element are merged; a memory equal to an earlier one is
		// dropped.
		Set<Memory> memories = new LinkedHashSet<>();
		for (Element memoriesElement : getChildren(element, memoriesKey)) {
			for (Element memory : getChildren(memoriesElement, Memory.XMLKEY__ELEMENT)) {
				memories.add(parseMemory(memory));
			}
		}
		return memories;
	}

	private Memory parseMemory(Element element) {
		Map<MemoryAliasIdEnum, String> aliases = new HashMap<>();
		for (Element alias : getChildren(element, Memory.XMLKEY__START_ADDRESS_ALIAS)) {
			final String address = getText(alias);
			// An alias whose id is not known is dropped silently; with a repeated id, the last
			// alias wins.
			MemoryAliasIdEnum.fromString(getValue(alias, Memory.XMLKEY__START_ADDRESS_ALIAS_ATTR))
					.ifPresent(aliasId -> aliases.put(aliasId, address));
		}
		String minAlign = getValue(element, Memory.XMLKEY__MIN_ALIGN);
		String isDefaultReg = getValue(element, Memory.XMLKEY__IS_DEFAULT_REG);
		return new Memory(getValue(element, Memory.XMLKEY__NAME),
				MemoryTypeEnum.fromExplicitKeyString(getValue(element, Memory.XMLKEY__TYPE)),
				getValue(element, Memory.XMLKEY__START_ADDRESS),
				aliases,
				getValue(element, Memory.XMLKEY__SIZE),
				isDefaultReg == null || Boolean.parseBoolean(isDefaultReg),
				Boolean.parseBoolean(getValue(element, Memory.XMLKEY__IS_THREADX)),
				minAlign == null ? null : Integer.decode(minAlign));
	}

	/**
	 * Parse the 'Structures/Structure' elements of a serie or an MCU.
	 *
	 * @return the structures in file order, or {@code null} if there is none
	 */
	private Set<Structure> parseStructures(Element element) {
		Set<Structure> structures = new LinkedHashSet<>();
		for (Element structuresElement : getChildren(element, Mcu.XMLKEY__STRUCTURES)) {
			for (Element structureElement : getChildren(structuresElement, Mcu.XMLKEY__STRUCTURE)) {
				String name = getValue(structureElement, Mcu.XMLKEY__STRUCTURE_ATT_NAME);
				String id = getValue(structureElement, Mcu.XMLKEY__STRUCTURE_ATT_ID);
				String target = getValue(structureElement, Mcu.XMLKEY__STRUCTURE_ATT_TARGET);
				Structure structure = (target == null) ? new Structure(name, id) : new Structure(name, id, target);
				Set<Structure.Context> contexts = new LinkedHashSet<>();
				for (Element context : getChildren(structureElement, Mcu.XMLKEY__STRUCTURE_CONTEXT)) {
					String num = getValue(context, Mcu.XMLKEY__CONTEXT_ATT_NUM);
					// Each Context is an inner instance bound to this structure.
					contexts.add(structure.new Context(
							Boolean.parseBoolean(getValue(context, Mcu.XMLKEY__CONTEXT_ATT_DEFAULT)),
							Boolean.parseBoolean(getValue(context, Mcu.XMLKEY__CONTEXT_ATT_ISDTS)),
							Boolean.parseBoolean(getValue(context, Mcu.XMLKEY__CONTEXT_ATT_ISDISABLED)),
							Boolean.parseBoolean(getValue(context, Mcu.XMLKEY__CONTEXT_ATT_ISSECURE)),
							getValue(context, Mcu.XMLKEY__CONTEXT_ATT_CPU),
							getValue(context, Mcu.XMLKEY__CONTEXT_ATT_CORE),
							getText(context),
							num == null ? 0 : Integer.parseInt(num),
							getValue(context, Mcu.XMLKEY__CONTEXT_ATT_LABEL),
							getValue(context, Mcu.XMLKEY__CONTEXT_ATT_PROJECTNAME)));
				}
				structure.setContexts(contexts);
				structures.add(structure);
			}
		}
		// null rather than an empty set, so callers can tell "no structures" apart.
		return structures.isEmpty() ? null : structures;
	}

	private static Svd parseSvd(Element element) {
		/* <svd><name>file.svd</name></svd>, <svd name="file.svd"/> or <svd>file.svd</svd> */
		String name = getValue(element, Serie.XMLKEY__NAME);
		return new Svd(name == null ? getText(element) : name);
	}

	private static List<String> getCDefines(Element element) {
		List<String> cDefines = new ArrayList<>();
		for (Element cDefinesElement : getChildren(element, Mcu.XMLKEY__CDEFINES)) {
			for (Element cDefine : getChildren(cDefinesElement, ICDefine.XMLKEY__ELEMENT)) {
				// An empty element adds an empty string.
				cDefines.add(getText(cDefine));
			}
		}
		return cDefines;
	}

	private static List<Peripheral> getPeripherals(Element element) {
		/* <peripherals><peripheral>name</peripheral></peripherals>, or with a 'name' key */
		List<Peripheral> peripherals = new ArrayList<>();
		for (Element peripheralsElement : getChildren(element, Mcu.XMLKEY__PERIPHERALS)) {
			for (Element peripheral : getChildren(peripheralsElement, Peripheral.XMLKEY__ELEMENT)) {
				String name = getValue(peripheral, Peripheral.XMLKEY__NAME);
				peripherals.add(new Peripheral(name == null ? getText(peripheral) : name));
			}
		}
		return peripherals;
	}

	// ------------------------------------------------------------------ DOM helpers

	private static String getName(Element element, String key) throws SAXException {
		String name = getValue(element, key);
		// A blank name is rejected too, as values are trimmed: name="  " fails.
		if (name == null || name.isEmpty()) {
			throw new SAXException("Missing name in element " + getKey(element)); //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * Get a value given as an attribute or as a child element text.
	 *
	 * @return the trimmed value, or {@code null} if not given
	 */
	private static String getValue(Element element, String key) {
		// An attribute wins over a child element of the same name. Attributes are matched by their
		// full name, so a prefixed attribute is not found.
		if (element.hasAttribute(key)) {
			return element.getAttribute(key).trim();
		}
		Element child = getChild(element, key);
		// Only the first matching child is read; later ones are ignored.
		return (child == null) ? null : getText(child);
	}

	/**
	 * Get the values of a repeatable key: an attribute, or the texts of all the child elements.
	 */
	private static List<String> getValues(Element element, String key) {
		List<String> values = new ArrayList<>();
		// The attribute gives one value, not split; child elements are then ignored.
		if (element.hasAttribute(key)) {
			values.add(element.getAttribute(key).trim());
		} else {
			for (Element child : getChildren(element, key)) {
				values.add(getText(child));
			}
		}
		return values;
	}

	private static String getText(Element element) {
		// getTextContent joins the text of all descendants, so an element with children yields
		// their concatenated text. Only the ends are trimmed.
		return element.getTextContent().trim();
	}

	private static Element getChild(Element element, String key) {
		List<Element> children = getChildren(element, key);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * Get the child elements having one of the given names (namespace ignored).
	 */
	private static List<Element> getChildren(Element element, String... keys) {
		List<Element> children = new ArrayList<>();
		// Only direct children are scanned; text and comment nodes are skipped.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String name = getKey((Element) node);
				// Elements matching any of the keys are returned in document order, so legacy and
				// current names are interleaved, not grouped.
				for (String key : keys) {
					if (key.equals(name)) {
						children.add((Element) node);
						break;
					}
				}
			}
		}
		return children;
	}

	private static String getKey(Element element) {
		// With a namespace-aware parser the local name drops the prefix, which is how the
		// namespace is ignored.
		return (element.getLocalName() != null) ? element.getLocalName() : element.getNodeName();
	}
}
