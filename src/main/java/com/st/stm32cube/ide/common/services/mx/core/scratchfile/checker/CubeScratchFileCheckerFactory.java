package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * <h3>Description:</h3>
 * Factory to create the scratch file checker.
 */
public class CubeScratchFileCheckerFactory {

  /**
   * <h3>Description:</h3>
   * Creates the correct scratch file checker reading the version of the file.
   *
   * @param logger STM32CubeMX scratch file logger.
   * @param cubeScratchFileParser Scratch file parser.
   * @return The scratch file checker.
   * @throws CoreException If the version of the scratch file is undefined or unsupported.
   */
  public static ICubeScratchFileChecker createCubeScratchFileChecker(Logger logger,
      ICubeScratchFileParser cubeScratchFileParser) throws CoreException {

    String fileVersion = cubeScratchFileParser.getFileVersion();

    if (fileVersion == null) {
      throw new CoreException(new Status(Status.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
          UiMessages.ScratchParser_Error_Version_Undef_Text));
    }

    ICubeScratchFileChecker res = null;
    switch (fileVersion) {
    case "2.0":
      res = new CubeScratchFileV2Checker(logger, cubeScratchFileParser);
      break;
    case "3.0":
    case "3.1":
      res = new CubeScratchFileV3Checker(logger, cubeScratchFileParser);
      break;
    default:
      throw new CoreException(new Status(Status.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
          UiMessages.ScratchChecker_Error_Version_UnSupported_Text));
    }

    return res;
  }
}
