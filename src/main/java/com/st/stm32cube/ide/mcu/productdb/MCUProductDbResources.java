package com.st.stm32cube.ide.mcu.productdb;

import com.st.stm32cube.common.ecosystemintegration.core.MarketingStatusEnum;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Serie;
import com.st.stm32cube.ide.mcu.productdb.core.TargetsDefinitionFileParser;
import com.st.stm32cube.ide.mcu.productdb.registry.ProductDbAccessProvider;
import com.st.stm32cube.ide.mcu.productdb.registry.ProductDbRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class contains all definition of the static MCU information.
 */
@SuppressWarnings("hiding")
public final class MCUProductDbResources {

  /** 
   * Back-door Resources repository, taking priority over the environment
   * variable 'STM32CUBEIDE_RESOURCES'.
   * 
   * This attribute is mainly intended to be used by tests.
   */
  protected static File testOrientedResourcesBackDoorRepository;
  
  /** Singleton unique instance */
  private static volatile MCUProductDbResources resource = null;
  
  /** Environment name for target resources access */
  public static final String ENV_STM32CUBEIDE_RESOURCES = "STM32CUBEIDE_RESOURCES";
  
  /** The supported Board set */
  private Set<Board> supportedBoardSet = new HashSet<>();

  /** The supported Board set (including obsolete ones) */
  private Set<Board> supportedIncludingObsoleteOnesBoardSet = new HashSet<>();
  
  /** The supported MCU set */
  private Set<Mcu> supportedMcuSet = new HashSet<>();

  /** The supported MCU set (including obsolete ones) */
  private Set<Mcu> supportedIncludingObsoleteOnesMcuSet = new HashSet<>();

  /** The supported Serie set */
  private Set<Serie> supportedSerieSet = new HashSet<>();
  
  /** The supported Serie set (including obsolete ones) */
  private Set<Serie> supportedIncludingObsoleteOnesSerieSet = new HashSet<>();
  
  /** The set of forced (insiders) targets */
  private Set<ITargetPart> insidersSet = new HashSet<>();
  
  /** Test-oriented targets definition file, used instead of the registered providers */
  private static File testOrientedSupportedTargetsBoardDefFile;

  
  /**
   * The constructor
   */
  private MCUProductDbResources() {
    loadSupportedTargets();
  }

  
  /**
   * Returns the singleton static unique instance of the resource
   * 
   * @return the shared instance
   */
  public static final synchronized MCUProductDbResources getInstance() {
    if (resource == null) {
      synchronized (MCUProductDbResources.class) {
        if (resource == null) {
          resource = new MCUProductDbResources();
          // Runs once, right after loading. After that insidersSet is null, so this must not be
          // called again on this instance.
          resource.enableForcedDbUpdate();
          /* the insiders set is no longer needed once applied */
          resource.insidersSet = null;
        }
      }
    }
    return resource;
  }

  
  /**
   * Filter the information read from DB and removed the undesired obsolete targets
   */
  private void filterObsoleteTargets() {
    // Filter and cleanup out the obsolete targets
    supportedSerieSet.clear();
    // All three filtered sets are rebuilt together from the full sets, so one call refreshes
    // boards, MCUs and series at once.
    supportedMcuSet.clear();
    supportedBoardSet.clear();
    for (Serie serie : supportedIncludingObsoleteOnesSerieSet) {
      // getMarketingStatus() must be non-null here, unlike in enableForcedDbUpdate.
      if (!serie.getMarketingStatus().equals(MarketingStatusEnum.OBSOLETE)) {
        supportedSerieSet.add(serie);
      }
    }
    for (Mcu mcu : supportedIncludingObsoleteOnesMcuSet) {
      if (!mcu.getMarketingStatus().equals(MarketingStatusEnum.OBSOLETE)) {
        supportedMcuSet.add(mcu);
      }
    }
    for (Board board : supportedIncludingObsoleteOnesBoardSet) {
      if (!board.getMarketingStatus().equals(MarketingStatusEnum.OBSOLETE)) {
        supportedBoardSet.add(board);
      }
    }
  }
  

  /**
   * Load MCU definition file to set the different MCU, Board definition set
   */
  private void loadSupportedTargets() {
    // A test definition file replaces every registered provider, and no insiders are collected in
    // that case.
    if (testOrientedSupportedTargetsBoardDefFile == null) {
      boolean keepInsiders = false;
      /* enumerate all targets providers */
      for (ProductDbAccessProvider provider : ProductDbRegistry.getInstance().getTargetProviders()) {
        /* Keep forced targets only if master */
        if (ProductDbAccessProvider.ProductionGrade.MassMarket.equals(provider.getProductionGrade()) && !keepInsiders) {
          // Targets loaded by providers enumerated before the first MassMarket provider become
          // insiders. getSupportedTargetParts(true) is the union of everything loaded so far. If
          // no provider is MassMarket, the insiders set stays empty and no status is forced.
          for (ITargetPart target : getSupportedTargetParts(true)) {
            insidersSet.add(target);
          }
          // The snapshot is taken only once, so later MassMarket providers add no insiders.
          // Provider order therefore decides which targets are forced.
          keepInsiders = true;
        }
        /* load targets definitions */
        for (URL url : provider.getUrls()) {
          // A failing URL is logged and reported, then loading continues with the next one, so the
          // sets may hold a partial result.
          try (InputStream is = url.openStream()) {
            TargetsDefinitionFileParser targetParser = new TargetsDefinitionFileParser();
            targetParser.parse(is);
            // These are sets, so a target equal to one already loaded from an earlier file is not
            // added twice.
            supportedIncludingObsoleteOnesSerieSet.addAll(targetParser.getSeries());
            supportedIncludingObsoleteOnesMcuSet.addAll(targetParser.getMcus());
            supportedIncludingObsoleteOnesBoardSet.addAll(targetParser.getBoards());
          } catch (IOException | SAXException | ParserConfigurationException e) {
            MCULoggerPlugin.logException(MCUProductDbPlugin.getUniqueIdentifier(),
                e,
                "Failed to load "+ url.toString());
            MCULoggerPlugin.errorDialog(MCUProductDbPlugin.getUniqueIdentifier(),
                UiMessages.ProductDb_Loading_InternalError_BoardDefinition_Dialog_Title,
                UiMessages.ProductDb_Loading_InternalError_BoardDefinition_Dialog_Msg,
                e);
          }
        }
      }
    } else {
      try (InputStream is = new FileInputStream(testOrientedSupportedTargetsBoardDefFile)) {
        TargetsDefinitionFileParser targetParser = new TargetsDefinitionFileParser();
        targetParser.parse(is);
        supportedIncludingObsoleteOnesSerieSet.addAll(targetParser.getSeries());
        supportedIncludingObsoleteOnesMcuSet.addAll(targetParser.getMcus());
        supportedIncludingObsoleteOnesBoardSet.addAll(targetParser.getBoards());
      } catch (IOException | SAXException | ParserConfigurationException e) {
        MCULoggerPlugin.logException(MCUProductDbPlugin.getUniqueIdentifier(),
            e,
            "Failed to load "+ testOrientedSupportedTargetsBoardDefFile.getAbsolutePath());
        MCULoggerPlugin.errorDialog(MCUProductDbPlugin.getUniqueIdentifier(),
            UiMessages.ProductDb_Loading_InternalError_BoardDefinition_Dialog_Title,
            UiMessages.ProductDb_Loading_InternalError_BoardDefinition_Dialog_Msg,
            e);
      }
    }
  }

  
  /**
   * Force the marketing status of the non-obsolete insiders targets to coming soon
   */
  private void enableForcedDbUpdate() {
    for (ITargetPart target : insidersSet) {
      // The status is compared with OBSOLETE.equals, so a null status is treated as non-obsolete
      // and gets forced.
      if (!MarketingStatusEnum.OBSOLETE.equals(target.getMarketingStatus())) {
        // This changes the shared target objects themselves. Because the filtered sets are built
        // lazily and later, forced targets count as non-obsolete there.
        target.setMarketingStatus(MarketingStatusEnum.COMING_SOON);
      }
    }
  }
  
  
  /**
   * @return the supportedBoards
   */
  public Set<Board> getSupportedBoards() {
    // Returns the internal set itself, including obsolete boards, so changes made by the caller
    // affect later lookups.
    return getSupportedBoards(true);
  }

  
  /**
   * @return the supportedBoards
   * @param includingObsoleteOnes include obsolete targets flag
   */
  private Set<Board> getSupportedBoards(boolean includingObsoleteOnes) {
    if (!includingObsoleteOnes) {
      // An empty filtered set means "not computed yet". If every board is obsolete, the filter is
      // recomputed on each call.
      if (supportedBoardSet.isEmpty()) {
        filterObsoleteTargets();
      }
      return supportedBoardSet;
    }
    return supportedIncludingObsoleteOnesBoardSet;
  }


  /**
   * @return the supportedMcus
   */
  public Set<Mcu> getSupportedMcus() {
    return getSupportedMcus(true);
  }


  /**
   * @return the supportedMcus
   * @param includingObsoleteOnes include obsolete targets flag
   */
  private Set<Mcu> getSupportedMcus(boolean includingObsoleteOnes) {
    if (!includingObsoleteOnes) {
      if (supportedMcuSet.isEmpty()) {
        filterObsoleteTargets();
      }
      return supportedMcuSet;
    } else {
      return supportedIncludingObsoleteOnesMcuSet;
    }
  }

  
  /**
   * @return the supportedSeries
   */
  public Set<Serie> getSupportedSeries() {
    return getSupportedSeries(true);
  }

  
  /**
   * @return the supportedSeries
   * @param includingObsoleteOnes include obsolete targets flag
   */
  private Set<Serie> getSupportedSeries(boolean includingObsoleteOnes) {
    if (!includingObsoleteOnes) {
      if (supportedSerieSet.isEmpty()){
        filterObsoleteTargets();
      }
      return supportedSerieSet;
    }
    return supportedIncludingObsoleteOnesSerieSet;
  }

  /**
   * Get a target object from its name (case insensitive)
   *
   * @param targetName name of the target
   *
   * @return null if this target is not supported, Target object otherwise
   */
  public ITargetObject getTarget(String targetName) {
    return getTarget(targetName, false);
  }

  /**
   * Get a target object from its name
   *
   * @param targetName name of the target
   * @param caseSensitive whether name comparison is case sensitive
   *
   * @return null if this target is not supported, Target object otherwise
   */
  public ITargetObject getTarget(String targetName, boolean caseSensitive) {
    ITargetObject target;
    if ((targetName == null) || (targetName.isEmpty())) {
      return null;
    }
    // Try Board
    target = getInstance().getBoard(targetName, caseSensitive);
    if (target != null) {
      return target;
    }
    // Try MCU
    target = getInstance().getMcu(targetName, caseSensitive);
    if (target != null) {
      return target;
    }
    // Go out without a match
    return null;
  }

  /**
   * Get a board object from its name (case insensitive)
   *
   * @param boardName name of the board
   *
   * @return null if this board is not supported, Board object otherwise
   */
  public Board getBoard(String boardName) {
    return getBoard(boardName, false);
  }

  /**
   * Get a board object from its name
   *
   * @param boardName name of the board
   * @param caseSensitive whether name comparison is case sensitive
   *
   * @return null if this board is not supported, Board object otherwise
   */
  public Board getBoard(String boardName, boolean caseSensitive) {
    if ((boardName == null) || (boardName.isEmpty())) {
      return null;
    }
    // This is a linear scan over obsolete boards as well. With case-insensitive matching, names
    // that differ only in case return whichever one HashSet iteration reaches first.
    for (Board board : getSupportedBoards(true)) {
      if (caseSensitive) {
        if (boardName.equals(board.getName())) {
          return board;
        }
      } else {
        if (boardName.equalsIgnoreCase(board.getName())) {
          return board;
        }
      }
    }
    return null;
  }

  /**
   * Get a MCU object from its name (case insensitive)
   *
   * @param mcuName name of the MCU
   *
   * @return null if this MCU is not supported, MCU object otherwise
   */
  public Mcu getMcu(String mcuName) {
    return getMcu(mcuName, false);
  }
  
  
  /**
   * Get a MCU object from its name
   *
   * @param mcuName name of the mcu
   * @param caseSensitive whether name comparison is case sensitive
   *
   * @return null if this mcu is not supported, Mcu object otherwise
   */
  public Mcu getMcu(String mcuName, boolean caseSensitive) {
    if ((mcuName == null) || (mcuName.isEmpty())) {
      return null;
    }
    for (Mcu mcu : getSupportedMcus(true)) {
      if (caseSensitive) {
        // mcu.getName() must be non-null here. In getBoard the name is the argument of equals
        // instead.
        if (mcu.getName().equals(mcuName)) {
          return mcu;
        }
      } else {
        if (mcu.getName().equalsIgnoreCase(mcuName)) {
          return mcu;
        }
      }
    }
    return null;
  }


  /**
   * Get a Serie object from its name (case insensitive)
   *
   * @param serieName name of the Serie
   *
   * @return null if this Serie is not supported, Serie object otherwise
   */
  public Serie getSerie(String serieName) {
    // Matching is always case-insensitive here; there is no case-sensitive variant for series.
    if ((serieName == null) || (serieName.isEmpty())) {
      return null;
    }
    for (Serie serie : getSupportedSeries(true)) {
      if (serie.getName().equalsIgnoreCase(serieName)) {
        return serie;
      }
    }
    return null;
  }
  

  /**
   * Get all the supported targets (Series, Boards and MCUs), including
   * obsolete ones
   *
   * @return Supported targets as a set of ITargetPart
   */
  public Set<ITargetPart> getSupportedTargetParts() {
    return getSupportedTargetParts(true);
  }

  
  /**
   * Get all the supported targets (Series, Boards and MCUs)
   *
   * @param includingObsoleteOnes include obsolete targets flag
   *
   * @return Supported targets as a set of ITargetPart
   */
  private Set<ITargetPart> getSupportedTargetParts(boolean includingObsoleteOnes) {
    // A new set is built on each call, so callers can change it without touching the internal
    // sets. The elements themselves are shared.
    Set<ITargetPart> targetSet = new HashSet<>();
    targetSet.addAll(getSupportedSeries(includingObsoleteOnes));
    targetSet.addAll(getSupportedBoards(includingObsoleteOnes));
    targetSet.addAll(getSupportedMcus(includingObsoleteOnes));
    return targetSet;
  }
  
  
  /**
   * Set the test-oriented targets definition file, if available
   * 
   * @param supportedTargetsBoardDefFile The targets definition file
   */
  public static void setTestOrientedSupportedTargetsBoardDefFile(File supportedTargetsBoardDefFile) {
    testOrientedSupportedTargetsBoardDefFile = supportedTargetsBoardDefFile;
    // Dropping the singleton makes the next getInstance() reload everything. References already
    // handed out keep the old data.
    resource = null;
  }

  /**
   * Set the test-oriented back door Resources repository.
   * Do not use outside of test harnesses.
   * 
   * @param resourcesBackDoorRepository backdoor file or null
   */
  public static void setTestOrientedResourcesBackDoorRepository(File resourcesBackDoorRepository) {
    testOrientedResourcesBackDoorRepository = resourcesBackDoorRepository;
    // This also forces a reload on the next getInstance(), so the repository change applies to a
    // fresh instance.
    resource = null;
  }

}
