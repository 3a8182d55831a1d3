/*
 * Turns the configurations read by an ICubeScratchFileParser into the primary inputs the IDE uses
 * to create projects: MCU and board from the product database, CPU core modes, build settings and
 * normalized file paths. The constructor runs check(), so an instance exists only after the
 * parser's target, cores, FPUs, memories and optimization values have been validated. Per-config
 * getters take a unique config name and resolve it with CubeScratchFileConfig.getConfig before
 * delegating to the parser. Paths go through a chain of adapters: workspace resolution and
 * stripping of leading "..", a multi-project prefix, a root-project-mode prefix, then Unix
 * separators. Several getters memoize their result per config name in maps that this class never
 * clears.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructure;
import com.st.stm32cube.common.projectcreation.structure.ProjectStructureServices;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.PrimaryInputsVsProjectTreeMatcher;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.project.ProjectStructureEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.FpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Scratch file parser interface to provide Tool specific format
 */
public class CubeScratchFileParserIdeAdapter implements IPrimaryInputsIdeAdapter {
  /**
   * Set by the public constructor and read by every getter; getMcu and getBoard take
   * iterator().next() on its configs, so it must expose at least one config or those calls throw.
   */
  private ICubeScratchFileParser cubeScratchFileParser;
  /**
   * Memo caches keyed by unique config name. Each is filled on the first call of its getter and
   * never cleared, so later changes in the parser or on disk are not seen by this instance.
   */
  private Map<String, Set<String>> filesToRemovePerfCache;
  private Map<String, Collection<String>> cIncludesPerfCache;
  private Map<String, Set<String>> cIncludesToRemovePerfCache;
  private Map<String, Collection<String>> linkedLibrariesPerfCache;
  private Map<String, Set<String>> linkedLibrariesToRemovePerfCache;
  private Map<String, Set<String>> excludedFilesPerfCache;
  /**
   * Per config, maps a normalized linked-file path to the parser's unchanged link value;
   * getFilesToRemove reads the key sets of sibling configs from it.
   */
  private Map<String, Map<String, String>> linkedFilesPerfCache;
  private Map<String, Collection<String>> linkerAdditionalLibrariesPerfCache;

  /**
   * Stays null until setProjectsToCreate is called; getProjectsToCreate then hands out a new empty
   * set instead of null.
   */
  private Set<IProject> projectsToCreate;


  /**
   * DO NOT CALL DEFAULT CONSTRUCTOR
   */
  @SuppressWarnings("unused")
  private CubeScratchFileParserIdeAdapter() {
  }

  /**
   * The parser is stored before check() because check() reads it; a CoreException from check()
   * aborts construction, so a built instance has passed validation. The caches are created
   * afterwards, which works because the getters check() uses do not touch them.
   */
  public CubeScratchFileParserIdeAdapter(ICubeScratchFileParser cubeScratchFileParser)
      throws CoreException {
    this.cubeScratchFileParser = cubeScratchFileParser;
    check();

    // Improve performances only for Projects Calculation section
    filesToRemovePerfCache = new HashMap<>();
    cIncludesPerfCache = new HashMap<>();
    cIncludesToRemovePerfCache = new HashMap<>();
    linkedLibrariesPerfCache = new HashMap<>();
    linkedLibrariesToRemovePerfCache = new HashMap<>();
    excludedFilesPerfCache = new HashMap<>();
    linkedFilesPerfCache = new HashMap<>();

    linkerAdditionalLibrariesPerfCache = new HashMap<>();
  }

  /**
   * Raises a CoreException with ERROR severity and this plugin's identifier for the first failed
   * rule. The target and FPU checks always run; the core, memory and optimization checks are
   * skipped in device-tree-only mode.
   */
  private void check() throws CoreException {
    boolean isDeviceTreeOnly = cubeScratchFileParser.isDeviceTreeOnly();

    // TARGET CHECKER
    if (getMcu() == null) {
      // getMcu looks up the device of the first config, so the message names that device.
      throw new CoreException(new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
          String.format(UiMessages.MxScratchFileIdeAdapterChecker_UnSupportedTarget_Error_Text,
              cubeScratchFileParser.getDevice(cubeScratchFileParser.getConfigs().iterator().next())
          )
      ));
    }

    if (!isDeviceTreeOnly) {
      // CPU CORE CHECKER
      // Check Cpu core validity (not used, but in order to check validity)
      for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
        try {
          // The returned core is discarded. An IllegalArgumentException raised while mapping the
          // config's core name is rethrown as a CoreException with the same message.
          getCpuCore(config.getUniqueConfigName());
        } catch (IllegalArgumentException e) {
          throw new CoreException(
              new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
                  e.getMessage()
              ));
        }
      }
    }

    // FPU CORE CHECKER
    for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
      for (Cpu cpu : getMcu().getCpus()) {
        // Each CPU of the MCU must report an FPU core; a null one fails with the message formatted
        // with the text "None".
        if (cpu.getFpu().getFpuCore() == null) {
          throw new CoreException(
              new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
                  String.format(
                      UiMessages.MxScratchFileIdeAdapterChecker_UnSupportedCpuCore_Error_Text,
                      "None")));
        }
      }
    }

    if (!isDeviceTreeOnly) {
      // MEMORY CHECKER
      // - You need to use only clean set of projects
      // - Or Scratch file description is corrupted
      // -- Symptoms:
      // --- Some scratch files have corrupted memory definition
      for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
        // The project name is the part of the config name before the first '/', e.g. "App/Debug"
        // gives "App"; configs of excluded projects are not memory-checked.
        if (cubeScratchFileParser.isProjectExcluded(config.getConfigName().split("/")[0])) {
          continue;
        }
        Set<Memory> memorySet = getMemories(config.getUniqueConfigName());
        // getMemories returns an empty set when even one entry fails to convert, so a single bad
        // entry rejects the whole config here.
        if (memorySet == null || memorySet.isEmpty()) {
          throw new CoreException(new Status(IStatus.ERROR,
              MxIdeServicesPlugin.getUniqueIdentifier(),
              UiMessages.MxScratchFileIdeAdapterChecker_UnSupportedMemoryDescription_Error_Text)
          );
        }
      }
    }

    if (!isDeviceTreeOnly) {
      // Optimization True Values
      for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
        // A null or empty optimization value is accepted; only a non-empty value has to map to a
        // known level.
        if (cubeScratchFileParser.getOptimization(config) != null &&
            !cubeScratchFileParser.getOptimization(config).isEmpty()) {
          try {
            ScratchBuildOptimizationLevelEnum
                .fromString(cubeScratchFileParser.getOptimization(config));
          } catch (IllegalArgumentException e) {
            throw new CoreException(new Status(IStatus.ERROR,
                MxIdeServicesPlugin.getUniqueIdentifier(),
                String.format(
                    UiMessages.MxScratchFileIdeAdapterChecker_UnsupportedOptimizationLevel_Error_Text,
                    cubeScratchFileParser.getOptimization(config)
                )));
          }
        }
      }
    }

  }

  @Override public String getRootProjectName() {
    return cubeScratchFileParser.getRootProjectName();
  }

  @Override public String getRootProjectRepository() {
    return getRootProjectRepository(isUnderRootProjectMode(), cubeScratchFileParser.getWorkspacePath(),
                             getProjectType()
    );
  }

  /**
   * In root-project mode the name is the last segment of the workspace path, e.g. "/ws/MyProj"
   * gives "MyProj". Otherwise it is the project type when non-empty, else a fixed default name.
   */
  public static String getRootProjectRepository(boolean isUnderRootProjectMode, String workSpacePath, String projectType) {
    if (isUnderRootProjectMode) {
      return new File(workSpacePath).getName();
    } else {
      return (projectType != null && !projectType.isEmpty()) ? projectType : "STM32CubeIDE";
    }
  }

  @Override public String getWorkspacePath() {
    return getWorkspacePath(isUnderRootProjectMode(), cubeScratchFileParser.getWorkspacePath());
  }

  /**
   * In root-project mode the workspace is the parent of the scratch-file workspace path, e.g.
   * "/ws/MyProj" gives "/ws".
   */
  public static String getWorkspacePath(boolean isUnderRootProjectMode, String workSpacePath) {
    String workSpace = null;
    // Get Workspace path
    if (isUnderRootProjectMode) {
      workSpace = new File(workSpacePath).getParentFile().getAbsolutePath();
    } else {
      workSpace = new File(workSpacePath).getAbsolutePath();
    }
    // The value is already absolute with no leading ".." segment, so the adapter leaves it as is
    // and only the separators change to '/'.
    return pathDescriptionMultiPlatformAdapter(pathDescriptionAdapter(workSpace, workSpace));
  }

  /**
   * Combines the parser's files-to-remove with files linked by other configs of the same project
   * but not by this one. Example: App/Debug links {a, b} and App/Release links {b, c}; for Debug
   * the extra set is {b, c} minus {a, b} = {c}.
   */
  public Set<String> getFilesToRemove(String configName) {
    // Improve performances only for Projects Calculation section
    if (!filesToRemovePerfCache.containsKey(configName)) {
      // The returned set is the cached instance, so a caller that changes it changes what later
      // calls return.
      filesToRemovePerfCache.put(configName, new HashSet<>());
      Set<String> files = new HashSet<>();
      files.addAll(cubeScratchFileParser
          .getFilesToRemove(CubeScratchFileConfig.getConfig(configName)));

      // Do not remove files if they are introduced by another config in the same project
      // Get configuration from given config name
      CubeScratchFileConfig config = CubeScratchFileConfig.getConfig(configName);
      String projectName = config.getProjectName();

      // Take care to check other configurations in the same project
      Set<CubeScratchFileConfig> projectConfigSet = new HashSet<>();
      for (CubeScratchFileConfig _config : cubeScratchFileParser.getConfigs()) {
        // Objects.equals lets two configs with a null project name count as the same project.
        if (java.util.Objects.equals(projectName, _config.getProjectName()) &&  // Config from same project
            !_config.equals(config)) {                       // need another config
          projectConfigSet.add(_config);
        }
      }

      // Files linked only by the other configs of the same project are removed,
      // files linked by the current config are kept
      Set<String> excludedLinkedFiles = new HashSet<>();
      for (CubeScratchFileConfig _config : projectConfigSet) {
        excludedLinkedFiles.addAll(getLinkedFiles(_config.getUniqueConfigName()).keySet());
      }
      for (String linkedFile : getLinkedFiles(configName).keySet()) {
        excludedLinkedFiles.remove(linkedFile);
      }

      // Keys from getLinkedFiles are already normalized and are normalized again here along with
      // the parser's own paths.
      files.addAll(excludedLinkedFiles);

      filesToRemovePerfCache.get(configName).addAll(pathDescriptionMultiPlatformAdapter(
          pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), files)));
    }
    return filesToRemovePerfCache.get(configName);
  }

  public Map<String, String> getSourceEntries(String configName) {
    // Key and value both go through workspace resolution, the source-entry multi-project adapter
    // and Unix separators. If two keys normalize to the same string, the later put wins.
    Map<String, String> sourceEntriesMap = new HashMap<>();
    for (String sourceEntry : cubeScratchFileParser
        .getSourceEntries(CubeScratchFileConfig.getConfig(configName)).keySet()) {
      sourceEntriesMap.put(pathDescriptionMultiPlatformAdapter(multiProjectSourceEntryDescriptionAdapter(configName, pathDescriptionAdapter(
          cubeScratchFileParser.getWorkspacePath(),
          sourceEntry))),
          pathDescriptionMultiPlatformAdapter(multiProjectSourceEntryDescriptionAdapter(configName, pathDescriptionAdapter(
          cubeScratchFileParser.getWorkspacePath(),
          cubeScratchFileParser.getSourceEntries(CubeScratchFileConfig.getConfig(configName))
                               .get(sourceEntry))))
      );
    }
    return sourceEntriesMap;
  }

  /**
   * Uncached counterpart of getCIncludesToRemove for assembler include paths. Empty entries are
   * dropped; existing absolute paths are kept; the rest get the multi-project prefix and then the
   * root-mode prefix. Example with one config on a single-CPU target: "Core/Inc" becomes
   * "../Core/Inc", then "../../Core/Inc" when not under root.
   */
  public Set<String> getAIncludesToRemove(String configName) {
    Set<String> aIncludes = new HashSet<>();
    for (String aInclude : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
        cubeScratchFileParser
            .getAIncludesToRemove(CubeScratchFileConfig.getConfig(configName)))) {
      if (!aInclude.isEmpty()) {
        if (!new File(aInclude).isAbsolute() ||
            !FileUtils.exists(new File(aInclude))) {
          aIncludes.add(multiProjectPathDescriptionAdapter(configName, aInclude));
        } else {
          aIncludes.add(aInclude);
        }
      }
    }
    return pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(aIncludes));
  }

  /**
   * Same pipeline as getAIncludesToRemove, but memoized per config; the returned set is the cached
   * instance.
   */
  public Set<String> getCIncludesToRemove(String configName) {
    // Improve performances only for Projects Calculation section
    if (!cIncludesToRemovePerfCache.containsKey(configName)) {
      cIncludesToRemovePerfCache.put(configName, new HashSet<>());
      Set<String> cIncludes = new HashSet<>();
      for (String cInclude : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
          cubeScratchFileParser
              .getCIncludesToRemove(CubeScratchFileConfig.getConfig(configName)))) {
        if (!cInclude.isEmpty()) {
          if (!new File(cInclude).isAbsolute() ||
              !FileUtils.exists(new File(cInclude))) {
            cIncludes.add(multiProjectPathDescriptionAdapter(configName, cInclude));
          } else {
            cIncludes.add(cInclude);
          }
        }
      }

      cIncludesToRemovePerfCache.get(configName)
          .addAll(pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(cIncludes)));
    }
    return cIncludesToRemovePerfCache.get(configName);
  }

  /**
   * Memoized like the include variants, except that empty strings are not filtered out before path
   * adaptation.
   */
  public Set<String> getLinkedLibrariesToRemove(String configName) {
    // Improve performances only for Projects Calculation section
    if (!linkedLibrariesToRemovePerfCache.containsKey(configName)) {
      linkedLibrariesToRemovePerfCache.put(configName, new HashSet<>());
      Set<String> linkedLibraries = new HashSet<>();
      for (String linkedLibrary : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
          cubeScratchFileParser
              .getLinkedLibrariesToRemove(CubeScratchFileConfig.getConfig(configName)))) {
        if (!new File(linkedLibrary).isAbsolute() ||
            !FileUtils.exists(new File(linkedLibrary))) {
          linkedLibraries.add(multiProjectPathDescriptionAdapter(configName, linkedLibrary));
        } else {
          linkedLibraries.add(linkedLibrary);
        }
      }

      linkedLibrariesToRemovePerfCache.get(configName)
          .addAll(pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(linkedLibraries)));
    }
    return linkedLibrariesToRemovePerfCache.get(configName);
  }

  public Set<String> getSourceEntriesToRemove(String configName) {
    // Source entries get the source-entry adapter, not the include adapter, so no "../" prefix is
    // added; see multiProjectSourceEntryDescriptionAdapter.
    return pathDescriptionMultiPlatformAdapter(multiProjectSourceEntryDescriptionAdapter(configName, pathDescriptionAdapter(
        cubeScratchFileParser.getWorkspacePath(),
        cubeScratchFileParser
            .getSourceEntriesToRemove(CubeScratchFileConfig.getConfig(configName)))
    ));
  }

  /**
   * Rebuilt on every call; its size decides whether the path adapters treat the setup as
   * multi-project.
   */
  public Set<String> getConfigs() {
    Set<String> configSet = new HashSet<>();
    for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
      configSet.add(config.getUniqueConfigName());
    }
    return configSet;
  }

  @Override public Mcu getMcu() {
    // Looked up again on every call. Only the first config's device is used, so the order of the
    // parser's configs decides the MCU when configs name different devices.
    return MCUProductDbResources.getInstance().getMcu(
        cubeScratchFileParser.getDevice(cubeScratchFileParser.getConfigs().iterator().next()));
  }

  @Override public Board getBoard() {
    String boardName = cubeScratchFileParser
        .getBoard(cubeScratchFileParser.getConfigs().iterator().next());
    // A first config with no board yields null without a product-database lookup.
    if (boardName == null) {
      return null;
    }
    return MCUProductDbResources.getInstance().getBoard(
        cubeScratchFileParser.getBoard(cubeScratchFileParser.getConfigs().iterator().next()));
  }

  /**
   * Converts each parser memory into a product-database Memory. The size is parsed as a decimal
   * int and turned into hex by Memory.fromBytesToHex, e.g. "1024". Any exception, such as a
   * non-numeric size or one above Integer.MAX_VALUE, discards all entries and returns an empty
   * set.
   */
  public Set<Memory> getMemories(String configName) {
    Set<Memory> memorySet = new HashSet<>();
    for (ScratchMemory memory : cubeScratchFileParser
        .getMemories(CubeScratchFileConfig.getConfig(configName))) {
      try {
        memorySet.add(new Memory(
            memory.getName(),
            Memory.getMemoryType(
                memory.getAccessType()
            ),
            memory.getStartAddress(),
            Memory.fromBytesToHex(Integer.parseInt(memory.getSize())),
            memory.getIsDefaultReg(),
            memory.isThreadx()
        ));
      } catch (Exception e) {
        return new HashSet<>();
      }
    }
    return memorySet;
  }

  /**
   * Exceptions from the name mapping propagate; check() has already run this mapping for every
   * config unless the parser is device-tree-only.
   */
  private CpuCoreEnum getCpuCore(String configName) {
    return ScratchCpuCoreEnum
        .fromString(cubeScratchFileParser.getCpuCore(CubeScratchFileConfig.getConfig(configName)))
        .toCpuCoreEnum();
  }

  /**
   * Returns the FPU of the first CPU whose core equals the config's core, or FpuCoreEnum.None when
   * no CPU matches.
   */
  private FpuCoreEnum getFpuCore(String configName) {
    for (Cpu cpu : getMcu().getCpus()) {
      if (cpu.getCpuCore().equals(getCpuCore(configName))) {
        return cpu.getFpu().getFpuCore();
      }
    }
    return FpuCoreEnum.None;
  }

  public Set<String> getADefinesToRemove(String configName) {
    return cubeScratchFileParser
        .getADefinesToRemove(CubeScratchFileConfig.getConfig(configName));
  }

  public Set<String> getCDefinesToRemove(String configName) {
    return cubeScratchFileParser
        .getCDefinesToRemove(CubeScratchFileConfig.getConfig(configName));
  }

  public Collection<String> getADefines(String configName) {
    return cubeScratchFileParser.getADefines(CubeScratchFileConfig.getConfig(configName));
  }

  public Collection<String> getCDefines(String configName) {
    return cubeScratchFileParser.getCDefines(CubeScratchFileConfig.getConfig(configName));
  }

  public Collection<String> getAIncludes(String configName) {
    // A list keeps the parser's order; the adapters drop entries that normalize to a string
    // already seen.
    List<String> aIncludes = new ArrayList<>();
    for (String aInclude : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
                                                      cubeScratchFileParser
                                                          .getAIncludes(CubeScratchFileConfig.getConfig(configName)))) {
      if (!aInclude.isEmpty()) {
        if (!new File(aInclude).isAbsolute() ||
            !FileUtils.exists(new File(aInclude))) {
          aIncludes.add(multiProjectPathDescriptionAdapter(configName, aInclude));
        } else {
          aIncludes.add(aInclude);
        }
      }
    }
    return pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(aIncludes));
  }

  /**
   * Memoized version of the getAIncludes pipeline for C include paths; the returned list is the
   * cached instance.
   */
  public Collection<String> getCIncludes(String configName) {
    // Improve performances only for Projects Calculation section
    if (!cIncludesPerfCache.containsKey(configName)) {
      cIncludesPerfCache.put(configName, new ArrayList<>());
      List<String> cIncludes = new ArrayList<>();
      for (String cInclude : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
                                                       cubeScratchFileParser
                                                           .getCIncludes(CubeScratchFileConfig.getConfig(configName)))) {
        if (!cInclude.isEmpty()) {
          if (!new File(cInclude).isAbsolute() ||
              !FileUtils.exists(new File(cInclude))) {
            cIncludes.add(multiProjectPathDescriptionAdapter(configName, cInclude));
          } else {
            cIncludes.add(cInclude);
          }
        }
      }

      cIncludesPerfCache.get(configName).addAll(pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(cIncludes)));
    }
    return cIncludesPerfCache.get(configName);
  }

  public String getHeapSize(String configName) {
    return cubeScratchFileParser.getHeapSize(CubeScratchFileConfig.getConfig(configName));
  }

  public String getStackSize(String configName) {
    return cubeScratchFileParser.getStackSize(CubeScratchFileConfig.getConfig(configName));
  }

  public String getStackAddress(String configName) {
    return cubeScratchFileParser.getStackAddress(CubeScratchFileConfig.getConfig(configName));
  }

  /**
   * Excluded files get only workspace resolution and Unix separators, with no multi-project or
   * root-mode prefix.
   */
  public Set<String> getExcludedFileSet(String configName) {
    // Improve performances only for Projects Calculation section
    if (!excludedFilesPerfCache.containsKey(configName)) {
      excludedFilesPerfCache.put(configName, new HashSet<>());
      excludedFilesPerfCache.get(configName).addAll(pathDescriptionMultiPlatformAdapter(pathDescriptionAdapter(
          cubeScratchFileParser.getWorkspacePath(),
          cubeScratchFileParser
              .getExcludedFileSet(CubeScratchFileConfig.getConfig(configName))
      )));
    }
    return excludedFilesPerfCache.get(configName);
  }

  /**
   * Returns null when the adapted path does not exist. A NullPointerException raised while
   * resolving the path, e.g. for a config without a startup file, is also reported as null.
   */
  public File getStartupFile(String configName) {
    try {
      File startupFile = new File(pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
                                                         cubeScratchFileParser
                                                             .getStartupFile(
                                                                 CubeScratchFileConfig.getConfig(
                                                                     configName))));
      if (!FileUtils.exists(startupFile)) {
        return null;
      }
      return startupFile;
    } catch (NullPointerException e) {
      // nothing to do
      return null;
    }
  }

  /**
   * Unlike the other caches, the entry is stored only after the map is complete.
   */
  public Map<String, String> getLinkedFiles(String configName) {
    // Improve performances only for Projects Calculation section
    if (!linkedFilesPerfCache.containsKey(configName)) {
      Map<String, String> linkedFileMap = new HashMap<>();
      for (String filePath : cubeScratchFileParser
          .getLinkedFiles(CubeScratchFileConfig.getConfig(configName)).keySet()) {
        String _filePath = pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), filePath);

        // Paths that are relative or missing get the raw workspace path in front. Example with
        // workspace "/ws/App" and "../Drivers/x.c": if "/ws/App/../Drivers/x.c" exists the key is
        // that path; if not, the ".." is stripped and the key becomes "/ws/App/Drivers/x.c".
        if (!new File(_filePath).isAbsolute() ||
            !FileUtils.exists(new File(_filePath))) {
          _filePath = cubeScratchFileParser.getWorkspacePath() + File.separator + _filePath;
        }
        linkedFileMap.put(pathDescriptionMultiPlatformAdapter(_filePath),
            cubeScratchFileParser
                .getLinkedFiles(CubeScratchFileConfig.getConfig(configName))
                .get(filePath)
        );
      }
      linkedFilesPerfCache.put(configName, linkedFileMap);
    }

    return linkedFilesPerfCache.get(configName);
  }

  /**
   * Finds the Core whose CPU core equals the config's core and returns null when none does. The
   * break ends only the inner loop, so when several CPUs hold a matching core, the last one found
   * is used.
   */
  public CpuCoreMode getCoreMode(String configName) {
    Core core = null;
    for (Cpu cpu : getMcu().getCpus()) {
      for (Core _core : cpu.getCores()) {
        if (_core.getCpuCore().equals(getCpuCore(configName))) {
          core = _core;
          break;
        }
      }
    }

    if (core == null) {
      return null;
    }

    String projectName = CubeScratchFileConfig.getConfig(configName).getProjectName();

    // The secure mode is chosen in this order: from the project context when the parser supplies a
    // project-structure object, else from the project's secure key, else NonSecure.
    if (cubeScratchFileParser.getProjectStructureObject(this) != null) {
      String context = cubeScratchFileParser.getProjectContext(
          CubeScratchFileConfig.getConfig(configName));

      return new CpuCoreMode(
          core,
          ProjectStructureServices.getProjectStructureEnumFromName(context)
      );

    } else if (cubeScratchFileParser.getSecure(projectName) != null) {
      return new CpuCoreMode(
          core,
          ScratchCpuCoreSecureModeEnum
              .fromKey(cubeScratchFileParser.getSecure(projectName)).getCoreSecureMode()
      );
    }
    return new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure);
  }

  /**
   * Memoized like getCIncludes, except that empty strings are not filtered out;
   * getLinkerGroupUsage reads the size of this list.
   */
  public Collection<String> getLinkedLibraries(String configName) {
    // Improve performances only for Projects Calculation section
    if (!linkedLibrariesPerfCache.containsKey(configName)) {
      linkedLibrariesPerfCache.put(configName, new ArrayList<>());
      List<String> linkedLibraries = new ArrayList<>();
      for (String linkedLibrary : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
                                                            cubeScratchFileParser
                                                                .getLinkedLibraries(CubeScratchFileConfig.getConfig(configName)))) {
        if (!new File(linkedLibrary).isAbsolute() ||
            !FileUtils.exists(new File(linkedLibrary))) {
          linkedLibraries.add(multiProjectPathDescriptionAdapter(configName, linkedLibrary));
        } else {
          linkedLibraries.add(linkedLibrary);
        }
      }

      linkedLibrariesPerfCache.get(configName).addAll(pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(linkedLibraries)));
    }
    return linkedLibrariesPerfCache.get(configName);
  }

  /**
   * Same per-path rule as getLinkedLibraries for paths the caller provides, with no workspace
   * resolution and no caching.
   */
  public Collection<String> getLinkedLibrariesFromPaths(Collection<String> linkedPaths, String configName) {
    List<String> linkedLibraries = new ArrayList<>();
      for (String linkedLibrary : linkedPaths) {
        if (!new File(linkedLibrary).isAbsolute() ||
            !FileUtils.exists(new File(linkedLibrary))) {
          linkedLibraries.add(multiProjectPathDescriptionAdapter(configName, linkedLibrary));
        } else {
          linkedLibraries.add(linkedLibrary);
        }
      }

      return pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(linkedLibraries));
  }

  /**
   * Returns TRUE when more than one library is linked, e.g. two libraries, and null rather than
   * FALSE for zero or one, so callers must handle null.
   */
  public Boolean getLinkerGroupUsage(String configName) {
    if (getLinkedLibraries(configName).size() > 1) {
      return Boolean.TRUE;
    }
    return null;
  }

  public ProjectLanguageEnum getProjectLanguage() {
    // Projects are scanned in the parser's order; a project whose nature maps to no language is
    // skipped, and null comes back when none maps.
    for (String project : cubeScratchFileParser.getProjects()) {
      //Return first non null project langage that is suitable
      ProjectLanguageEnum lang = ScratchProjectNatureEnum.fromString(cubeScratchFileParser
          .getProjectNature(project)).getProjectLanguage();
      if (lang != null) {
        return lang;
      }
    }

    return null;
  }

  public BuildSetupUtilities.BuildType getProjectBuildType() {
    if (cubeScratchFileParser.isStaticLibraryProject()) {
      return BuildSetupUtilities.BuildType.StaticLibrary;
    } else {
      return BuildSetupUtilities.BuildType.Executable;
    }
  }

  /**
   * Joins the already adapted HAL drivers repository with the local CMSIS name and adapts the
   * result again, e.g. "Drivers" and "CMSIS" give "Drivers/CMSIS" with Unix separators.
   */
  public String getCmsisRepository() {
    return pathDescriptionMultiPlatformAdapter(
        pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
           getReferenceHalDriversRepository() +
                File.separator +
                cubeScratchFileParser.getLocalCmsisRepository()
        )
    );
  }

  public String getReferenceHalDriversRepository() {
    return pathDescriptionMultiPlatformAdapter(
        pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
           cubeScratchFileParser.getReferenceHalDriversRepository()
        )
    );
  }

  /** Path description adapter method
   * Set of cases:
   * - filePath is absolute and exists : Keep it
   * - Separators has to be adapted if actual system is Microsoft Windows
   * - Check whether filePath is a deepness case ../../linker/Project/startup.ld,
   * so we need to get linker/Project/startup.ld
   */
  private static String pathDescriptionAdapter(String workSpacePath, String filePath) {
    // Works in system separators so that the split on File.separator below finds the segments on
    // any platform.
    String _filePath = SystemPathAdpaterUtils.separatorsToSystem(filePath);

    // filePath is absolute
    File file = new File(_filePath);
    if (file.isAbsolute() && FileUtils.exists(file)) {
      return _filePath;
    }

    // Test with workspace
    file = new File(workSpacePath, _filePath);
    // When the path exists relative to the workspace, the relative form is returned, not the
    // joined one; the isAbsolute test holds only when the workspace path itself is absolute.
    if (file.isAbsolute() && FileUtils.exists(file)) {
      return _filePath;
    }

    // Test patterns
    //   Example : ../../../../Linkers/TrustZone_Projects/.../.../../NN/microlib/cmse_lib.o
    String[] splittedFilePath = _filePath.split(Pattern.quote(File.separator));
    int i = 0;
    // Only leading ".." segments are removed, e.g. "../../Linkers/App/startup.ld" gives
    // "Linkers/App/startup.ld"; "a/../b" is unchanged, and a path made only of ".." gives an empty
    // string.
    while (i < splittedFilePath.length && splittedFilePath[i].equals("..")) {
      i++;
    }

    _filePath = String.join(File.separator, Arrays.copyOfRange(splittedFilePath, i, splittedFilePath.length));
    return _filePath;
  }

  private static Set<String> pathDescriptionAdapter(String workSpacePath, Set<String> filePaths) {
    Set<String> filePathSet = new HashSet<>();
    // Goes through the list-based overload and then copies into a HashSet, so duplicates collapse
    // and the order is lost.
    filePathSet.addAll(pathDescriptionAdapter(workSpacePath, (Collection<String>) filePaths));
    return filePathSet;
  }

  private static Collection<String> pathDescriptionAdapter(String workSpacePath, Collection<String> filePaths) {
    List<String> filePathSet = new ArrayList<>();
    for (String filePath : filePaths) {
      String _filePath = pathDescriptionAdapter(workSpacePath, filePath);

      // A linear contains keeps the first-seen order while dropping entries that normalize to the
      // same string, e.g. "../x" and "x" both become "x" when neither exists.
      if (!filePathSet.contains(_filePath)) {
        filePathSet.add(_filePath);
      }
    }

    return filePathSet;
  }

  // Use unix separators whatever the platform
  private static String pathDescriptionMultiPlatformAdapter(String filePath) {
    return SystemPathAdpaterUtils.separatorsToUnix(filePath);
  }

  private static Set<String> pathDescriptionMultiPlatformAdapter(Set<String> filePaths) {
    Set<String> filePathSet = new HashSet<>();
    // Set form of the separator conversion; entries that differ only in separators collapse into
    // one.
    filePathSet.addAll(pathDescriptionMultiPlatformAdapter((Collection<String>) filePaths));
    return filePathSet;
  }

  private static Collection<String> pathDescriptionMultiPlatformAdapter(Collection<String> filePaths) {
    List<String> filePathSet = new ArrayList<>();
    for (String filePath : filePaths) {
      String _filePath = pathDescriptionMultiPlatformAdapter(filePath);
      // Keeps the input order and drops duplicates created by the separator conversion.
      if (!filePathSet.contains(_filePath)) {
        filePathSet.add(_filePath);
      }
    }

    return filePathSet;
  }

  private Set<String> rootProjectModeModePathDescriptionAdapter(Set<String> filePaths) {
    Set<String> filePathSet = new HashSet<>();
    // Set form of the root-mode adapter, built on the list-based overload.
    filePathSet.addAll(rootProjectModeModePathDescriptionAdapter((Collection<String>) filePaths));
    return filePathSet;
  }

  private Collection<String> rootProjectModeModePathDescriptionAdapter(Collection<String> filePaths) {
    List<String> filePathSet = new ArrayList<>();
    for (String filePath : filePaths) {
      String _filePath = rootProjectModeModePathDescriptionAdapter(filePath);
      // Keeps the first occurrence when two inputs get the same prefix.
      if (!filePathSet.contains(_filePath)) {
        filePathSet.add(_filePath);
      }
    }

    return filePathSet;
  }

  private String getMainSourceRepository(String configName) {
    // Builds a hierarchical project tree from this adapter's inputs on every call and matches the
    // config to a project in it.
    IProject project = PrimaryInputsVsProjectTreeMatcher.getProject(this, configName,
        HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(
            getWorkspacePath(),
            getRootProjectName(),
            getMcu(),
            isTargetTrustZoneDisabled(),
            isTargetMultiCpuDisabled(),
            getProjectStructureObject()
        ), true));

    String mainSourceRepository = cubeScratchFileParser.getMainSourceRepository(
        CubeScratchFileConfig.getConfig(configName));
    // The parser's main source repository takes precedence; otherwise the name of the matched
    // project's location folder is used.
    if (mainSourceRepository == null) {
      mainSourceRepository = project.getLocation().toFile().getName();
    }
    return mainSourceRepository;
  }

  private String rootProjectModeModePathDescriptionAdapter(String filePath) {
    // Existing absolute paths are kept. Other paths are returned as is under root, e.g.
    // "../Core/Inc", and become "../../Core/Inc" outside root-project mode.
    if (new File(filePath).isAbsolute() &&
        FileUtils.exists(new File(filePath))) {
      return filePath;
    }

    // Outside root project mode, relative paths start one level up
    return ((cubeScratchFileParser.isUnderRoot() ? "" : ".." + File.separator) + filePath);
  }

  private Set<String> multiProjectPathDescriptionAdapter(String configName, Set<String> filePaths) {
    Set<String> filePathSet = new HashSet<>();

    for (String filePath : filePaths) {
      filePathSet.add(multiProjectPathDescriptionAdapter(configName, filePath));
    }
    return filePathSet;
  }

  /**
   * Existing absolute paths are kept. Otherwise the prefix depends on whether the setup counts as
   * multi-project: more than one config, or a multi-CPU MCU with multi-CPU not disabled.
   */
  private String multiProjectPathDescriptionAdapter(String configName, String filePath) {
    if (new File(filePath).isAbsolute() &&
        FileUtils.exists(new File(filePath))) {
      return filePath;
    }

    if (getConfigs().size() > 1 || (getMcu().isMultiCpu() && !isTargetMultiCpuDisabled())) {
      // Pattern.quote makes the repository name match literally; the pattern needs the name at the
      // start, followed by one or more '/' or '\' characters.
      Pattern
          localPattern =
          Pattern.compile("^" + Pattern.quote(getMainSourceRepository(configName)) + "[\\\\/]+");

      if (localPattern.matcher(filePath).find() &&
          isUnderRootProjectMode()) {
        // Example under root with repository "CM4": "CM4/Core/Inc" loses its leading name and is
        // returned as "../Core/Inc".
        filePath = localPattern.matcher(filePath).replaceFirst("");

        return (".." + File.separator + filePath);
      } else {
        // TrustZone support the source directory is located under <all projects>/<secure project>/Core/<filePath>
        // Without TZ Only/Disabled, the source directory is located under <all projects>/<non secure project>/Core/<filePath>
        if (getMcu().isMultiCpu() && !isTargetTrustZoneDisabled() && getCpuCore(configName).isTrustZoneSupported()) {
          // The extra level applies when the MCU is multi-CPU, TrustZone is not disabled and the
          // config's core supports it: "Core/Inc" gives "../../../Core/Inc"; otherwise the result
          // is "../../Core/Inc".
          return (".." + File.separator + ".." + File.separator + ".." + File.separator + filePath);
        }
        return (".." + File.separator + ".." + File.separator + filePath);
      }
    } else {
      // TrustZone support the source directory is located under <all projects>/<secure project>/Core/<filePath>
      // Without TZ Only/Disabled, the source directory is located under <all projects>/<non secure project>/Core/<filePath>
      // In case of single project, the use case is the same
      // NB Same case if project is not Multicpu
      return (".." + File.separator + filePath);
    }
  }

  /**
   * Applies the string form to each source entry; entries that map to the same string collapse.
   */
  private Set<String> multiProjectSourceEntryDescriptionAdapter(String configName, Set<String> sourceEntries) {
    Set<String> sourceEntrySet = new HashSet<>();

    for (String sourceEntry : sourceEntries) {
      sourceEntrySet.add(multiProjectSourceEntryDescriptionAdapter(configName, sourceEntry));
    }
    return sourceEntrySet;
  }

  /**
   * Builds the project tree, finds the project for the CPU that owns the config's core and returns
   * the Basic primary source folder name if that folder exists in it, else the Advanced one, else
   * null. CPUs with no project in the tree are skipped.
   */
  private String getCommonSourceEntry(String configName) {
    HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(
        getWorkspacePath(),
        getRootProjectName(),
        getMcu(),
        isTargetTrustZoneDisabled(),
        isTargetMultiCpuDisabled(),
        getProjectStructureObject()
    ), true);

    for (Cpu cpu : getMcu().getCpus()) {
      for (Core core : cpu.getCores()) {
        if (core.getCpuCore().equals(getCpuCore(configName))) {
          IProject project = projectTree.getProject(cpu, new CpuCoreMode(
              getCoreMode(configName),
              CpuCoreSecureModeEnum.NonSecure
          ));

          if (project == null) {
            continue;
          }
          if (project.getFolder(ScratchProjectStructureEnum.Basic.getPrimarySourceFolder()).exists()) {
            return ScratchProjectStructureEnum.Basic.getPrimarySourceFolder();
          } else if (project.getFolder(ScratchProjectStructureEnum.Advanced.getPrimarySourceFolder()).exists()) {
            return ScratchProjectStructureEnum.Advanced.getPrimarySourceFolder();
          }
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Existing absolute entries are kept, and in a single-project setup every entry is returned
   * unchanged.
   */
  private String multiProjectSourceEntryDescriptionAdapter(String configName, String sourceEntry) {
    if (new File(sourceEntry).isAbsolute() &&
        FileUtils.exists(new File(sourceEntry))) {
      return sourceEntry;
    }

    if (getConfigs().size() > 1 || (getMcu().isMultiCpu() && !isTargetMultiCpuDisabled())) {
      Pattern
          localPattern =
          Pattern.compile("^" + Pattern.quote(getMainSourceRepository(configName)) + "$");

      // An entry equal to the main source repository name, e.g. "CM7", is replaced by the common
      // primary source folder of that core's project, which may be null.
      if (localPattern.matcher(sourceEntry).find()) {
        return getCommonSourceEntry(configName);
      }

      localPattern =
          Pattern.compile("^" + Pattern.quote(getMainSourceRepository(configName)) + "[\\\\/]+");
      // Under root the repository prefix is stripped, e.g. "CM7/Drivers" gives "Drivers"; outside
      // root-project mode the entry stays unchanged.
      if (localPattern.matcher(sourceEntry).find() &&
          isUnderRootProjectMode()) {
        sourceEntry = localPattern.matcher(sourceEntry).replaceFirst("");
      }
      return sourceEntry;
    } else {
      // In case of single project, there is no need to adapt path description
      return sourceEntry;
    }
  }

  /**
   * Returns null when the optimization value does not map and fromString throws
   * IllegalArgumentException; other exceptions propagate.
   */
  public BuildOptimizationLevelEnum getOptimizationLevel(String configName) {
    try {
      return ScratchBuildOptimizationLevelEnum.fromString(cubeScratchFileParser.getOptimization(CubeScratchFileConfig.getConfig(configName)))
                                              .toBuildOptimizationLevelEnum();
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public boolean isDebugBuildConfigOptimizationForced(String configName) {
    return cubeScratchFileParser
        .isDebugBuildConfigOptimizationForced(CubeScratchFileConfig.getConfig(configName));
  }

  public ProjectStructureEnum getProjectStructure() {
    // Try to parse scratch file
    String sourceStructure = pathDescriptionMultiPlatformAdapter(cubeScratchFileParser
                                                                     .getSourceStructure(cubeScratchFileParser.getConfigs().iterator().next()));

    if (sourceStructure != null) {
      return ScratchProjectStructureEnum.fromString(sourceStructure).getProjectStructure();
    }

    // If Source structure is not set, detect it from the primary source folders found on the file system
    if (isUnderRootProjectMode()) {
      HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(
          getWorkspacePath(),
          getRootProjectName(),
          getMcu(),
          isTargetTrustZoneDisabled(),
          isTargetMultiCpuDisabled(),
          getProjectStructureObject()
      ), true);

      ProjectStructureEnum projectStructure = getProjectStructure(projectTree.getRootProject().getLocation().toFile());

      if (projectStructure != null) {
        return projectStructure;
      }

      // Same for CPU repositories
      for (Cpu cpu : getMcu().getCpus()) {
        File cpuRepository = new File(projectTree.getRootProject().getLocation().toFile(), cpu.getShortName());

        projectStructure = getProjectStructure(cpuRepository);

        if (projectStructure != null) {
          return projectStructure;
        }
      }

      // If not taken, it should be basic use case
      return ProjectStructureEnum.Basic;
    } else {
      // Outside root-project mode the workspace folder is probed first, then one subfolder per
      // config named by the short name of its core.
      ProjectStructureEnum projectStructure = getProjectStructure(new File(cubeScratchFileParser.getWorkspacePath()));
      if (projectStructure != null) {
        return projectStructure;
      }

      // getConfigs returns a HashSet whose iteration order is unspecified, so when core folders
      // hold different structures, which one wins is not fixed.
      for (String configName : getConfigs()) {
        projectStructure = getProjectStructure(new File(cubeScratchFileParser.getWorkspacePath(),
            getCpuCore(configName).getShortName()));
        if (projectStructure != null) {
          return projectStructure;
        }
      }

      // If not taken, it should be basic use case
      return ProjectStructureEnum.Basic;
    }
  }

  /**
   * Returns the structure of the first subdirectory named after either primary source folder, or
   * null for a missing path or a non-directory. listFiles gives no guaranteed order, so if both
   * folders exist the result depends on the listing.
   */
  private ProjectStructureEnum getProjectStructure(File repository) {
    if (repository != null && FileUtils.exists(repository) && repository.isDirectory()) {
      for (File file : repository.listFiles()) {
        if (file.isDirectory()) {
          if (file.getName().equals(ScratchProjectStructureEnum.Basic.getPrimarySourceFolder())) {
            return ProjectStructureEnum.Basic;
          } else if (file.getName().equals(ScratchProjectStructureEnum.Advanced.getPrimarySourceFolder())) {
            return ProjectStructureEnum.Advanced;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns false when the MCU has no TrustZone and false when the parser's TrustZone key maps to
   * TZ_ENABLED. It returns true otherwise, including when the key is null on a TrustZone-capable
   * MCU.
   */
  @Override
  public boolean isTargetTrustZoneDisabled() {
    // Current MCU Not supporting TrustZone
    if (!getMcu().isTrustZoneSupported()) {
      return false;
    }
    if (cubeScratchFileParser.getTrustZoneUsage() != null &&
        ScratchTargetAdapterEnum.TZ_ENABLED
            .equals(ScratchTargetAdapterEnum.fromKey(cubeScratchFileParser.getTrustZoneUsage()))) {
      return false;
    }
    return true;
  }

  /**
   * Returns false for MCUs that are not Cortex-M multi-CPU, and false when the configs cover as
   * many distinct cores as there are Cortex-M CPUs. Example: a dual-core MCU with configs for one
   * core gives 1 against 2, so it returns true.
   */
  @Override
  public boolean isTargetMultiCpuDisabled() {
    // Current MCU not a CortexM multicore
    if (!getMcu().isCortexMMultiCpu()) {
      return false;
    }
    Set<CpuCoreEnum> cpuCores = new HashSet<>();
    for (String configName : getConfigs()) {
      cpuCores.add(getCpuCore(configName));
    }
    if (getMcu().getCortexMCpus().size() == cpuCores.size()) {
      return false;
    }
    return true;
  }

  /**
   * The same object file name is returned whatever the config.
   */
  public String getSecureLibrary(String configName) {
    return "secure_nsclib.o";
  }

  /**
   * For a non-secure config with a secure build config name, adds a workspace-relative reference
   * to the secure library inside the first referenced project, if that project has the secure
   * nature. Example: "App_S" and "Debug" give "${workspace_loc:/App_S/Debug/secure_nsclib.o}".
   */
  @Deprecated
  public Set<String> getLinkedSecureAdditionalObjects(String configName, String buildSecureConfigName) {
    // Search corresponding hiearchical project tree
    HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(
        getWorkspacePath(),
        getRootProjectName(),
        getMcu(),
        isTargetTrustZoneDisabled(),
        isTargetMultiCpuDisabled(),
        getProjectStructureObject()
    ), true);

    IProject project = PrimaryInputsVsProjectTreeMatcher.getProject(this, configName, projectTree);
    Set<String> linkedAdditionalObjects = new HashSet<>();

    if (project != null) {
      /* Link with secure lib and object for TrustZone projects */
      if (buildSecureConfigName != null &&
          CpuCoreSecureModeEnum.NonSecure.equals(getCoreMode(configName).getSecureMode())) {

        try {
          // Get all referenced projects
          IProject[] refPrjs = project.getReferencedProjects();
          // Only the first referenced project is examined; a CoreException from the project
          // queries is logged and the set built so far is returned.
          if (refPrjs.length > 0) {

            IProject refPrj = refPrjs[0];
            if (refPrj.hasNature("com.st.stm32cube.ide.mcu.MCUSecureProjectNature")) {
              Cpu cpu = null;
              for (Cpu _cpu : getMcu().getCpus()) {
                if (_cpu.getCpuCore().equals(getCpuCore(configName))) {
                  cpu = _cpu;
                }
              }
              if (cpu != null) {
                String secureLibrary = getSecureLibrary(configName);

                if (secureLibrary != null) {
                  linkedAdditionalObjects.add("${workspace_loc:/" + refPrj.getName() + "/" +
                      buildSecureConfigName + "/" + secureLibrary + "}");
                }
              }
            }
          }
        } catch (CoreException e) {
          /* Project various Exception management */
          MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
        }
      }
    }

    return linkedAdditionalObjects;
  }

  @Override public boolean isUnderRootProjectMode() {
    return cubeScratchFileParser.isUnderRoot();
  }

  @Override public File getIocFile() {
    // The .ioc file name is resolved against the raw scratch-file workspace path, not the adapted
    // one.
    return new File(cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getIocFileName());
  }

  /**
   * Resolves each linker script under the CMSIS repository and returns the first existing file
   * whose lowercase name contains "flash", or else does not contain "ram". Example: ["x_RAM.ld",
   * "x_FLASH.ld"] skips the RAM script and returns x_FLASH.ld. Returns null when nothing matches
   * or on NullPointerException.
   */
  public File getInFlashLinkScriptFile(String configName) {
    try {
      for (String linkScriptFile : cubeScratchFileParser
          .getLinkerScriptFiles(CubeScratchFileConfig.getConfig(configName))) {
        File _linkScriptFile = new File(getCmsisRepository(),
            File.separator + linkScriptFile);
        if (FileUtils.exists(_linkScriptFile)) {
          if (_linkScriptFile.getName().toLowerCase().contains("flash")) {
            return _linkScriptFile;
          } else if (!_linkScriptFile.getName().toLowerCase().contains("ram")) {
            return _linkScriptFile;
          }
        }
      }
    } catch (NullPointerException e) {
    }
    return null;
  }

  /**
   * Mirror of getInFlashLinkScriptFile: the first existing script whose name contains "ram", or
   * else does not contain "flash", is returned, so ["a.ld"] gives a.ld in both methods.
   */
  public File getInRamLinkScriptFile(String configName) {
    try {
      for (String linkScriptFile : cubeScratchFileParser
          .getLinkerScriptFiles(CubeScratchFileConfig.getConfig(configName))) {
        File _linkScriptFile = new File(getCmsisRepository(),
            File.separator + linkScriptFile);
        if (FileUtils.exists(_linkScriptFile)) {
          if (_linkScriptFile.getName().toLowerCase().contains("ram")) {
            return _linkScriptFile;
          } else if (!_linkScriptFile.getName().toLowerCase().contains("flash")) {
            return _linkScriptFile;
          }
        }
      }
    } catch (NullPointerException e) {
    }
    return null;
  }

  public String getManifestVersion() {
    return cubeScratchFileParser.getManifestVersion();
  }

  /**
   * The parser's device tree path is used as given, without workspace resolution. A path that does
   * not exist, or a NullPointerException while building it, yields null.
   */
  @Override public File getCADeviceTreeRepository() {
    try {
      File deviceTreeRepository = new File(
          cubeScratchFileParser.getDeviceTreeRepository());
      if (!FileUtils.exists(deviceTreeRepository)) {
        return null;
      }
      return deviceTreeRepository;
    } catch (NullPointerException e) {
      // nothing to do
      return null;
    }
  }

  /**
   * Same rule as getCADeviceTreeRepository, for the external memory loader's device tree.
   */
  public File getExtMemLoaderDeviceTreeRepository() {
    try {
      File deviceTreeRepository = new File(
              cubeScratchFileParser.getExtMemLoaderDeviceTreeRepository());
      if (!FileUtils.exists(deviceTreeRepository)) {
        return null;
      }
      return deviceTreeRepository;
    } catch (NullPointerException e) {
      // nothing to do
      return null;
    }
  }

  public boolean isDeviceTreeOnly() {
    return cubeScratchFileParser.isDeviceTreeOnly();
  }

  /**
   * A null or empty value means no thread-safe strategy; other values must map, and exceptions
   * from the mapping propagate.
   */
  public ThreadSafeStrategyEnum getThreadSafeStrategy(String configName) {
    final String threadSafeStrategy = cubeScratchFileParser
        .getThreadSafeStrategy(CubeScratchFileConfig.getConfig(configName));

    if (threadSafeStrategy == null || threadSafeStrategy.isEmpty()) {
      return ThreadSafeStrategyEnum.None;
    }

    return ScratchThreadSafeStrategyEnum.fromString(threadSafeStrategy).toThreadSafeStrategyEnum();
  }

  /**
   * Resolved like the startup file: a missing file or a NullPointerException while building the
   * path gives null.
   */
  public File getThreadSafeLockGlueSourceFile(String configName) {
    try {
      File threadSafeFile = new File(
          pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
              cubeScratchFileParser
                  .getThreadSafeLockGlueSourceFile(CubeScratchFileConfig.getConfig(configName))));
      if (!FileUtils.exists(threadSafeFile)) {
        return null;
      }
      return threadSafeFile;
    } catch (NullPointerException e) {
      // nothing to do
      return null;
    }
  }

  /**
   * Same resolution as getThreadSafeLockGlueSourceFile, applied to the lock glue header.
   */
  public File getThreadSafeLockGlueHeaderFile(String configName) {
    try {
      File threadSafeFile = new File(
          pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
              cubeScratchFileParser
                  .getThreadSafeLockGlueHeaderFile(CubeScratchFileConfig.getConfig(configName))));
      if (!FileUtils.exists(threadSafeFile)) {
        return null;
      }
      return threadSafeFile;
    } catch (NullPointerException e) {
      // nothing to do
      return null;
    }
  }

  /**
   * Same resolution again, for the end-user lock glue header.
   */
  public File getThreadSafeEndUserLockGlueHeaderFile(String configName) {
    try {
      File threadSafeFile = new File(
          pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
              cubeScratchFileParser
                  .getThreadSafeEndUserLockGlueHeaderFile(CubeScratchFileConfig.getConfig(configName))));
      if (!FileUtils.exists(threadSafeFile)) {
        return null;
      }
      return threadSafeFile;
    } catch (NullPointerException e) {
      // nothing to do
      return null;
    }
  }

  public boolean isLinkerScriptUpdateForced(String configName) {
    return cubeScratchFileParser.isLinkerScriptUpdateForced(CubeScratchFileConfig.getConfig(configName));
  }

  public String getPostBuildCmd(String configName) {
    return cubeScratchFileParser.getPostBuildCommand(CubeScratchFileConfig.getConfig(configName));
  }

  public Map<String, String> getPreBuildCmd(String configName) {
    return cubeScratchFileParser.getPreBuildCommand(CubeScratchFileConfig.getConfig(configName));
  }

  @Override
  public boolean isProjectExcluded(String projectName) {
    return cubeScratchFileParser.isProjectExcluded(projectName);
  }

  public String getCpuClock(String configName) {
    return cubeScratchFileParser.getCpuClock(CubeScratchFileConfig.getConfig(configName));
  }

  public String getOutputFilesFormat(String configName) {
    return cubeScratchFileParser.getOutputFilesFormat(CubeScratchFileConfig.getConfig(configName));
  }

  @Override
  public boolean isReInitLinkerScrip(String configName) {
    return cubeScratchFileParser.isReInitLinkerScript(CubeScratchFileConfig.getConfig(configName));
  }

  public boolean isRemoveIsrVector(String configName) {
    return cubeScratchFileParser.isRemoveIsrVector(CubeScratchFileConfig.getConfig(configName));
  }

  public String getProjectType() {
    return cubeScratchFileParser.getProjectType();
  }

  public boolean isAddOTA(String configName) {
    return cubeScratchFileParser.isAddOTA(CubeScratchFileConfig.getConfig(configName));
  }

  public boolean isAddBootInfo(String configName) {
    return cubeScratchFileParser.isAddBootInfo(CubeScratchFileConfig.getConfig(configName));
  }

  /**
   * Stores the caller's set itself, so later changes the caller makes to it are visible through
   * getProjectsToCreate.
   */
  public void setProjectsToCreate(Set<IProject> projects) {
    projectsToCreate = projects;
  }

  @Override
  public Set<IProject> getProjectsToCreate() {
    if (projectsToCreate == null) {
      return new HashSet<>();
    }
    return projectsToCreate;
  }

  @Override
  public IProjectStructure getProjectStructureObject() {
    // Passes this adapter to the parser, so what the parser builds may call back into the getters
    // of this class.
    return cubeScratchFileParser.getProjectStructureObject(this);
  }

  public String getBootMode(String configName) {
    return cubeScratchFileParser.getBootMode(CubeScratchFileConfig.getConfig(configName));
  }

  public Map<String, String> getBootPathSymbol(String configName) {
    // Builds a name-to-value map from the parser's boot path symbols; with duplicate names the
    // later symbol wins.
    Map<String,String> bps_map = new HashMap<>();
    for (final BootPathSymbol bps : cubeScratchFileParser.getBootPathSymbol(CubeScratchFileConfig.getConfig(configName))) {
      bps_map.put(bps.getName(), bps.getValue());
    }
    return bps_map;
  }

  public boolean isMmtEnabled(String configName) {
    return cubeScratchFileParser.isMmtEnabled(CubeScratchFileConfig.getConfig(configName));
  }

  public boolean isOpenAMPEnabled(String configName) {
    return cubeScratchFileParser.isOpenAMPEnabled(CubeScratchFileConfig.getConfig(configName));
  }

  public String getMmtDefaultSuffixSection(String configName) {
    return cubeScratchFileParser.getMmtDefaultSuffixSection(CubeScratchFileConfig.getConfig(configName));
  }

  /**
   * Memoized like getCIncludes, with empty entries dropped before the multi-project and root-mode
   * prefixes are applied; the returned list is the cached instance.
   */
  public Collection<String> getLinkerAdditionalLibraries(String configName) {
    // Improve performances only for Projects Calculation section
    if (!linkerAdditionalLibrariesPerfCache.containsKey(configName)) {
      linkerAdditionalLibrariesPerfCache.put(configName, new ArrayList<>());
      List<String> linkerAdditionalLibraries = new ArrayList<>();
      for (String linkerAdditionalLibrary : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(),
              cubeScratchFileParser
                      .getLinkerAdditionalLibraries(CubeScratchFileConfig.getConfig(configName)))) {
        if (!linkerAdditionalLibrary.isEmpty()) {
          if (!new File(linkerAdditionalLibrary).isAbsolute() ||
                  !FileUtils.exists(new File(linkerAdditionalLibrary))) {
            linkerAdditionalLibraries.add(multiProjectPathDescriptionAdapter(configName, linkerAdditionalLibrary));
          } else {
            linkerAdditionalLibraries.add(linkerAdditionalLibrary);
          }
        }
      }

      linkerAdditionalLibrariesPerfCache.get(configName).addAll(pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(linkerAdditionalLibraries)));
    }
    return linkerAdditionalLibrariesPerfCache.get(configName);
  }
}
