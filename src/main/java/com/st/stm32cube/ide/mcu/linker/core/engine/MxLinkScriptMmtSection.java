/*
 * Rewrites the text of a GNU ld-style linker script with regular expressions and literal string
 * replacement, so that it matches a memory configuration. Each step takes the whole script as a
 * String and returns an edited copy. ApplyMMTMenu runs the steps in a fixed order: sync sections
 * to RAM, then add or remove sections according to input flags, rebuild the user-variable block,
 * drop orphan sections, and append one generated section per non-default region. Inserted sections
 * come from static templates whose XXXX and AAAA placeholders are filled with region names and hex
 * addresses. Most add steps first check by name whether the section already exists, so reapplying
 * updates a section instead of duplicating it.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Memory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and there is no mutable state, so results depend only on the script text
 * and the inputs passed in.
 */
public class MxLinkScriptMmtSection {



	/**
	 * Region names written directly into placements: RAM for data sections and _estack, FLASH for
	 * the ISR vector section.
	 */
	private static final String RAM="RAM";
	private static final String FLASH="FLASH";
	/**
	 * Name of the section that addThreadx moves between regions; its body defines the THREADX_TAG
	 * symbol at its start.
	 */
	private static final String THREADX_SECTION_NAME = "_threadx_heap";
	private static final String THREADX_TAG = "__RAM_segment_used_end__";

	/**
	 * Placeholders that String.replace swaps, in every occurrence, for a region name (REG_KEY) or
	 * a hex start address (ADRESS_KEY).
	 */
	private static final String REG_KEY = "XXXX";
	private static final String ADRESS_KEY = "AAAA";

	/**
	 * Section names that doMXSynch forces into RAM, one after another.
	 */
	private static List<String> _default_data_sections = Arrays.asList("_user_heap_stack","bss","data");
	private static final String HEAP_STACK_REGION = "_user_heap_stack";
	/**
	 * Assignments with these names are never deleted by deleteReference(String), even when nothing
	 * after MEMORY refers to them.
	 */
	private static List<String> _default_references = Arrays.asList("_Min_Heap_Size","_Min_Stack_Size","_estack","_sstack");

	/**
	 * Used when the chosen memory is not a default region: it only marks the tag symbol and
	 * reserves no space, and it is appended before the script's final closing brace.
	 */
	private static String SECTION_THREADX_REG =
			" /*  Unitialized threadx Section [MMT section] */\n "+"."+THREADX_SECTION_NAME+" :\n  {\n    . = ALIGN(8);\n    "+THREADX_TAG+" = .;\n    . = ALIGN(8);\n  } >"+REG_KEY+"\n";
	/**
	 * Used for a default region: it reserves 64K after the tag symbol, and it is inserted after
	 * the last section placed in that region.
	 */
	private static String SECTION_THREADX_DEFAULT = " /*  Unitialized threadx Section [MMT section]*/\n "+"."+THREADX_SECTION_NAME+" :\n  {\n    . = ALIGN(8);\n    "+THREADX_TAG+" = .;\n    . = . + 64K;\n    . = ALIGN(8);\n  } >"+REG_KEY+"\n";


	/**
	 * Strips this section from every region in the set before reinserting it once, so a change of
	 * memory moves the section instead of copying it. If several memories report isThreadx, the
	 * last one iterated wins. An empty set or no flagged memory leaves the script stripped with
	 * nothing added.
	 */
	public static String addThreadx(String _linkScriptContent, Set<Memory> memories) {
		Memory _memoryThreadx = null;
		for(Memory memory : memories) {
			if(memory.isThreadx()) {
				_memoryThreadx = memory;
			}
			_linkScriptContent = RemoveSection(_linkScriptContent,THREADX_SECTION_NAME,memory.getName());
		}

		if(_memoryThreadx!=null && !isSectionExist(THREADX_SECTION_NAME,_linkScriptContent,_memoryThreadx.getName())) {

			StringBuffer new_sectionsBuf = new StringBuffer("");
			
			String new_section = new String("");
			Pattern pattern = null;
			int replace_index = 0;
			// The greedy "(.*)}" with trailing whitespace to the end of input makes group 1
			// everything before the script's last closing brace. The default-region pattern's
			// group 0 runs through the last ">NAME" plus its whitespace.
			if (!_memoryThreadx.isDefaultReg()) {
				new_section = new String(SECTION_THREADX_REG);
				pattern = Pattern.compile("(.*)}[\\s\\n]*$", Pattern.DOTALL);
				replace_index = 1;
			}else {
				new_section = new String(SECTION_THREADX_DEFAULT);
				pattern = Pattern.compile("(.*)>" + _memoryThreadx.getName() + "[\\s\\n]+", Pattern.DOTALL);
				replace_index = 0;
			}

			new_section = new_section.replace(REG_KEY, _memoryThreadx.getName());

			new_sectionsBuf.append(new_section);
			new_sectionsBuf.append("\n");

			Matcher matcher = pattern.matcher(_linkScriptContent);
			// When neither pattern matches, for example no section uses the region yet, the script
			// is returned without the new section.
			if (matcher.find() && matcher.groupCount() > 0) {
				// replace_index 1 inserts before the final brace; replace_index 0 inserts after
				// the whole matched prefix, which means after the last placement in the region.
				String strtobereplaced = matcher.group(replace_index);
				_linkScriptContent = _linkScriptContent.replace(strtobereplaced, strtobereplaced + new_sectionsBuf.toString());
			}
		}
		return _linkScriptContent;
	}




	/***************************************************************************
	 * OTA
	 ***************************************************************************/
	private static String SECTION_OTA_START_TEMPLATE =
			" /*  Unitialized OTA Start Section [MMT section] */\n .ota_region "+ADRESS_KEY+":\n  {\n    KEEP (*(TAG_OTA_START))\n    . = ALIGN(4);\n  } >"+REG_KEY+"\n";
	/**
	 * The end template has no address placeholder; only its region is filled in.
	 */
	private static String SECTION_OTA_END_TEMPLATE =
			" /*  Unitialized OTA End Section [MMT section] */\n .ota_region_end :\n  {\n    . = ALIGN(4);\n    KEEP (*(TAG_OTA_END))\n    . = ALIGN(4);\n  } >"+REG_KEY+"\n";


	private static final String OTA_START_REG = "ota_region";
	private static final String OTA_START_TAG = "TAG_OTA_START";
	private static final String OTA_END_REG = "ota_region_end";
	private static final String OTA_END_TAG = "TAG_OTA_END";
	/**
	 * Offset added to the flash start address to give the .ota_region address.
	 */
	private static final String OTA_JUMP_ADRESS = "0x140";

	/**
	 * If .ota_region already exists, only its address is rewritten and the end section is left as
	 * it is. Otherwise, the start section is inserted in front of the commented .text section
	 * placed in flash, and the end section goes after the last section placed in flash.
	 */
	public static String AddOta(String _linkScriptContent,Memory flash) {

		if (isSectionExist(OTA_START_REG,_linkScriptContent,null)) {

			String newAddress = getOtaStartAdress(flash);

			return UpdateAdressSection(OTA_START_REG, newAddress, _linkScriptContent);
		}else {
			StringBuffer new_sectionsBuf = new StringBuffer("\n");
			String _section_start = new String("");


			Pattern pattern =
					Pattern.compile("/[*][^[*/]]*[*]/[\\s\\n]*"+".text :([^>]*)>" +  flash.getName() + "[\\s\\n]*", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(_linkScriptContent);


			_section_start = SECTION_OTA_START_TEMPLATE.replace(REG_KEY, flash.getName());

			_section_start = _section_start.replace(ADRESS_KEY, getOtaStartAdress(flash));
			new_sectionsBuf.append(_section_start);
			new_sectionsBuf.append("\n");

			if (matcher.find() && matcher.groupCount() > 0) {
				String strtobereplaced = matcher.group(0);
				_linkScriptContent = _linkScriptContent.replace(strtobereplaced, new_sectionsBuf.toString() + strtobereplaced);
			}



			new_sectionsBuf = new StringBuffer("\n");
			String _section_end = new String(SECTION_OTA_END_TEMPLATE);

			_section_end = _section_end.replace(REG_KEY, flash.getName());
			new_sectionsBuf.append(_section_end);
			new_sectionsBuf.append("\n");

			// Greedy "(.*)" finds the last ">flashName" in the script, which by now may be inside
			// the start section just inserted.
			pattern =
					Pattern.compile("(.*)>" + flash.getName() + "[\\s\\n]+", Pattern.DOTALL);
			matcher = pattern.matcher(_linkScriptContent);
			if (matcher.find() && matcher.groupCount() > 0) {
				String strtobereplaced = matcher.group(0);
				_linkScriptContent = _linkScriptContent.replace(strtobereplaced, strtobereplaced+ new_sectionsBuf.toString());
			}
		}

		return _linkScriptContent;
	}

	/**
	 * Long.decode accepts 0x, # or octal forms and throws NumberFormatException on anything else.
	 * Example: start "0x08000000" plus 0x140 gives 0x8000140; toHexString yields "8000140", and
	 * the "0x0" prefix gives "0x08000140".
	 */
	private static String getOtaStartAdress(Memory flash) {
		String ota_start_add = "";
		Long flash_start_add = Long.decode(flash.getStartAddress());
		Long ota_jump_add = Long.decode(OTA_JUMP_ADRESS);
		ota_start_add = "0x0"+Long.toHexString(flash_start_add + ota_jump_add );
		return ota_start_add;
	}



	/***************************************************************************
	 * Bootinfo
	 ***************************************************************************/
	private static final String BOOTINFO_SECTION = "bootinfo";
	private static String SECTION_BOOTINFO_TEMPLATE =
			" /*  Unitialized bootinfo Section [MMT section] */\n .bootinfo "+ADRESS_KEY+":\n"
			+ "  {\n"
			+ "    KEEP (*(.bootinfo))\n  } >"+REG_KEY+"\n";
	/**
	 * Offset subtracted from the end of flash to place the bootinfo section.
	 */
	private static final String BOOTINFO_JUMP_ADRESS = "0x100";

	/**
	 * Same update-or-insert scheme as AddOta: an existing .bootinfo gets only a new address, and a
	 * new one is appended after the last section placed in the flash region.
	 */
	public static String AddBootinfo(String _linkScriptContent,Memory flash) {

		if (isSectionExist(BOOTINFO_SECTION,_linkScriptContent,null)) {

			String newAddress = getBootinfoAdress(flash);

			return UpdateAdressSection(BOOTINFO_SECTION, newAddress, _linkScriptContent);
		}else {


			StringBuffer new_sectionsBuf = new StringBuffer("\n");
			String new_section = new String("");

			new_section = new String(SECTION_BOOTINFO_TEMPLATE);

			new_section = new_section.replace(REG_KEY, flash.getName());

			new_section = new_section.replace(ADRESS_KEY, getBootinfoAdress(flash));
			Pattern pattern = Pattern.compile("(.*)>"+ flash.getName() + "[\\s\\n]+", Pattern.DOTALL);

			new_sectionsBuf.append(new_section);
			new_sectionsBuf.append("\n");

			Matcher matcher = pattern.matcher(_linkScriptContent);
			if (matcher.find() && matcher.groupCount() > 0) {
				String strtobereplaced = matcher.group(0);
				_linkScriptContent = _linkScriptContent.replace(strtobereplaced, strtobereplaced+ new_sectionsBuf.toString());
			}

		}

		return _linkScriptContent;
	}

	/**
	 * The end of flash is the start plus the byte size, where the size is turned into a hex string
	 * and decoded again. Example: start 0x08000000 and size 0x80000 give end 0x08080000; minus
	 * 0x100 that is 0x807ff00, returned as "0x0807ff00".
	 */
	private static String getBootinfoAdress(Memory flash) {
		String bootinfo_start_add = "";
		Long flash_end_add = Long.decode(flash.getStartAddress()) + Long.decode(Memory.fromBytesToHex(flash.getBytesSize()));
		Long bootinfo_jump_add = Long.decode(BOOTINFO_JUMP_ADRESS);
		bootinfo_start_add = "0x0"+Long.toHexString( flash_end_add - bootinfo_jump_add );
		return bootinfo_start_add;
	}



	/***************************************************************************
	 * DEFAULT SECTION
	 * Default section added for each memory region that is not a default region
	 ***************************************************************************/
	private static String SECTION_KEY = REG_KEY;
	/**
	 * Placeholder for the user-configured suffix. It contains no XXXX, so replacing SECTION_KEY
	 * first cannot damage it. With memory "RAM_D2" and suffix "_Section", the template yields
	 * ".RAM_D2_Section", kept by KEEP and placed >RAM_D2.
	 */
	private static String SECTION_SUFFIX = "XY**88##";
	private static String SECTION_APP_TEMPLATE =
			" /*  Unitialized "+SECTION_KEY+" section into \""+SECTION_KEY+"\" "+SECTION_KEY+" type memory [MMT section] */\n"
	+ " ."+SECTION_KEY+SECTION_SUFFIX+" :\n"
	+ "  {\n"
	+ "    . = ALIGN(4);\n"
	+ "    KEEP (*(."+SECTION_KEY+SECTION_SUFFIX+"))\n"
	+ "    . = ALIGN(4);\n"
	+ "  } >"+SECTION_KEY+"\n";

	/**
	 * Written above every generated section. Its presence tells addNewSection that generated
	 * sections already exist, and RemoveDefaultSection uses it as the start of each block to
	 * delete.
	 */
	private static final String SECTION_DEFAULT_COMMENT_RESERVED = "/* DEFAULT SECTION GENERATED BY MX */";

	/**
	 * For each non-default memory, the old generated section is removed and a fresh one is built.
	 * All new sections are collected in one buffer and inserted before the script's final closing
	 * brace. A null or empty suffix gives sections named after the bare region.
	 */
	public static String addNewSection(String _linkScriptContent, Set<Memory> memories, IMxULinkScriptInputs linkScriptInputs) {



		String mxSectionSuffix = linkScriptInputs.getMmtDefaultSuffixSection();
		String defaultSectionSuffix ="";

		boolean alreadyEditedByUser = false;
		//Check if default sections were already generated
		Pattern pattern = Pattern.compile(Pattern.quote(SECTION_DEFAULT_COMMENT_RESERVED), Pattern.DOTALL);
		Matcher matcher = pattern.matcher(_linkScriptContent);

		StringBuffer new_sectionsBuf = new StringBuffer("\n");

		// Despite its name, the flag only records that the marker comment was found somewhere in
		// the script.
		if (matcher.find()) {
			alreadyEditedByUser = true;
		}
		if (mxSectionSuffix != null && !mxSectionSuffix.isEmpty()) {
			defaultSectionSuffix = mxSectionSuffix;
		}

		for (Memory memory : memories) {
			if (!memory.isDefaultReg()) {

				// Removing before rebuilding keeps exactly one generated section per region across
				// repeated applies.
				_linkScriptContent = RemoveDefaultSection(_linkScriptContent,memory.getName(), alreadyEditedByUser, memory.getName());



				String new_section = new String(SECTION_APP_TEMPLATE);

				new_section = new_section.replace(SECTION_KEY, memory.getName());
				new_section = new_section.replace(SECTION_SUFFIX,defaultSectionSuffix);


				new_sectionsBuf.append(SECTION_DEFAULT_COMMENT_RESERVED);
				new_sectionsBuf.append("\n");
				new_sectionsBuf.append(new_section);
				new_sectionsBuf.append("\n");
			}
		}

		pattern = Pattern.compile("(.*)}[\\s\\n]*$", Pattern.DOTALL);
		matcher = pattern.matcher(_linkScriptContent);
		// A buffer still equal to its initial "\n" means no non-default memory was seen, so the
		// script is left unchanged.
		if (matcher.find() && matcher.groupCount() > 0 &&  !new_sectionsBuf.toString().equals("\n")) {
			String strtobereplaced = matcher.group(1);
			_linkScriptContent = _linkScriptContent.replace(strtobereplaced, strtobereplaced + new_sectionsBuf.toString());
		}

		return _linkScriptContent;
	}

	/**
	 * Without the marker, the section named memoryName + "_Section" in that region is removed.
	 * With it, only the first marker block placed in memoryName is replaced by a newline.
	 */
	private static String RemoveDefaultSection(String _linkScriptContent, String memoryName, boolean alreadyEditedByUser, String name) {
		if (!alreadyEditedByUser) {
			_linkScriptContent = RemoveSection(_linkScriptContent,memoryName+"_Section",memoryName);
		}else {

			// Because "[^>]*" cannot cross a '>', the match spans exactly one generated block: the
			// marker, the section body and ">" followed by whitespace and the region name.
			Pattern pattern = Pattern.compile("(" +
					Pattern.quote(SECTION_DEFAULT_COMMENT_RESERVED) +
					"[^>]*" +">"+
					"[\\s]*"+
					memoryName+
					"[\\s\\n]+"
					+")", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(_linkScriptContent);
			if (matcher.find() && matcher.groupCount() > 0) {
				String strtobereplaced = matcher.group(0);
				_linkScriptContent = _linkScriptContent.replace(strtobereplaced, "\n");
			}

		}
		return _linkScriptContent;
	}

	private static String ISRVECTOR_SECTION_ID = "isr_vector";
	private static String INTVEC_SECTION_ID = "intvec";

	/**
	 * Does nothing if either vector section name already exists. Otherwise, it builds the section
	 * from the default template with no suffix and places it at the top of SECTIONS.
	 */
	private static String addIsrVectorSection(String _linkScriptContent, IMxULinkScriptInputs linkScriptInputs) {
		if (isSectionExist(ISRVECTOR_SECTION_ID,_linkScriptContent,null) || isSectionExist(INTVEC_SECTION_ID,_linkScriptContent,null) ) {
			return _linkScriptContent;
		}
		String isr_section = new String(SECTION_APP_TEMPLATE);
		String section_name =ISRVECTOR_SECTION_ID;
		
		// When the uppercased MCU name contains the given family string, the section is named
		// intvec instead of isr_vector.
		if(linkScriptInputs.getBoard().getMcu().getName().toUpperCase().contains("STM32WB0")) {
			section_name = INTVEC_SECTION_ID;
		}
		isr_section = isr_section.replace(SECTION_KEY, section_name);
		isr_section = isr_section.replace(SECTION_SUFFIX,"");

		// Without DOTALL, "(.)*" stops at the line end, so only the "} >XXXX" placement, the
		// template's single '>', becomes ">FLASH".
		isr_section = isr_section.replaceAll(">(.)*",">"+FLASH);


		// Matches "SECTIONS", any non-brace text and the opening brace, so the section is inserted
		// right after the brace.
		Pattern pattern = Pattern.compile("SECTIONS([^\\{])*\\{", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(_linkScriptContent);


		while (matcher.find() && matcher.groupCount() > 0) {
			String strtobereplaced = matcher.group(0);
			_linkScriptContent = _linkScriptContent.replace(strtobereplaced, strtobereplaced + "\n"+isr_section.toString());

		}

		return _linkScriptContent;
	}

	/***************************************************************************
	 * OpenAMP
	 ***************************************************************************/

	final static String OPENAMP_RSC_TAB_REG = "OPENAMP_RSC_TAB";
	final static String OPENAMP_region_start_ref = "__OPENAMP_region_start__";
	final static String OPENAMP_region_end_ref = "__OPENAMP_region_end__";
	final static String OPENAMP_Section = "openamp_section";

	/**
	 * Precondition: both branches read the start address of the internal memory named
	 * OPENAMP_RSC_TAB, so that memory must be in the set, and the last match wins. An existing
	 * section only gets its ABSOLUTE address rewritten.
	 */
	public static String AddOpenAMP(String _linkScriptContent,IMxULinkScriptInputs linkScriptInputs) {
		Set<Memory> internalMemories = linkScriptInputs.getInternalMemorySet();


		Memory OPEN_AMP_RSC_TAB_memory = null;
		for(Memory m : internalMemories) {
			if(m.getName().equals(OPENAMP_RSC_TAB_REG)) {
				OPEN_AMP_RSC_TAB_memory = m;
			}
		}
		if (isSectionExist(OPENAMP_Section,_linkScriptContent,null)) {
			//update
			String newAddress = OPEN_AMP_RSC_TAB_memory.getStartAddress();
			return UpdateAdressSection(OPENAMP_Section, newAddress, _linkScriptContent);
		}else {

			String OPENAMP_REFERENCE = "__OPENAMP_region_start__  = ORIGIN(OPENAMP);\n"
					+"__OPENAMP_region_end__ = ORIGIN(OPENAMP) + LENGTH(OPENAMP);";

			//Add references
			Pattern pattern = Pattern.compile("MEMORY[^}]*}", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(_linkScriptContent);


			// The two region symbols are appended after each MEMORY block, where "[^}]*}" ends the
			// block at its first closing brace.
			while(matcher.find()) {
				String strtobereplaced = matcher.group();
				_linkScriptContent = _linkScriptContent.replace(strtobereplaced, strtobereplaced + "\n"+OPENAMP_REFERENCE +"\n");
			}


			String OPENAMP_SECTION = 
					" /*  Unitialized OPENAMP Section [MMT section] */\n"
			+".openamp_section (NOLOAD) :\n"
			+"\t\t{\n"
			+"\t\t. = ABSOLUTE(AAAA);\n"
			+"\t\t*(.resource_table)\n"
			+"\t\t} > OPENAMP_RSC_TAB AT >FLASH\n";
			// The section is pinned with ABSOLUTE to the resource-table memory's start address,
			// runs in OPENAMP_RSC_TAB and is loaded from FLASH.
			OPENAMP_SECTION = OPENAMP_SECTION.replace(ADRESS_KEY, OPEN_AMP_RSC_TAB_memory.getStartAddress());




			// Greedy match of the last ">RAM" followed by whitespace, so the section lands after
			// the final section placed in RAM.
			pattern = Pattern.compile("(.*)>RAM[\\s\\n]+", Pattern.DOTALL);


			StringBuffer new_sectionsBuf = new StringBuffer("\n");
			new_sectionsBuf.append(OPENAMP_SECTION);
			new_sectionsBuf.append("\n");
			matcher = pattern.matcher(_linkScriptContent);
			if (matcher.find() && matcher.groupCount() > 0) {
				String strtobereplaced = matcher.group(0);
				_linkScriptContent = _linkScriptContent.replace(strtobereplaced, strtobereplaced + new_sectionsBuf.toString());
			}

		}


		return _linkScriptContent;
	}

	/**
	 * Reverses AddOpenAMP: it deletes the first definition of each symbol, then the section in
	 * whatever region it sits, since an empty region matches any placement.
	 */
	private static String removeOpenAMP (String _linkScriptContent, IMxULinkScriptInputs linkScriptInputs) {
		_linkScriptContent = deleteReference(_linkScriptContent, OPENAMP_region_start_ref);
		_linkScriptContent = deleteReference(_linkScriptContent, OPENAMP_region_end_ref);

		_linkScriptContent = RemoveSection(_linkScriptContent,OPENAMP_Section,"");

		return _linkScriptContent;
	}






	/***************************************************************************
	 * Synchronization of the default data sections and _estack with RAM
	 ***************************************************************************/

	public static String doMXSynch (	 String _linkScriptContent,	IMxULinkScriptInputs linkScriptInputs, boolean isFirstApply) {

		// Each default data section is moved into RAM first, then _estack is pointed at RAM. On
		// the first apply, for MCU names containing the family string, every ">ROM" placement,
		// with optional whitespace, becomes ">FLASH".
		for (String data_section : _default_data_sections) {
			_linkScriptContent = doDefaultSectionSynch(data_section, _linkScriptContent, RAM);
		}

		_linkScriptContent = AlignEstackReference(_linkScriptContent);

		if (isFirstApply && linkScriptInputs.getBoard().getMcu().getName().toUpperCase().contains("STM32N6")) {
			_linkScriptContent = _linkScriptContent.replaceAll(">(\\s)*ROM", ">"+FLASH);
		}

		
		return _linkScriptContent;
	}


	/**
	 * Only the first section matching the name is edited, although String.replace then swaps every
	 * identical copy of that text. Without DOTALL, ">.*" ends at the line break. Example: "}
	 * >RAM_D1" inside .bss becomes "} >RAM".
	 */
	private static String doDefaultSectionSynch(String section, String _linkScriptContent, String defaultReg) {
		String section_regex = getSectionRegex(section);
		Pattern pattern = Pattern.compile(section_regex, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(_linkScriptContent);
		if (matcher.find() && matcher.groupCount() > 0) {
			String strtobereplaced = matcher.group(0);
			String new_format = strtobereplaced;
			new_format = new_format.replaceAll(">.*[\\s\\n]*", ">"+defaultReg);
			_linkScriptContent = _linkScriptContent.replace(strtobereplaced, new_format);
		}
		return _linkScriptContent;
	}

	/******** SECTION Management********/

	private static String getSectionRegex(String section_name) {
		// Matches "." plus the name, required whitespace, header and body text with no '>', then
		// '>' and the following token. The whitespace rule means ".ota_region" does not match
		// ".ota_region_end". Names go into the regex unquoted.
		return "("+"[.]"+section_name+"(\\s)+"+"[^>]*"+">"+"[^[\\s\\n]]*"+")";
	}
	/**
	 * Same as the one-argument form, but the text after '>' must be the given region.
	 */
	private static String getSectionRegex(String section_name, String region) {
		return "("+"[.]"+section_name+"(\\s)+"+"[^>]*"+">"+region+")";
	}

	private static String getFullSectionRegex(String section_name, String region) {

		String Regex ="(/[*][^([*]/)]*[*]/)*"+"[\\s\\n]*"+"[."+"]?"+section_name+"( )+"+"([^\\s]+"+"( )*)*"
				+":"+"([^}]+)"+"}"+"[\\s]*"
				+">"
				+"[\\s]*"
				+region
				+"[^\\s\\n]*"
				+"[\\s\\n]+"+"([\\s]*AT[\\s]*>[\\s]*[^\\s\\n]*)?";

		return Regex;

	}

	/**
	 * Collects every region named after a '>' that is not among the memories getMemories parses
	 * from the script. It then removes generated "_Section" and THREADX_SECTION_NAME sections
	 * placed in those regions.
	 */
	private static String deleteOrphanSection(String _linkScriptContent, IMxULinkScriptInputs linkScriptInputs) {
		Set<Memory> memories = MxULinkScriptGeneratorAbstract.getMemories(_linkScriptContent);
		Set<String> orphan_regions = new HashSet<>();
		Pattern pattern = Pattern.compile(">[\\s]*[^[\\s\\n]]*", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(_linkScriptContent);

		boolean isOrphan = true;
		while (matcher.find()) {

			String _region = matcher.group();

			String region = _region.split(">")[1];

			// Strips the spaces and line breaks captured after '>', so ">  RAM" compares as "RAM".
			region=region.replaceAll("\\s","");

			isOrphan = true;
			for(Memory m : memories) {
				if(region.equals(m.getName())) {
					isOrphan = false;
					break;
				}
			}
			if(isOrphan)
				orphan_regions.add(region);
		}

		for(String orphan_reg : orphan_regions) {
			_linkScriptContent = RemoveSection(_linkScriptContent,orphan_reg+"_Section",orphan_reg);
			_linkScriptContent = RemoveSection(_linkScriptContent,THREADX_SECTION_NAME,orphan_reg);
		}

		return _linkScriptContent;
	}


	/**
	 * Rebuilds the user-variable block in front of MEMORY. Assignments in the old block are kept.
	 * Other assignments above MEMORY are removed when they are not default references and are not
	 * mentioned after the MEMORY header.
	 */
	private static String deleteReference(String _linkScriptContent) {
		// Element 0 is the text before the first MEMORY header, or the whole script when there is
		// none.
		String before_memory = _linkScriptContent.split("MEMORY[\\s\\n]*\\{")[0];
		StringBuffer userRefBuf = new StringBuffer("");

		//Get user reference block
		Pattern pattern = Pattern.compile(
				"\\n"+
						Pattern.quote(REF_USER_START)+
						"(.)*"+
						Pattern.quote(REF_USER_END)
				,
				Pattern.DOTALL);


		// Matches one "name = expr;" assignment with an optional trailing comment and following
		// whitespace.
		Pattern patternrefuser = Pattern.compile(				
				"[^[\\s\\n]]*"+"[\\s]*=[\\s]*[^;]*;"+"( )*"+"(/[*][^[*/]]*[*]/)?[\\s\\n]*",
				Pattern.DOTALL);

		Matcher matcher = pattern.matcher(before_memory);
		if (matcher.find() && matcher.groupCount() > 0) {
			String userRefs = matcher.group(0);

			matcher = patternrefuser.matcher(userRefs);
			while(matcher.find()) {
				String userRef = matcher.group() ;
				userRefBuf.append(userRef);
			}
			//remove user reference block
			_linkScriptContent = _linkScriptContent.replace(userRefs ,"");

		}


		// Delete reference outside user reference block
		matcher = patternrefuser.matcher(before_memory);
		while(matcher.find()) {



			String strtobereplaced = matcher.group() ;

			// The pattern starts on a non-space character, so the text before "=" is the bare
			// symbol name.
			String reference = strtobereplaced.split("[\\s]*=")[0];

			if (!_default_references.contains(reference)) {
				// DOTALL plus ".*" lets the name be found anywhere after the MEMORY header. If it
				// is found, the assignment stays.
				Pattern pattern1 = Pattern.compile("MEMORY[\\s\\n]*\\{.*[\\s\\n]*"+ reference, Pattern.DOTALL);
				Matcher matcher1 = pattern1.matcher(_linkScriptContent);

				if (!matcher1.find()) {
					//remove reference if not used in linker script
					_linkScriptContent = _linkScriptContent.replace(strtobereplaced ,"");
				} 

			}


		}

		// Includes comments directly above MEMORY, so the rebuilt block goes above them. If no
		// MEMORY header exists, the block is not written back.
		String regexreftoreplace = "(/[*][^([*]/)]*[*]/)*"+"[\\s\\n]*"+"MEMORY[\\s\\n]*\\{";
		pattern =
				Pattern.compile(regexreftoreplace, Pattern.DOTALL);
		matcher = pattern.matcher(_linkScriptContent);
		if (matcher.find() && matcher.groupCount() > 0) {
			String strtobereplaced = matcher.group(0);
			_linkScriptContent = _linkScriptContent.replace(strtobereplaced, "\n"+REF_USER_START+"\n"+userRefBuf + "\n"+ REF_USER_END+"\n\n"
					+strtobereplaced);
		}


		return _linkScriptContent;
	}
	/**
	 * Each _estack assignment has every parenthesised argument replaced by (RAM). Example:
	 * "_estack = ORIGIN(RAM_D1) + LENGTH(RAM_D1);" becomes "_estack = ORIGIN(RAM) + LENGTH(RAM);".
	 */
	private static String AlignEstackReference(String _linkScriptContent) {

		//Get _estack  block
		Pattern pattern = Pattern.compile("_estack[\\s]*=[\\s]*[^;]*;",
				Pattern.DOTALL);
		Matcher matcher = pattern.matcher(_linkScriptContent);

		while(matcher.find()) {
			String strtobereplaced = matcher.group() ;
			String new_estack = strtobereplaced.replaceAll("\\([^\\)]*\\)", "("+RAM+")");

			_linkScriptContent = _linkScriptContent.replace(strtobereplaced ,new_estack);
		}
		return _linkScriptContent;
	}



	// Removes every section with the given id placed in the given region
	public static String RemoveSection(String _linkScriptContent, String section_id, String region) {
		// An empty region matches a placement in any region. Each removed block becomes a single
		// newline, which the final cleanup in ApplyMMTMenu later collapses.
		Pattern pattern = Pattern.compile(getFullSectionRegex(section_id,region), Pattern.DOTALL);
		Matcher matcher = pattern.matcher(_linkScriptContent);
		while(matcher.find()) {

			if(matcher.groupCount()>0) {
				String strtobereplaced = matcher.group(0);
				_linkScriptContent = _linkScriptContent.replace(strtobereplaced, "\n");
			}
		}
		return _linkScriptContent;
	}

	/**
	 * A null region checks for the name in any region. Otherwise, only a placement starting with
	 * the given region name counts.
	 */
	public static boolean isSectionExist(String SectionId, String _linkScriptContent, String region) {

		String section_regex = getSectionRegex(SectionId);
		if(region!=null)
			section_regex = getSectionRegex(SectionId,region);

		Pattern pattern = Pattern.compile(section_regex, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(_linkScriptContent);
		if (matcher.find() && matcher.groupCount() > 0) {
			return true;
		}
		return false;
	}


	public static boolean isRegionUsed(String region, String _linkScriptContent) {


		// DOTALL lets ".*" span lines, so this returns true whenever some '.' occurs anywhere
		// before ">region" as a whole word.
		String sectionInRegionRegex = "([.](.*)>"+region+"\\b)";

		Pattern pattern = Pattern.compile(sectionInRegionRegex, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(_linkScriptContent);
		if (matcher.find() && matcher.groupCount() > 0) {
			return true;
		}
		return false;
	}

	/*
	 * 
	 * REFERENCE Management
	 * 
	 */
	private static final String REF_USER_START = "/* Start user variables */";
	private static final String REF_USER_END = "/* End user variables */";
	private static final String EMPTY_STRING = "";


	/**
	 * In the first header matching SectionId, every lowercase "0x" literal between the name and
	 * its '>' is replaced by the new address. Example: ".bootinfo 0x0807ff00:" becomes ".bootinfo
	 * 0x0807fe00:" for that address.
	 */
	public static String UpdateAdressSection(String SectionId, String address, String _linkScriptContent) {
		String section_regex = getSectionRegex(SectionId);
		Pattern pattern = Pattern.compile(section_regex, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(_linkScriptContent);

		if (matcher.find() && matcher.groupCount() > 0) {
			String strtobereplaced = matcher.group(0);
			String new_format = strtobereplaced;

			new_format = new_format.replaceAll("0x[0-9a-z]+", address);
			_linkScriptContent = _linkScriptContent.replace(strtobereplaced, new_format);
		}
		return _linkScriptContent;
	}

	public static String deleteReference(String _linkScriptContent, String refName) {
		// refName goes into the regex unquoted and must be followed by whitespace. The first
		// "refName ... ;" found is replaced by a newline, together with any identical copies.
		final String RefRegex = refName + "(\\s)+"+"[^;]*"+";";
		//Get reference block
		Pattern pattern = Pattern.compile(RefRegex,
				Pattern.DOTALL);

		Matcher matcher = pattern.matcher(_linkScriptContent);
		if (matcher.find() && matcher.groupCount() > 0) {
			String strtobereplaced = matcher.group(0);
			_linkScriptContent = _linkScriptContent.replace(strtobereplaced, "\n");
		}
		return _linkScriptContent;
	}
	public static String ApplyMMTMenu(
			MCULinkScriptGenerator mcuLinkScriptGenerator,
			String _linkScriptContent,
			IMxULinkScriptInputs linkScriptInputs,
			boolean isTemplate,
			boolean isFirstApply) {

		// Full sync, including _estack, runs only for template scripts. Heap and stack realignment
		// on the next line runs every time.
		if(isTemplate) {
			_linkScriptContent = doMXSynch(_linkScriptContent, linkScriptInputs,isFirstApply);
		}
		_linkScriptContent = doDefaultSectionSynch(HEAP_STACK_REGION,_linkScriptContent,RAM);//Aligne heap/stack region
		
		_linkScriptContent = addThreadx(_linkScriptContent,linkScriptInputs.getInternalMemorySet()); // add Threadx
		
		if (linkScriptInputs.isAddOTA()) {
			_linkScriptContent = AddOta(_linkScriptContent,linkScriptInputs.getDefaultReadOnlyInternalMemory()); 
		}else if (!linkScriptInputs.getBoard().getMcu().getName().toUpperCase().contains("STM32WB0")){
			_linkScriptContent =RemoveSection(_linkScriptContent,OTA_START_REG,"");
			_linkScriptContent =RemoveSection(_linkScriptContent,OTA_END_REG,"");
		}
		
		if (linkScriptInputs.isRemoveIsrVector()) {
			_linkScriptContent =RemoveSection(_linkScriptContent,ISRVECTOR_SECTION_ID,"");
			_linkScriptContent =RemoveSection(_linkScriptContent,INTVEC_SECTION_ID,"");
		}else {
			_linkScriptContent = addIsrVectorSection(_linkScriptContent,linkScriptInputs); 
		}
		
		if (linkScriptInputs.isAddBootInfo()) {
			_linkScriptContent = AddBootinfo(_linkScriptContent,linkScriptInputs.getDefaultReadOnlyInternalMemory());
		}else {
			_linkScriptContent =RemoveSection(_linkScriptContent,BOOTINFO_SECTION,"");
		}

		if (linkScriptInputs.isOpenAMPEnabled()) {
			_linkScriptContent = AddOpenAMP(_linkScriptContent,linkScriptInputs);
		} else {
			_linkScriptContent =removeOpenAMP(_linkScriptContent,linkScriptInputs);
		}

		// The user-variable rebuild is skipped for boot modes listed in
		// MxLinkerScriptBootPath.bootPathModeList.
		if (!MxLinkerScriptBootPath.bootPathModeList.contains(linkScriptInputs.getBootMode())) {
			_linkScriptContent = deleteReference(_linkScriptContent);
		}
		// Orphan removal runs before addNewSection, so regions that no longer exist lose their
		// generated sections before fresh ones are added.
		_linkScriptContent = deleteOrphanSection(_linkScriptContent,linkScriptInputs);
		
		_linkScriptContent =addNewSection(_linkScriptContent,linkScriptInputs.getInternalMemorySet(),linkScriptInputs);

		// Delete extra \n
		_linkScriptContent =_linkScriptContent.replaceAll("(\\n\\s*){3,}", "\n");



		return _linkScriptContent;
	}

}
