/*
 * Picks a version-specific scratch-file parser. A base parser first reads only the file's version,
 * then that version string selects the V2 or V3 parser, which is constructed on the same file. A
 * missing version and an unrecognized version both fail with a CoreException carrying an ERROR
 * status.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

/**
 * Factory for CubeScratchFileParser
 */
public class CubeScratchFileParserFactory {

	public static ICubeScratchFileParser createCubeScratchFileParser(File cubeScratchFile) throws IOException, CoreException,
			ParserConfigurationException, SAXException {

		/*
		 * Fetch the cubescratchfile version
		 */
		String version = new CubeScratchFileBaseParser(cubeScratchFile).getFileVersion();
		// A null version means none could be read; it is rejected before the switch, because
		// switching on a null String would throw a NullPointerException.
		if (version == null) {
			throw new CoreException(new Status(Status.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.ScratchParser_Error_Version_Undef_Text));
		}

		/*
		 * Factory of Parser
		 *
		 * According the version, xml parsing will be different
		 */
		ICubeScratchFileParser scratchFileParser = null;

		switch (version) {
		case "2.0": //$NON-NLS-1$
			scratchFileParser = new CubeScratchFileV2Parser(cubeScratchFile);
			break;
		case "3.0": //$NON-NLS-1$
		// Versions 3.0, 3.1 and 3.2 share one parser; matching is exact, so "3" or "3.3" falls
		// through to the default error.
		case "3.1": //$NON-NLS-1$
		case "3.2": //$NON-NLS-1$
			scratchFileParser = new CubeScratchFileV3Parser(cubeScratchFile);
			break;
		/*
		 * Others file version are not supported
		 */
		default:
			throw new CoreException(new Status(Status.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.ScratchParser_Error_Version_UnSupported_Text));
		}

		return scratchFileParser;
	}
}
