package com.st.stm32cube.ide.common.services.adapted.core.devicetree;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.logging.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.slf4j.helpers.NOPLoggerFactory;

/**
 * Links the device tree repository into the rich OS application project and writes manifest.prop
 * next to it. It also reads values back from that file.
 */
public class DeviceTreeSetupRcpServiceProcess {

	// attributes ---------------------------------------------------------------
	/** Return code */
	public static enum ReturnCode implements IIdeServiceReturnCode {
		/** Operation succeeded */
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(                     501, UiMessages.ProjectSetupService_Error_Project_NotExist_Text),
		ERROR__DEVICETREESETUP__INPUTS_INTERNAL(      602, UiMessages.DeviceTreeSetupService_Error_DeviceTree_InputsInternal_Text),
		ERROR__DEVICETREESETUP__PROCESS_INTERNAL(     603, UiMessages.DeviceTreeSetupService_Error_DeviceTree_ProcessInternal_Text),
		ERROR__DEVICETREESETUP__MANIFEST_INTERNAL(    604, UiMessages.DeviceTreeSetupService_Error_DeviceTree_ManifestGeneration_Text);

		private int code;
		private String message;

		private ReturnCode(int code) {
			this(code, null);
		}

		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			// Constants without a message, such as SUCCESS, report their enum name instead.
			if (message == null) return this.toString();
			return message;
		}
	}

	/** Default name for the device tree manifest file name */
	private static final String DEVICETREE_MANIFEST_PROPERTY_FILENAME = "manifest.prop";

	/** Name of the device tree manifest property file template */
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE = "manifest.vm";
	/** Name of the device tree manifest property file template parameter for the manifest version */
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_VERSION = "manifestVersion";
	/** Name of the device tree manifest property file template parameter for the kernel DT */
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_KERNEL = "kernel";
	/** Name of the device tree manifest property file template parameter for the OP-TEE DT */
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_OPTEE = "optee";
	/** Name of the device tree manifest property file template parameter for the U-BOOT DT */
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_UBOOT = "uboot";
	/** Name of the device tree manifest property file template parameter for the TFA DT */
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_TFA   = "tfa";

	/** Name of the manifestVersion property for the manifest property file */
	private static String DEVICETREE_MANIFEST_PROPERTY_KEY = "MANIFEST_VERSION";

	/** Name of the kernel DT property for the manifest property file */
	private static String DEVICETREE_KERNEL_DT_PROPERTY_KEY = "KERNEL_DT";

	/** Name of the OP-TEE DT property for the manifest property file */
	private static String DEVICETREE_OPTEE_DT_PROPERTY_KEY = "OPTEE_DT";

	/** Name of the u-boot DT property for the manifest property file */
	private static String DEVICETREE_UBOOT_DT_PROPERTY_KEY = "UBOOT_DT";

	/** Name of the TF-A DT property for the manifest property file */
	private static String DEVICETREE_TFA_DT_PROPERTY_KEY = "TFA_DT";

	// variables ----------------------------------------------------------------
	/** Logging device */
	private Logger logger;

	// code ---------------------------------------------------------------------
	/**
	 * Service process
	 * @param logger
	 * @param primaryInputsIdeAdapter
	 * @return
	 */
	public IdeServiceReturnData run(final Logger logger, final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		// The logger is kept in a field for the private steps, so a later run on the same instance
		// replaces it.
		this.logger = logger;
		return doResourcesSetup(primaryInputsIdeAdapter);
	}


	/** Calls setup of device tree resources, after compliance checks */
	private IdeServiceReturnData doResourcesSetup(final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// Get MCU
		Board board = null;
		final Mcu mcu = primaryInputsIdeAdapter.getMcu();

		// Get eventual board
		final Board _board = primaryInputsIdeAdapter.getBoard();
		if (_board != null) {
			board = _board;
		}
		else {
			// With no board selected, a Board built from the MCU alone stands in, so the project
			// tree lookup always receives one.
			board = new Board(mcu);
		}

		// Get or create project tree
		final HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
				primaryInputsIdeAdapter.getRootProjectName(),
				board,
				primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
				primaryInputsIdeAdapter.isTargetMultiCpuDisabled(),
				primaryInputsIdeAdapter.getProjectStructureObject()),
				false);
		// A null tree means the root project could not be found. The error carries the root
		// project name and the workspace location.
		if (projectTree == null) {
				return IIdeService.exitOnError(logger,
						DeviceTreeSetupRcpServiceProcess.ReturnCode.ERROR__PROJECT__NOTEXIST,
						primaryInputsIdeAdapter.getRootProjectName(),
						ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doDeviceTreeSetup(projectTree, board, primaryInputsIdeAdapter);
	}

	/**
	 * Provides setup of device tree resources
	 * @param projectTree
	 * @param board
	 * @param primaryInputsIdeAdapter
	 * @return
	 */
	private IdeServiceReturnData doDeviceTreeSetup(final HierarchicalProjectTree projectTree,
			final Board board,
			final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// Retrieve rich OS project
		final IProject project = projectTree.getRichOSApplicationProject();
		// Having no rich OS project is fine unless a device tree repository was supplied, because
		// then it has nowhere to be linked.
		if (project == null) {
			if (primaryInputsIdeAdapter.getCADeviceTreeRepository() != null) {
				return IdeServiceReturnData.logExit(logger,
						ReturnCode.ERROR__DEVICETREESETUP__INPUTS_INTERNAL, projectTree.getRootProject().getName());
			}
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}
		// No device tree repository: nothing to link
		if (primaryInputsIdeAdapter.getCADeviceTreeRepository() == null) {
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		// Becomes false only when writing the manifest fails. The linked resource added just
		// before is kept in that case.
		boolean status = true;
		try {
			// Add device tree resources as linked resources to the rich OS application project
			ProjectUtilities.addProjectLinkedFileResource(
					project,
					primaryInputsIdeAdapter.getCADeviceTreeRepository(),
					primaryInputsIdeAdapter.getCADeviceTreeRepository().getName());

			// Manage manifest file
			if (!addManifestVersionningFile(projectTree.getRootProject(),
					project,
					primaryInputsIdeAdapter.getManifestVersion())) {
				status = false;
			}

		}
		catch (final CoreException e) {
			// Only the linking step can land here, because addManifestVersionningFile catches its
			// own exceptions.
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			return IdeServiceReturnData.logExit(logger,
					ReturnCode.ERROR__DEVICETREESETUP__PROCESS_INTERNAL, e.getMessage());
		}

		if (!status) {
			return IdeServiceReturnData.logExit(logger,
					ReturnCode.ERROR__DEVICETREESETUP__MANIFEST_INTERNAL);
		}

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

	/**
	 * Create the manifest properties file
	 * @param rootProject
	 * @param project
	 * @param manifestVersion
	 * @return <code>true</code> if the creation succeeded
	 */
	public static boolean addManifestVersionningFile(final IProject rootProject, final IProject project, final String manifestVersion) {

		// create the manifest property file into the project folder
		File manifestPropertyFile = null;
		// Velocity resolves classes through the thread context class loader. The current loader is
		// saved here so it can be restored in finally on every path.
		final Thread thread = Thread.currentThread();
		final ClassLoader loader = thread.getContextClassLoader();
		try {
			// Create and initialize the engine
			final VelocityEngine templateEngine = new VelocityEngine();
			// Switched to the engine's own loader for init and merge.
			thread.setContextClassLoader(templateEngine.getClass().getClassLoader());
			// Silences Velocity's internal logging.
			templateEngine.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger(""));
			// manifest.vm is looked up as a file under the plugin resource location.
			templateEngine.addProperty("resource.loader.file.path", AdaptedIdeServicesPlugin.getResourceLocation());
			templateEngine.init();

			// Create the context with needed parameters
			final VelocityContext templateContext = new VelocityContext();
			templateContext.put(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_VERSION, manifestVersion);
			// Without a root project, only the version is given to the template. With root project
			// "Foo", kernel becomes "./DeviceTree/Foo/kernel".
			if (rootProject != null) {
				templateContext.put(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_KERNEL, "./DeviceTree/" + rootProject.getName() + "/kernel");
				templateContext.put(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_OPTEE, "./DeviceTree/" + rootProject.getName() + "/optee-os");
				templateContext.put(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_UBOOT, "./DeviceTree/" + rootProject.getName() + "/u-boot");
				templateContext.put(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_TFA,   "./DeviceTree/" + rootProject.getName() + "/tf-a");
			}

			// Create the output file from the context and the template
			manifestPropertyFile = project.getFile(DEVICETREE_MANIFEST_PROPERTY_FILENAME).getLocation().toFile();
			// PrintWriter(File) truncates any existing manifest.prop, so each call rewrites it
			// whole. The writer uses the default charset, while the template is read as UTF-8.
			try (final PrintWriter writer = new PrintWriter(manifestPropertyFile)) {
				templateEngine.mergeTemplate(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE, "UTF-8", templateContext, writer);
			}
		}
		catch (final Exception e) {
			// Any failure, including one while building the engine or resolving the file location,
			// is logged and reported as false.
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			return false;
		}
		finally {
			thread.setContextClassLoader(loader);
		}

		// Refresh the project because manifest property file is not refreshed automatically.
		if (project != null && project.exists() && project.isOpen()) {
			// Refresh failures are ignored, and the method still returns true because the file is
			// already written.
			try {
				// First refresh the file (as we do rewrite contents of same file)
				if (manifestPropertyFile != null) {
					final IFile iFile = project.getFile(manifestPropertyFile.getAbsolutePath());
					if (iFile != null) {
						iFile.refreshLocal(IResource.DEPTH_ONE, null);
					}
				}
				// Then refresh the project
				project.refreshLocal(IResource.DEPTH_ONE, null);
			}
			catch (final CoreException e) {
				// NOP
			}
		}
		return true;
	}

	/**
	 * Retrieve the manifest property value in the root project folder
	 * @param project
	 * @return
	 */
	public static String getDeviceTreeManifestVersion(final IProject project) {

		// Get property
		final Properties prop = getDeviceTreeManifestProperties(project);

		// Check
		return (prop == null) ? null : prop.getProperty(DEVICETREE_MANIFEST_PROPERTY_KEY);
	}

	/**
	 * Retrieve the kernel DT property value from the root project folder
	 * @param project
	 * @return
	 */
	public static String getDeviceTreeManifestKernelDt(final IProject project) {

		// Get property
		final Properties prop = getDeviceTreeManifestProperties(project);

		// Check
		return (prop == null) ? null : prop.getProperty(DEVICETREE_KERNEL_DT_PROPERTY_KEY);
	}

	/**
	 * Retrieve the OP-TEE DT property value from the root project folder
	 * @param project
	 * @return
	 */
	public static String getDeviceTreeManifestOpteeDT(final IProject project) {

		// Get property
		final Properties prop = getDeviceTreeManifestProperties(project);

		// Check
		return (prop == null) ? null : prop.getProperty(DEVICETREE_OPTEE_DT_PROPERTY_KEY);
	}

	/**
	 * Retrieve the u-boot DT property value from the root project folder
	 * @param project
	 * @return
	 */
	public static String getDeviceTreeManifestUbootDt(final IProject project) {

		// Get property
		final Properties prop = getDeviceTreeManifestProperties(project);

		// Check
		return (prop == null) ? null : prop.getProperty(DEVICETREE_UBOOT_DT_PROPERTY_KEY);
	}

	/**
	 * Retrieve the TF-A DT property value from the root project folder
	 * @param project
	 * @return
	 */
	public static String getDeviceTreeManifestTfaDt(final IProject project) {

		// Get property
		final Properties prop = getDeviceTreeManifestProperties(project);

		// Check
		return (prop == null) ? null : prop.getProperty(DEVICETREE_TFA_DT_PROPERTY_KEY);
	}

	/**
	 * Retrieve the manifest property file in the root project folder and load the content into a {@link Properties} object
	 *
	 * @param project
	 * @return the {@link Properties} object loaded from the content of the manifest property file or <code>null</code> if an IO error occurs
	 */
	private static Properties getDeviceTreeManifestProperties(final IProject project) {

		// A null or missing project gives the same null as a missing manifest.
		if (project == null || !project.exists()) return null;

		FileReader fileReader = null;
		final Properties manifestProperties = new Properties();
		try {
			// Reads straight from the file system under the project location, so it does not
			// depend on the workspace having been refreshed.
			fileReader = new FileReader(new File(project.getLocation().toOSString(), DEVICETREE_MANIFEST_PROPERTY_FILENAME));
			manifestProperties.load(fileReader);
		}
		catch (@SuppressWarnings("unused") final IOException | IllegalArgumentException e) {
			return null;
		}
		finally {
			// A close failure is only logged. Properties already loaded are still returned.
			if (fileReader != null) {
				try {
					fileReader.close();
				}
				catch (final IOException e) {
					MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				}
			}
		}

		return manifestProperties;
	}
}
