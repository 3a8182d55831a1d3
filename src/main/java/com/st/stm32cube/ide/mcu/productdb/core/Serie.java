package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The representation of a serie.
 *
 */
public class Serie extends TargetPartAbstract {

	// ------- XML Keys ------- //
	/** The String 'family', the XML element representing this class, deprecated */
	@Deprecated
	public static final String XMLKEY__ELEMENT_LEGACY = "family";
	/** The String 'serie', the XML element representing this class */
	public static final String XMLKEY__ELEMENT = "serie";
	/** The String 'name', the XML element id representing this class */
	public static final String XMLKEY__NAME = "name";
	/**
	 * The String 'familyId', the XML element representing the family to which the
	 * target refer, deprecated
	 */
	@Deprecated
	public static final String XMLKEY__PARENT_LEGACY = "familyId";
	/**
	 * The String 'parent', the XML element representing the family to which the
	 * target refer, replacing the deprecated key.
	 */
	public static final String XMLKEY__PARENT = "parent";
	/**
	 * the String 'status', the XML element representing the marketing status.
	 */
	public static final String XMLKEY__MARKETING_STATUS = "status";
	/**
	 * the String 'svd', the XML element representing the System view description for
	 * this target part.
	 */
	public static final String XMLKEY__SVD = "svd";
	/**
	 * the String 'peripherals', the XML element representing a list of
	 * {@link Peripheral} for this target part.
	 */
	public static final String XMLKEY__PERIPHERALS = "peripherals";
	/**
	 * the String 'firmwares', the XML element representing a list of firmware this
	 * target part refer to.
	 */
	public static final String XMLKEY__FIRMWARES = "firmwares";
	/** the String 'CDefines', the XML element representing a list of CDefines */
	public static final String XMLKEY__CDEFINES = "CDefines";
	/**
	 * the String 'dbgIF', the XML element representing a list of
	 * debugInterfaceEnum
	 */
	public static final String XMLKEY__DEBUG_INTERFACE = "dbgIF";

	/** isTrustZoneByContext takes true / false values */
	/** 'isTrustZoneByContext' XML key is for the Trusted Zone by context attribute */
	public static final String XMLKEY__TRUSTZONEBYCONTEXT_ATT = "isTrustZoneByContext";
	/**
	 * the String 'excludedModes', the XML element representing a list of
	 * <mode>
	 */
	public static final String XMLKEY__EXCLUDED_MODES = "excludedModes";
	/** the String 'mode' XML element for ExcludedMode */
	public static final String XMLKEY__MODE = "mode";

	private boolean isTrustZoneByContext;

	Map<String, List<String>> excluded_modes = new HashMap<>();

	private Svd svd;

	private Set<Structure> structures;

	public Serie(String name, ITargetPart parent) {
		super(name, parent);
	}

	protected Serie(String name, String parentName) {
		super(name, parentName);
	}

	protected Svd getSvd() {
		if (svd != null) {
			return svd;
		}
		return null;
	}

	protected void setSvd(Svd svd) {
		this.svd = svd;
	}

	/**
	 * 
	 * @return boolean a flag indicating whether the serie support on the system and
	 *         does not rely on the embedded software for the partitioning.
	 */
	public boolean isTrustZoneByContext() {
		return isTrustZoneByContext;
	}

	public void setTrustZoneByContext(boolean isTrustZoneByContext) {
		this.isTrustZoneByContext = isTrustZoneByContext;
	}

	/**
	 * 
	 * @return a list of SPI modes that shall NOT be selected as Container Mode
	 */
	public Map<String, List<String>> getExcludedMode() {
		return excluded_modes;
	}

	public void setExcludedMode(Map<String, List<String>> excluded_modes) {
		this.excluded_modes = excluded_modes;
	}

	public Set<Structure> getStructures() {
		return structures;
	}

	public void setStructures(Set<Structure> structures) {
		this.structures = structures;
	}

}
