package com.st.stm32cube.ide.mcu.linker.db;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.structure.IProjectStructureEnum;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.registry.ProductDbAccessProvider;
import com.st.stm32cube.ide.mcu.productdb.registry.ProductDbRegistry;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.TargetAdapter;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;

/**
 * Singleton that collects all linker script files provided through
 * ProductDbRegistry.
 *
 */
public final class MCULinkerDbResources {

	/**
	 * Instance of project resources
	 */
	private static MCULinkerDbResources instance = new MCULinkerDbResources();

	/** Map of linker files for all mcu/boards. Key is the linker file name*/
	private Map<String, File> linkerFiles = new HashMap<>();




	/**
	 * Private constructor, creates all linker files
	 */
	private MCULinkerDbResources() {

		// Build MCU linker files list
		for (ProductDbAccessProvider l : ProductDbRegistry.getInstance().getLinkerScriptProviders()) {
			for (URL url : l.getUrls()) {
				File linkerFile = null;
				try {
					// If a URL cannot be resolved, the error is logged and only that entry is
					// skipped.
					linkerFile = new File(MCULinkerPlugin.fixFileURL(FileLocator.resolve(url)));
				} catch (IOException e) {
					MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
				}
				if (linkerFile != null) {
					// Only existing regular files are kept. A later provider's file with the same
					// lowercased base name replaces an earlier one.
					if (linkerFile.exists() && linkerFile.isFile()) {
						// Key is linker file name without extension
						linkerFiles.put(FileUtils.stripExtension(linkerFile.getName()).toLowerCase(), linkerFile);
					}
				}
			}
		}
	}



	/**
	 * @param target
	 *            Board/MCU target
	 * @param allInRam
	 *            True if the link script to be returned is for RAM or FLASH/RAM memory allocation
	 * @param cpuCoreMode
	 *            the config of the current core to be considered
	 * @return the resource file of the linker script associated with passed mcu or null
	 */
	public static File getLinkerScript(IProject project, ITargetObject target, boolean allInRam,
			CpuCoreMode cpuCoreMode) {

		File linkerScriptFile = null;

		if (target != null) {
			linkerScriptFile = instance.doGetLinkerScript(project, target, allInRam, cpuCoreMode);
		}

		return linkerScriptFile;
	}



	/**
	 * @param target
	 *            Board/MCU target
	 * @param allInRam
	 *            True if the link script to be returned is for RAM or FLASH/RAM memory allocation
	 * @param ctxCpuCoreMode
	 *            the config of the current core to be considered
	 * @return the resource file of the linker script associated with passed target or null
	 */
	private File doGetLinkerScript(IProject project, ITargetObject target, boolean allInRam, CpuCoreMode ctxCpuCoreMode) {
		// ctxCpuCoreMode must not be null, because the secure-mode check dereferences it.
		Mcu mcu = target.getMcu();
		// linkerFiles is a HashMap, so the key order is unspecified; when several scripts pass
		// every check, which one is returned is not fixed by this code.
		for (String linkerFileName : linkerFiles.keySet()) {
			// check linker compatible with target mcu (deviceName)
			if (isTargetValid(linkerFileName, mcu.getName())) {
				if (isTargetMemoryValid(linkerFileName, allInRam)) {
					if (isSecureModeValid(linkerFileName, project, ctxCpuCoreMode)) {
						if (isProjectStructureModeValid(project, linkerFileName, ctxCpuCoreMode)) {
							// check if linker file belongs to the current target cpu
							Cpu cpu = ctxCpuCoreMode.getCore().getCpu();
							if (isCpuValid(linkerFileName, project, mcu, cpu))
								return linkerFiles.get(linkerFileName);
						}
					} else {
						// A script that fails the secure-mode check is still accepted when a
						// project structure mode is set, as long as it passes the structure and
						// cpu checks.
						if (ctxCpuCoreMode.getProjectStructureMode() != null)
							if (isProjectStructureModeValid(project, linkerFileName, ctxCpuCoreMode)) {
								// check if linker file belongs to the current target cpu
								Cpu cpu = ctxCpuCoreMode.getCore().getCpu();
								if (isCpuValid(linkerFileName, project, mcu, cpu))
									return linkerFiles.get(linkerFileName);
							}
					}
				}
			}
		}
		return null;
	}


	/**
	 * The first '_' separated part of the linker file name, with 'x' as
	 * wildcard, must match the start of the target name.
	 */
	private boolean isTargetValid(String linkerFileName, String targetName) {
		// Keys are already lowercase. For example, "abc1xx_flash" gives "abc1xx", then the pattern
		// "abc1..", which matches the target "ABC123DE" once it is lowercased. Only "x" is made a
		// wildcard.
		String linkerTargetName = linkerFileName.split("_")[0];
		String linkerTargetPattern = linkerTargetName.replace("x", ".");
		return targetName.toLowerCase().matches(linkerTargetPattern + ".*");
	}

	private boolean isTargetMemoryValid(String linkerFileName, boolean allInRam) {
		String[] keys = linkerFileName.split("_");
		// The substring test alone is not enough: "ram" must also be a whole "_"-separated part,
		// so "abc_ramfunc" is rejected. An all-in-RAM request whose name lacks "_ram" falls
		// through to the else branch, where "__lrun__" can still accept it.
		if (allInRam && linkerFileName.contains("_ram")) {
			boolean isAllInRam = Arrays.asList(keys).contains("ram");
			if (isAllInRam)
				return true;
		} else {
			if (!allInRam && linkerFileName.contains("_flash")) {
				return true;
			}
			if (linkerFileName.contains("__lrun__")) {
				return true;
			}
		}
		return false;
	}


	private boolean isSecureModeValid(String linkerFileName, IProject project, CpuCoreMode ctxCpuCoreMode) {
		if (TargetAdapter.isTrustZoneUsage(project, ctxCpuCoreMode.getCore().getCpu())) {
			if (CpuCoreSecureModeEnum.Secure.equals(ctxCpuCoreMode.getSecureMode())) {
				if (linkerFileName.contains("_s"))
					return true;
			} else if (CpuCoreSecureModeEnum.NonSecure.equals(ctxCpuCoreMode.getSecureMode())) {
				if (linkerFileName.contains("_ns"))
					return true;
			}
		} else {
			if (CpuCoreSecureModeEnum.NonSecure.equals(ctxCpuCoreMode.getSecureMode())) {
				// Without TrustZone, only NonSecure mode is accepted, and the name must hold
				// neither "_s" nor "_ns".
				if (!linkerFileName.contains("_s") && (!linkerFileName.contains("_ns"))) {
					return true;
				}
			} else
				return false;
		}
		return false;
	}

	private boolean isProjectStructureModeValid(IProject project, String linkerFileName, CpuCoreMode ctxCpuCoreMode) {
		IProjectStructureEnum ps_enum = ctxCpuCoreMode.getProjectStructureMode();
		if (ps_enum != null) {
			String context = ps_enum.getProjectStructureNature().getName().toLowerCase();
			if (linkerFileName.contains("_" + context)) {
				try {
					// Multi-linker projects skip the secure structure filter.
					if (project.hasNature("com.st.stm32cube.ide.mcu.MCUMultiLinkerEnabledProjectNature")) {
						return true;
					} else {
						if (!isSecureStructureValide(project, linkerFileName, ctxCpuCoreMode)) {
							return false;
						}
						return true;
					}
				} catch (CoreException e) {
					e.printStackTrace();
					// A failed nature lookup counts as a match and does not exclude the script.
					return true;
				}
			} else
				return false;
		}
		// With no structure mode set, no script is filtered out here.
		return true;
	}

	private boolean isSecureStructureValide(IProject project, String linkerFileName,
			CpuCoreMode ctxCpuCoreMode) {
		// Do not filter linker files for other architectures.
		try {

			// Case Secure NonSecure trustzone mode
			if (project.hasNature("com.st.stm32cube.ide.mcu.MCUIsSecureRefProjectNature")) {

				// 1. project is coupled secure and nonSecure
				if (linkerFileName.contains("_indiff"))
					return true;

				// Case nonSecure mode enabled
				if (project.hasNature("com.st.stm32cube.ide.mcu.MCUNonSecureEnabledProjectNature")) {
					// keep only linker scripts containing "_s"
					if (linkerFileName.contains("_s"))
						return true;
					else
						return false;
				}

				else { // Secure mode only
					// reject linker scripts containing "_s"
					if (linkerFileName.contains("_s"))
						return false;
				}
			}
			// Projects without the secure reference nature accept every script.
			return true;

		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
			// Unlike the caller, a failed nature lookup here rejects the script.
			return false;
		}
	}


	/**
	 * Multi-cpu usage needs the cpu short name in the linker file name,
	 * otherwise the name must not hold a "_cmN" part.
	 */
	private boolean isCpuValid(String linkerFileName, IProject project, ITargetObject target, Cpu cpu) {
		// When multi-cpu usage does not apply, any name like "abc_cm4_flash" is rejected by the
		// "_cmN" pattern.
		if (target.isMultiCpu() && TargetAdapter.isMultiCpuUsage(project, target)) {
			// The short name is lowercased because the keys are lowercase.
			if (linkerFileName.contains("_" + cpu.getShortName().toLowerCase()))
				return true;
			else
				return false;
		} else if (!linkerFileName.matches("\\S+_cm\\d+\\S*"))
			return true;
		else
			return false;
	}


	public static Set<File> getAllLinkerFiles(IProject project, ITargetObject target, CpuCoreMode cpuCoreMode) {
		return instance.doGetAllLinkerFiles(project, target, cpuCoreMode);
	}



	private Set<File> doGetAllLinkerFiles(IProject project, ITargetObject target, CpuCoreMode ctxCpuCoreMode) {
		// Unlike getLinkerScript, a null target is not guarded here.
		Mcu mcu = target.getMcu();
		// Only the target and structure filters apply here, so scripts for any memory, secure mode
		// or cpu are included. The Set drops duplicate files.
		Set<File> linkers_to_copy = new HashSet<>();
		for (String linkerFileName : linkerFiles.keySet()) {
			// check linker compatible with target mcu (deviceName)
			if (isTargetValid(linkerFileName, mcu.getName())) {
				if (isProjectStructureModeValid(project, linkerFileName, ctxCpuCoreMode))
					linkers_to_copy.add(linkerFiles.get(linkerFileName));
			}
		}
		return linkers_to_copy;
	}






}
