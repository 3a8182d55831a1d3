package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Root node parser (common node to all manager version) of CubeScratchFileParser
 */
public class CubeScratchFileBaseParser {

	protected XPath xpath;
	protected Node root;

	// Internal file format version
	private static final String XMLKEY__FILEVERSION = "FileVersion"; //$NON-NLS-1$

	/**
	 * Private constructor
	 */
	private CubeScratchFileBaseParser() {
		// Don't allow to use it.
	}

	/**
	 * Constructor for CubeScratchFileBaseParser
	 * <p> Creates an XML tree structure from a Cubescratchfile.xml file path.
	 * Class parse firstly tags common to all manager versions (FileVersion),
	 * then dedicated parser is set with {@link CubeScratchFileParserFactory} by this class
	 *
	 * @param cubeScratchFile
	 * 			 Cubescratchfile.xml file path
	 * @throws SAXParseException
	 * 			   XML parse error according the document(Cubescratchfile.xml file)
	 * @throws FileNotFoundException
	 * 			   Cubescratchfile.xml file not found
	 * @throws IOException
	 * 			   Cubescratchfile.xml file cannot be read
	 */
	public CubeScratchFileBaseParser(File cubeScratchFile) throws SAXParseException, IOException {

		XPathFactory factory = XPathFactory.newInstance();
		this.xpath = factory.newXPath();
		// A missing file throws here, before the try, so there is no stream left open.
		InputSource inputSource = new InputSource(new FileInputStream(cubeScratchFile));
		try {
			// "/" selects the document node itself, not the top element.
			this.root = (Node) this.xpath.evaluate("/", inputSource, XPathConstants.NODE); //$NON-NLS-1$
		} catch (XPathExpressionException e) {
			// XPath wraps parse failures in XPathExpressionException, so the SAXParseException is
			// rethrown as is to keep its location; any other cause is logged and turned into an
			// IOException.
			if (e.getCause() != null && e.getCause() instanceof SAXParseException) {
				throw (SAXParseException) e.getCause();
			} else {
				MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
				throw new IOException(e);
			}
		} finally {
			// Closes the stream on success and on failure; the tree is already built by then, so
			// root stays usable.
			inputSource.getByteStream().close();
		}
	}

	/**
	 * Get a String item from the XML in the cubescratchfile.xml.
	 * @param item the xml path of the item to get
	 * @return the value of the item if found, otherwise null
	 */
	private String getStringItem(String item) {
		try {
			StringBuilder sb = new StringBuilder();
			// "//" matches the element at any depth; STRING gives the text of the first match, or
			// an empty string when there is none.
			sb.append("//").append(item);
			return (String) this.xpath.evaluate(sb.toString(), this.root, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
		}
		return null;
	}

	/**
	 * Return mandatory key "FileVersion" content. This value
	 * is used to set a dedicated Parser according cubescratchfile file version
	 *
	 * @return file version string value
	 */
	public String getFileVersion() {
		return getStringItem(XMLKEY__FILEVERSION);
	}
}
