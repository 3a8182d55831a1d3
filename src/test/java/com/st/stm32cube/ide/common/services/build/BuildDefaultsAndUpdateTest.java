/*
 * Tests that the build inputs text a configuration stores survives toString and fromString, that a
 * cut-off text is refused, and that a build update on a configuration made by the build setup adds
 * and removes exactly the listed items. A one-MCU target file, written once before all tests,
 * serves the getMcu lookups each test makes. Each test uses its own folder under the shared
 * temporary directory. The update test makes a new project object for setup, update and readback,
 * so each step reaches the configurations only through ManagedBuildManager and what that folder
 * holds.
 */
package com.st.stm32cube.ide.common.services.build;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.resources.threadsafe.core.ThreadSafeStrategyEnum;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build inputs defaults stored in a build configuration (toString/fromString), and what the build update adds to
 * and removes from a configuration set up by the build setup. Plain JUnit: the project is a stand-in answering its
 * location and C nature, the configurations are those of the CDT stand-in, saved in the project's .cproject.
 */
public class BuildDefaultsAndUpdateTest {

	/**
	 * One series and one MCU with a single CPU and core, the MCU naming the series as parent, so
	 * that getMcu(MCU) resolves.
	 */
	private static final String TARGETS = "<targetDefinitions xmlns=\"http://st.com/stm32TargetDefinitions\">" //$NON-NLS-1$
			+ "<serie><name>STM32F4</name></serie>" //$NON-NLS-1$
			+ "<mcu><name>STM32F407VGTx</name><parent>STM32F4</parent><cpus><cpu><id>0</id><cores>" //$NON-NLS-1$
			+ "<core><id>0</id><type>arm cortex-m4</type><fpu>FPv4-SP-D16</fpu></core></cores></cpu></cpus></mcu>" //$NON-NLS-1$
			+ "</targetDefinitions>"; //$NON-NLS-1$

	/**
	 * Must match the MCU name in TARGETS exactly; the update test compares it with the name read
	 * back from the configuration.
	 */
	private static final String MCU = "STM32F407VGTx"; //$NON-NLS-1$

	/**
	 * Set on every inputs object before it is serialised or set up.
	 */
	private static final String LINK_SCRIPT = "${workspace_loc:/${ProjName}/STM32F407VGTX_FLASH.ld}"; //$NON-NLS-1$

	@TempDir
	static Path tempDir;

	@BeforeAll
	static void loadTargets() throws Exception {
		File targets = tempDir.resolve("targets.xml").toFile(); //$NON-NLS-1$
		Files.write(targets.toPath(), TARGETS.getBytes(StandardCharsets.UTF_8));
		// Must happen before any getMcu call, so it runs once before all tests.
		MCUProductDbResources.setTestOrientedSupportedTargetsBoardDefFile(targets);
	}

	/**
	 * A C project stand-in at a location; each call gives a new instance, as a new process would.
	 */
	private static IProject project(Path location) {
		// Only the methods below are answered; any other IProject call throws
		// UnsupportedOperationException carrying the method name, which shows what new call the
		// code under test made.
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "exists": //$NON-NLS-1$
					case "isOpen": //$NON-NLS-1$
						return true;
					case "hasNature": //$NON-NLS-1$
						// Only the C nature is reported, so a check for any other nature gets
						// false.
						return "org.eclipse.cdt.core.cnature".equals(args[0]); //$NON-NLS-1$
					case "getName": //$NON-NLS-1$
						return location.getFileName().toString();
					case "getLocation": //$NON-NLS-1$
						return org.eclipse.core.runtime.Path.fromOSString(location.toString());
					case "getProject": //$NON-NLS-1$
						// Returns the proxy itself, as a project is its own project.
						return proxy;
					case "refreshLocal": //$NON-NLS-1$
						return null;
					case "equals": //$NON-NLS-1$
						// Identity equality and hash: two proxies made for the same folder are
						// never equal.
						return proxy == args[0];
					case "hashCode": //$NON-NLS-1$
						return System.identityHashCode(proxy);
					case "toString": //$NON-NLS-1$
						return location.toString();
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static IConfiguration config(IProject project, String name) {
		// get() throws NoSuchElementException when no configuration has that name.
		return Arrays.stream(ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations())
				.filter(c -> c.getName().equals(name)).findFirst().get();
	}

	private static String[] listOption(IConfiguration config, String optionId) throws Exception {
		// Option ids come from IToolChainInfo and are looked up by superclass id on the
		// configuration's tool chain.
		return config.getToolChain().getOptionBySuperClassId(optionId).getStringListValue();
	}

	@Test
	public void defaultsRoundTripKeepsEveryFieldAndMakesTheSourceEntriesCurrent() throws Exception {
		Path location = Files.createDirectories(tempDir.resolve("RoundTrip")); //$NON-NLS-1$
		// Release and a static library, unlike the Debug executables of the other tests, so the
		// round trip covers other values of these fields.
		BuildInputs inputs = new BuildInputs(project(location), "Release", false, BuildType.StaticLibrary, //$NON-NLS-1$
				ToolChainHelper.getDefaultToolChain().getId(), MCUProductDbResources.getInstance().getMcu(MCU));
		inputs.addCIncludePaths(List.of("../Core/Inc", "../Drivers/Inc")); //$NON-NLS-1$ //$NON-NLS-2$
		inputs.addASMIncludePaths(List.of("../Core/Startup")); //$NON-NLS-1$
		inputs.addExcludePaths(List.of("Core/Src/old.c")); //$NON-NLS-1$
		inputs.addCSymbols(List.of("USE_HAL_DRIVER", "STM32F407xx")); //$NON-NLS-1$ //$NON-NLS-2$
		inputs.addASMSymbols(List.of("ASM_DEF")); //$NON-NLS-1$
		inputs.addSourceEntries(List.of("Core")); //$NON-NLS-1$
		inputs.addLinkedLibraryPaths(List.of("../lib/liba.a", "../lib/libb.a")); //$NON-NLS-1$ //$NON-NLS-2$
		inputs.setLinkScript(LINK_SCRIPT);
		inputs.setManagedMakefile(true);
		inputs.setOptimizationLevel(BuildOptimizationLevelEnum.Size);
		inputs.setSecureLibrary("secure_nsclib.o"); //$NON-NLS-1$
		inputs.addLinkedSecureAdditionalObjectPaths(List.of("${workspace_loc:/S/Release/secure_nsclib.o}")); //$NON-NLS-1$
		inputs.setThreadSafeStrategy(ThreadSafeStrategyEnum.FreeRTOS_DenyLockFromIRQ);
		inputs.setLinkerGroupUsage(Boolean.TRUE);
		inputs.setPostBuildCmd("arm-none-eabi-size app.elf"); //$NON-NLS-1$
		inputs.setOutputFilesFormat(".hex"); //$NON-NLS-1$
		inputs.setPreBuildCmd(Map.of("old.h", "new.h")); //$NON-NLS-1$ //$NON-NLS-2$

		// A new project instance, so nothing is shared with the inputs object except the text.
		BuildInputs restored = BuildInputs.fromString(project(location), inputs.toString());

		// Source entries come back in the useless set until added again; "Core" is the only one,
		// and re-adding it on the next line is what makes the two texts equal.
		assertEquals(Set.of("Core"), restored.getSourceEntryUselessSet()); //$NON-NLS-1$
		restored.addSourceEntries(List.of("Core")); //$NON-NLS-1$
		// Equal texts mean every field set above was kept.
		assertEquals(inputs.toString(), restored.toString());
		assertEquals(BuildOptimizationLevelEnum.Size, restored.getOptimizationLevel());
		assertEquals(Map.of("old.h", "new.h"), restored.getPreBuildCmd()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void truncatedDefaultsAreRejected() throws Exception {
		Path location = Files.createDirectories(tempDir.resolve("Truncated")); //$NON-NLS-1$
		BuildInputs inputs = new BuildInputs(project(location), "Debug", true, BuildType.Executable, //$NON-NLS-1$
				ToolChainHelper.getDefaultToolChain().getId(), MCUProductDbResources.getInstance().getMcu(MCU));
		inputs.setLinkScript(LINK_SCRIPT);
		// Keeps only the text before the first " || arm-none-eabi-", dropping that marker and all
		// that follows.
		String truncated = inputs.toString().substring(0, inputs.toString().indexOf(" || arm-none-eabi-")); //$NON-NLS-1$

		assertThrows(CoreException.class, () -> BuildInputs.fromString(project(location), truncated));
	}

	@Test
	public void updateAddsTheNewItemsRemovesTheUselessOnesAndStoresTheNewDefaults() throws Exception {
		Path location = Files.createDirectories(tempDir.resolve("Update")); //$NON-NLS-1$
		IProject setupProject = project(location);
		BuildInputs setup = new BuildInputs(setupProject, "Debug", true, BuildType.Executable, //$NON-NLS-1$
				ToolChainHelper.getDefaultToolChain().getId(), MCUProductDbResources.getInstance().getMcu(MCU));
		setup.setLinkScript(LINK_SCRIPT);
		setup.addCSymbols(List.of("USE_HAL_DRIVER", "OLD_DEF")); //$NON-NLS-1$ //$NON-NLS-2$
		setup.addCIncludePaths(List.of("../Core/Inc", "../Old/Inc")); //$NON-NLS-1$ //$NON-NLS-2$
		setup.addSourceEntries(List.of("Core", "Old")); //$NON-NLS-1$ //$NON-NLS-2$
		setup.addLinkedLibraryPaths(List.of("../lib/libold.a", "../lib/libkeep.a")); //$NON-NLS-1$ //$NON-NLS-2$
		setup.addExcludePaths(List.of("Core/Src/old.c")); //$NON-NLS-1$
		// Creates the Debug configuration from these inputs; the update below starts from the
		// defaults this stores.
		BuildSetupService.doBuildSetup(setup, null);

		// A later run (new project instance) updates from the defaults saved in the .cproject
		IProject updateProject = project(location);
		// Rebuilds the inputs from the defaults text read back from the Debug configuration.
		BuildInputs update = BuildInputs.fromString(updateProject,
				BuildSetupUtilities.getDefaults(config(updateProject, "Debug"))); //$NON-NLS-1$
		update.removeCSymbols(List.of("OLD_DEF")); //$NON-NLS-1$
		update.addCSymbols(List.of("NEW_DEF")); //$NON-NLS-1$
		update.removeCIncludePaths(List.of("../Old/Inc")); //$NON-NLS-1$
		// "Core" is re-added and "Old" is not, so only "Core" stays a source entry.
		update.addSourceEntries(List.of("Core")); //$NON-NLS-1$
		update.removeLinkedLibraryPaths(List.of("../lib/libold.a")); //$NON-NLS-1$
		update.removeExcludePaths(List.of("Core/Src/old.c")); //$NON-NLS-1$
		update.addExcludePaths(List.of("Core/Src/new.c")); //$NON-NLS-1$
		BuildUpdateService.doBuildUpdate(update, null);

		IProject readProject = project(location);
		IConfiguration config = config(readProject, "Debug"); //$NON-NLS-1$
		IToolChainInfo tc = ToolChainHelper.getToolChainInfo(config);
		// "DEBUG" was never added here, so the setup itself put it first; the kept and the new
		// symbol follow in that order and "OLD_DEF" is gone.
		assertArrayEquals(new String[] { "DEBUG", "USE_HAL_DRIVER", "NEW_DEF" }, listOption(config, tc.getCSymbolsId())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertArrayEquals(new String[] { "../Core/Inc" }, listOption(config, tc.getCIncludePathsId())); //$NON-NLS-1$
		assertArrayEquals(new String[] { "Core" }, config.getSourceEntries()); //$NON-NLS-1$
		// Only the library not removed remains.
		assertArrayEquals(new String[] { "../lib/libkeep.a" }, listOption(config, tc.getCLibrariesId())); //$NON-NLS-1$
		// The old exclusion is replaced, not added to.
		assertArrayEquals(new String[] { "Core/Src/new.c" }, config.getExcludedPaths()); //$NON-NLS-1$
		assertEquals(MCU, BuildSetupUtilities.getMcu(config).getName());
		// The defaults stored by the update equal the update inputs' text, so a later update would
		// start from them.
		assertEquals(update.toString(), BuildSetupUtilities.getDefaults(config));
	}
}
