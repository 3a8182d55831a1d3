/*
 * Checks which resources generator each registered provider returns for a project, given its
 * nature ids and target board, and which folders MCUProjectTreeGenerator picks for startup and
 * source files. Projects are java.lang.reflect.Proxy objects that answer a handful of methods and
 * throw UnsupportedOperationException for any other, so a test fails loudly if the code under test
 * asks for more. Boards wrap MCUs parsed from an inline XML string on every call. generators asks
 * both providers and gathers the simple class names of the non-null results into a sorted set,
 * which the tests compare with the expected sets.
 */
package com.st.stm32cube.ide.mcu.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.TargetsDefinitionFileParser;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGenerator;
import com.st.stm32cube.ide.mcu.resources.common.core.MCUCommonResourcesGeneratorProvider;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.registry.IMCUResourcesGeneratorProvider;
import com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature;
import com.st.stm32cube.ide.mpu.resources.common.core.MPUCommonResourcesGeneratorProvider;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.jupiter.api.Test;

/**
 * Which resources generators the registered providers give a project, by its natures and target, and where the
 * project tree puts the system files, by the structure nature. Plain JUnit: the project is a stand-in answering
 * its natures, the targets come from the targets definition parser.
 */
public class ResourcesGeneratorSelectionTest {

	/**
	 * Nature ids are plain strings; the proxies match them exactly with List.contains.
	 */
	private static final String SINGLE = "com.st.stm32cube.ide.mcu.MCUSingleCpuProjectNature"; //$NON-NLS-1$
	private static final String MULTI = "com.st.stm32cube.ide.mcu.MCUMultiCpuProjectNature"; //$NON-NLS-1$
	private static final String NON_MANAGED = "com.st.stm32cube.ide.mcu.MCUNonManagedMakefileProjectNature"; //$NON-NLS-1$
	private static final String MPU = "com.st.stm32cube.ide.mpu.MPUProjectNature"; //$NON-NLS-1$
	private static final String MPU_EMBEDDED = MPUEmbeddedMCUProjectNature.NATURE_ID;

	/**
	 * Two series; STM32F407VGTx has one CPU with a Cortex-M4 core; STM32MP157CACx has CPU 0 with a
	 * Cortex-A7 core and CPU 1 with a Cortex-M4 core whose id is 2.
	 */
	private static final String TARGETS = "<targetDefinitions xmlns=\"http://st.com/stm32TargetDefinitions\">" //$NON-NLS-1$
			+ "<serie><name>STM32F4</name></serie><serie><name>STM32MP1</name></serie>" //$NON-NLS-1$
			+ "<mcu><name>STM32F407VGTx</name><parent>STM32F4</parent><cpus><cpu><id>0</id><cores>" //$NON-NLS-1$
			+ "<core><id>0</id><type>arm cortex-m4</type></core></cores></cpu></cpus></mcu>" //$NON-NLS-1$
			+ "<mcu><name>STM32MP157CACx</name><parent>STM32MP1</parent><cpus>" //$NON-NLS-1$
			+ "<cpu><id>0</id><cores><core><id>0</id><type>arm cortex-a7</type></core></cores></cpu>" //$NON-NLS-1$
			+ "<cpu><id>1</id><cores><core><id>2</id><type>arm cortex-m4</type></core></cores></cpu></cpus></mcu>" //$NON-NLS-1$
			+ "</targetDefinitions>"; //$NON-NLS-1$

	/**
	 * Both providers are asked for every project, and the TreeSet in generators makes their order
	 * irrelevant.
	 */
	private static final List<IMCUResourcesGeneratorProvider> PROVIDERS = Arrays.asList(
			new MCUCommonResourcesGeneratorProvider(), new MPUCommonResourcesGeneratorProvider());

	/** A project stand-in that only answers its natures. */
	private static IProject project(String... natures) {
		// Arrays.asList is a view backed by the natures array, shared by both proxies.
		List<String> natureList = Arrays.asList(natures);
		IProjectDescription description = (IProjectDescription) Proxy.newProxyInstance(
				IProjectDescription.class.getClassLoader(), new Class<?>[] { IProjectDescription.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "hasNature": //$NON-NLS-1$
						return natureList.contains(args[0]);
					case "getNatureIds": //$NON-NLS-1$
						// A clone is returned so a caller that edits the array cannot change
						// natureList, which reads the same array.
						return natures.clone();
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		// The project proxy answers hasNature itself and hands out the description proxy for
		// callers that ask it instead.
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "hasNature": //$NON-NLS-1$
						return natureList.contains(args[0]);
					case "getDescription": //$NON-NLS-1$
						return description;
					case "exists": //$NON-NLS-1$
					case "isOpen": //$NON-NLS-1$
					case "isAccessible": //$NON-NLS-1$
						// The project reports itself as existing, open and accessible, so checks
						// on these states pass.
						return Boolean.TRUE;
					case "getName": //$NON-NLS-1$
						return "P"; //$NON-NLS-1$
					case "hashCode": //$NON-NLS-1$
						// hashCode, equals and toString of a proxy also go through the handler, so
						// they are answered here by identity; otherwise putting the project in a
						// set or map would throw.
						return System.identityHashCode(proxy);
					case "equals": //$NON-NLS-1$
						return proxy == args[0];
					case "toString": //$NON-NLS-1$
						// toString gives, for example,
						// "P[com.st.stm32cube.ide.mpu.MPUProjectNature]" in failure messages.
						return "P" + natureList; //$NON-NLS-1$
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static Board board(String mcuName) throws Exception {
		// A new parser reads the whole string on each call, so each board gets its own MCU
		// objects.
		TargetsDefinitionFileParser parser = new TargetsDefinitionFileParser();
		parser.parse(new ByteArrayInputStream(TARGETS.getBytes(StandardCharsets.UTF_8)));
		for (Mcu mcu : parser.getMcus()) {
			if (mcu.getName().equals(mcuName)) {
				return new Board(mcu);
			}
		}
		// Thrown when no parsed MCU has the requested name.
		throw new IllegalArgumentException(mcuName);
	}

	/** @return the simple class names of the generators the providers give */
	private static Set<String> generators(Board board, String... natures) {
		// TreeSet sorts the names and drops duplicates, so two providers returning the same class
		// count once.
		Set<String> generators = new TreeSet<>();
		IProject project = project(natures);
		for (IMCUResourcesGeneratorProvider provider : PROVIDERS) {
			// Every lookup uses the Executable build type.
			IMxUResourcesGenerator generator = provider.getResourcesGenerator(project, board,
					BuildSetupUtilities.BuildType.Executable);
			// A null generator means the provider does not handle this project and board.
			if (generator != null) {
				generators.add(generator.getClass().getSimpleName());
			}
		}
		return generators;
	}

	/** MCU generator: single- or multi-CPU nature, managed build, no Cortex-A; MPU generator: MPU natures, managed build. */
	@Test
	public void naturesAndTargetSelectGenerators() throws Exception {
		Board f4 = board("STM32F407VGTx"); //$NON-NLS-1$
		Board mp1 = board("STM32MP157CACx"); //$NON-NLS-1$
		Set<String> mcuGenerator = Set.of("MCUCommonResourcesGenerator"); //$NON-NLS-1$
		Set<String> mpuGenerator = Set.of("MPUCommonResourcesGenerator"); //$NON-NLS-1$

		assertEquals(mcuGenerator, generators(f4, SINGLE));
		assertEquals(mcuGenerator, generators(f4, MULTI));
		// The non-managed nature removes the MCU generator even though the single-CPU nature is
		// still present.
		assertEquals(Set.of(), generators(f4, SINGLE, NON_MANAGED));
		// With no nature at all, neither provider gives a generator.
		assertEquals(Set.of(), generators(f4));
		// The MP1 board with a single-CPU nature gets no generator at all: not the MCU one,
		// because of its Cortex-A CPU, and not the MPU one, since no MPU nature is set.
		assertEquals(Set.of(), generators(mp1, SINGLE), "an MCU with a Cortex-A gets no MCU generator"); //$NON-NLS-1$

		assertEquals(mpuGenerator, generators(mp1, MPU));
		assertEquals(mpuGenerator, generators(mp1, MPU_EMBEDDED));
		// The non-managed nature removes the MPU generator too.
		assertEquals(Set.of(), generators(mp1, MPU_EMBEDDED, NON_MANAGED));
	}

	/** Advanced structure: system files under Core; basic structure: at the project root. */
	@Test
	public void structureNatureSelectsRepositories() throws Exception {
		// The advanced structure nature is what moves the folders under Core; the basic project
		// has the single-CPU nature alone.
		MCUProjectTreeGenerator advanced = new MCUProjectTreeGenerator(
				project(SINGLE, MCUProjectTreeGenerator.ADVANCED_STRUCTURE_NATURE_ID));
		MCUProjectTreeGenerator basic = new MCUProjectTreeGenerator(project(SINGLE));

		assertEquals("Core/Startup", advanced.getStartupRepository()); //$NON-NLS-1$
		assertEquals("Core/Src", advanced.getSourceRepository()); //$NON-NLS-1$
		assertEquals("Startup", basic.getStartupRepository()); //$NON-NLS-1$
		assertEquals("Src", basic.getSourceRepository()); //$NON-NLS-1$
	}
}
