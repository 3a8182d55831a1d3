/*
 * Edits the text of a linker script and returns the edited copy: one method rewrites the values of
 * symbol assignments, the other appends missing memory regions to the MEMORY block. The two are
 * static and independent, so callers may run either or both in any order.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Memory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MxLinkerScriptBootPath {

	public static Set<String> bootPathModeList = 
			new HashSet<String>(Arrays.asList("OEMiROT_Appli", "STiROT_Appli"));

	public static String UpdateSymbol(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent) {

		Map<String, String> bootPathSymbolInputs = linkScriptInputs.getBootPathSymbol();

		for ( String symbol_name : bootPathSymbolInputs.keySet()) {

			// Matches the symbol name, optional whitespace, '=', then everything up to the next
			// ';'. For example, "_Min_Heap_Size = 0x200;" with input "0x400" becomes
			// "_Min_Heap_Size = 0x400;".
			Pattern pattern = Pattern.compile(symbol_name + "[\\s]*=[\\s]*[^;]*;", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(linkScriptContent);
			// Symbols absent from the script are skipped. Only the first match is located, but
			// String.replace rewrites every identical copy of that text.
			if (matcher.find()) {
				String strtobereplaced = matcher.group();
				String new_symbol_value = symbol_name + " = " + bootPathSymbolInputs.get(symbol_name) + ";";

				linkScriptContent = linkScriptContent.replace(strtobereplaced, new_symbol_value);
			}
		}

		return linkScriptContent;
	}

	public static String AddNewRegion(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent) {

		StringBuffer strBuf = new StringBuffer("\n");
		Set<String> internal_regs = MxULinkScriptGeneratorAbstract.getCurrentRegions(linkScriptContent);

		for(Memory memory: linkScriptInputs.getInternalMemorySet()) {

			// Only non-default memories whose names are not yet declared as regions are added, so
			// repeated runs add no duplicates.
			if(!memory.isDefaultReg()) {
				if(!internal_regs.contains(memory.getName())) {
					strBuf.append(memory.printToLDFormat()).append("\n");
				}
			}
		}

		// Group 1 captures the MEMORY body up to its first '}'. The block must follow a newline.
		Pattern pattern = Pattern.compile("\\nMEMORY[\\s\\n]*\\{([^}]*)}", Pattern.DOTALL);
		Matcher matcher = pattern.matcher(linkScriptContent);

		// Without a MEMORY block the content is returned unchanged.
		if (matcher.find() && matcher.groupCount() > 0) {
			String strtobereplaced = matcher.group(1);

			// Appending to the body places the new region lines after the existing ones, inside
			// the closing brace.
			linkScriptContent = linkScriptContent.replace(strtobereplaced, strtobereplaced + "\n" +
					strBuf.toString());

		}

		return linkScriptContent;
	}


}
