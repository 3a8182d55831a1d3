package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import org.apache.logging.log4j.Logger;

/**
 * <h3>Description:</h3>
 * V1 - V1.1 scratch file checker.
 */
public class CubeScratchFileV1Checker extends CubeScratchFileVxCheckerAbstract {

  /**
   * <h3>Description:</h3>
   * Constructor to create a CubeMx scratch file checker service.
   *
   * @param logger Logger used to report checks errors.
   * @param cubeScratchFileParser Scratch file version parser.
   */
  public CubeScratchFileV1Checker(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
    super(logger, cubeScratchFileParser);
  }

  @Override
  public ReturnCode check(boolean isUpdate) {
    return super.check(isUpdate);
  }
}
