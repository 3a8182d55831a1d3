/*
 * Checks a parsed version 2 scratch file before handing over to the shared checks of the abstract
 * base class. If the parser does not report a device-tree-only file, it walks the parser's configs
 * once per property: stack address, stack size, heap size, memory descriptions, CPU core, FPU and
 * startup file. Most passes skip configs whose project is excluded. The first config that fails is
 * logged through the logger, when there is one, and its ReturnCode is returned at once. Only when
 * every pass succeeds does super.check run.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchCpuCoreEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchFpuCoreEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * <h3>Description:</h3>
 * V2 scratch file checker.
 */
public class CubeScratchFileV2Checker extends CubeScratchFileVxCheckerAbstract {

  /**
   * <h3>Description:</h3>
   * Constructor to create a CubeMx scratch file checker service.
   *
   * @param logger Logger used to report checks errors.
   * @param cubeScratchFileParser Scratch file version parser.
   */
  public CubeScratchFileV2Checker(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
    // The base class keeps the logger and parser as the fields that check reads below.
    super(logger, cubeScratchFileParser);
  }

  @Override
  public ReturnCode check(boolean isUpdate) {
    // Read once, this flag gates every pass below. A device-tree-only file gets none of the
    // version 2 checks, only those of the base class.
    boolean isDeviceTreeOnly = this.cubeScratchFileParser.isDeviceTreeOnly();
    if (!isDeviceTreeOnly) {
      // The exclusion key is the text before the first slash of the config name, so a config named
      // "App/CM4" is skipped when project "App" is excluded.
      for (CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
        // Projects excluded from the import checks are skipped
        if (this.cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0])) { //$NON-NLS-1$
          continue;
        }
        String stackAddress = cubeScratchFileParser.getStackAddress(config);
        // Only null counts as missing here, so an empty stack address passes this pass.
        if (stackAddress == null) {
          if (logger != null) {
            logger.error(String.format(UiMessages.MxScratchFileChecker_StackAddressDescription_Error_Text,
                config.getUniqueConfigName()));
          }

          // Returning here stops the scan, so later configs and later passes go unchecked and only
          // the first problem is reported.
          return ReturnCode.ERROR__CUBESCRATCHFILE__STACKADDRESS_INVALID;
        }
      }
    }

    if (!isDeviceTreeOnly) {
      for (CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
        // Projects excluded from the import checks are skipped
        if (cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0])) { //$NON-NLS-1$
          continue;
        }
        String stackSize = cubeScratchFileParser.getStackSize(config);
        if (stackSize == null) {
          if (logger != null) {
            logger.error(String.format(UiMessages.MxScratchFileChecker_StackSizeDescription_Error_Text,
                config.getUniqueConfigName()));
          }

          // Like the stack address, a stack size is rejected only when it is null.
          return ReturnCode.ERROR__CUBESCRATCHFILE__STACKSIZE_INVALID;
        }
      }
    }

    if (!isDeviceTreeOnly) {
      for (CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
        // Projects excluded from the import checks are skipped
        if (cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0])) { //$NON-NLS-1$
          continue;
        }
        String heapSize = cubeScratchFileParser.getHeapSize(config);
        if (heapSize == null) {
          if (logger != null) {
            logger.error(String.format(UiMessages.MxScratchFileChecker_HeapSizeDescription_Error_Text,
                config.getUniqueConfigName()));
          }

          // A null heap size fails in the same way, with its own return code.
          return ReturnCode.ERROR__CUBESCRATCHFILE__HEAPSIZE_INVALID;
        }
      }
    }

    // GetMemoryDescription
    if (!isDeviceTreeOnly) {
      for (CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
        // Projects excluded from the import checks are skipped
        if (cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0])) { //$NON-NLS-1$
          continue;
        }
        Set<ScratchMemory> memorySet = cubeScratchFileParser.getMemories(config);
        // A null set and an empty set both count as a missing memory description.
        if (memorySet == null || memorySet.isEmpty()) {
          if (logger != null) {
            logger.error(String.format(UiMessages.MxScratchFileChecker_MemoryDescription_Error_Text,
                config.getUniqueConfigName()));
          }

          return ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID;
        }
        // Every memory entry needs a non-empty name, start address, access type and size, and any
        // one bad entry fails the whole config.
        for (ScratchMemory memory : memorySet) {
          boolean isMemChecked = true;

          // The &= keeps a false from an earlier line even though the later lines still run.
          isMemChecked &= memory.getName() != null && !memory.getName().isEmpty();
          isMemChecked &= memory.getStartAddress() != null && !memory.getStartAddress().isEmpty();
          isMemChecked &= memory.getAccessType() != null && !memory.getAccessType().isEmpty();
          isMemChecked &= memory.getSize() != null && !memory.getSize().isEmpty();
          // The size is parsed only once it is known to be non-empty. It must be a decimal int:
          // "65536" passes, while "0x10000", "64K" and anything above 2147483647 make parseInt
          // throw and fail the entry.
          if (isMemChecked) {
            try {
              Integer.parseInt(memory.getSize());
            } catch (NumberFormatException e) {
              isMemChecked = false;
            }
          }

          if (!isMemChecked) {
            if (logger != null) {
              logger.error(String.format(UiMessages.MxScratchFileChecker_MemoryDescription_Error_Text,
                  config.getUniqueConfigName()));
            }

            return ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID;
          }
        }
      }

    }

    // GetCpuCoreDescription
    if (!isDeviceTreeOnly) {
      // This pass has no exclusion test, so it checks the CPU core of every config.
      for (CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
        boolean isChecked = true;

        // Because the null test comes first and short-circuits, isEmpty never runs on a null core
        // string.
        isChecked &= cubeScratchFileParser.getCpuCore(config) != null && !cubeScratchFileParser.getCpuCore(config)
            .isEmpty();

        if (isChecked) {
          try {
            // The parsed value is thrown away. Only whether fromString throws
            // IllegalArgumentException decides the result.
            ScratchCpuCoreEnum.fromString(cubeScratchFileParser.getCpuCore(config));
          } catch (IllegalArgumentException e) {
            isChecked = false;
          }
        }

        if (!isChecked) {
          if (logger != null) {
            logger.error(String.format(UiMessages.MxScratchFileChecker_CpuCoreDescription_Error_Text,
                config.getUniqueConfigName()));
          }

          return ReturnCode.ERROR__CUBESCRATCHFILE__COREDESC_INVALID;
        }
      }
    }

    // getFpuDescription
    if (!isDeviceTreeOnly) {
      for (CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
        // Projects excluded from the import checks are skipped
        if (cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0])) { //$NON-NLS-1$
          continue;
        }
        boolean isChecked = true;

        isChecked &= cubeScratchFileParser.getFpu(config) != null && !cubeScratchFileParser.getFpu(config).isEmpty();

        if (isChecked) {
          try {
            // As with the CPU core, a non-empty FPU value must still be accepted by
            // ScratchFpuCoreEnum.fromString.
            ScratchFpuCoreEnum.fromString(cubeScratchFileParser.getFpu(config));
          } catch (IllegalArgumentException e) {
            isChecked = false;
          }
        }

        if (!isChecked) {
          if (logger != null) {
            logger.error(String.format(UiMessages.MxScratchFileChecker_FpuCoreDescription_Error_Text,
                config.getUniqueConfigName()));
          }

          return ReturnCode.ERROR__CUBESCRATCHFILE__FPUDESC_INVALID;
        }
      }
    }

    // getStartupFileDescription
    if (!isDeviceTreeOnly) {
      for (CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
        // Projects excluded from the import checks are skipped
        if (cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0])) { //$NON-NLS-1$
          continue;
        }
        String startupFile = cubeScratchFileParser.getStartupFile(config);
        // The path is switched to the system's separators before the existence test. A relative
        // path resolves against the process's working directory, as java.io.File does.
        if (startupFile == null
            || !FileUtils.exists(new File(SystemPathAdpaterUtils.separatorsToSystem(startupFile)))) {
          if (logger != null) {
            logger.error(String.format(UiMessages.MxScratchFileChecker_StartupFileDescription_Error_Text,
                config.getUniqueConfigName()));
          }

          return ReturnCode.ERROR__CUBESCRATCHFILE__STARTUPFILE_INVALID;
        }
      }
    }


    // The base class checks run only when every version 2 pass succeeded or the file is
    // device-tree-only, and isUpdate is passed through unchanged.
    return super.check(isUpdate);
  }
}
