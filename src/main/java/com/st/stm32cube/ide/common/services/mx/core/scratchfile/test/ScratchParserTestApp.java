/*
 * Command-line entry point that creates a scratch-file parser for the file named by the first
 * argument, builds a checker on top of that parser, and runs its check with false, printing any
 * I/O, platform, parser-configuration or SAX failure.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.test;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.CubeScratchFileCheckerFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileParserFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.xml.sax.SAXException;

public class ScratchParserTestApp {

    /**
     * args[0]: scratch file path
     */
    public static void main(String[] args) {
        // Needs at least one argument; with none, args[0] throws ArrayIndexOutOfBoundsException
        // before the try block, so it is not caught below.
        File cubeScratchFile = new File(args[0]);
        try {
            ICubeScratchFileParser cubeScratchParser;
            cubeScratchParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
            // The checker is built from the parser, so the parser must be created first; the
            // factory's first argument is passed as null.
            ICubeScratchFileChecker cubeScratchChecker = CubeScratchFileCheckerFactory
                    .createCubeScratchFileChecker(null, cubeScratchParser);
            cubeScratchChecker.check(false);
        } catch (IOException | CoreException | ParserConfigurationException | SAXException e) {
            // Failures are only printed, and main then returns normally.
            e.printStackTrace();
        }
    }
}
