/*
 * Creates and configures a CDT managed-build configuration for a project from a BuildInputs
 * bundle. The public doBuildSetup checks the project, and its private overload loads or creates
 * the project description, clones a base configuration of the default toolchain into it, and runs
 * the per-configuration steps. It then marks the active configuration and saves the description.
 * applyBuildSetup runs the same per-configuration steps on an existing configuration and saves the
 * build info instead. doBuildRefSetup acts only for non-secure cores: it makes the project's
 * configuration reference the same-named configuration of each referenced project.
 */
package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.build.MCUBuildPlugin;
import com.st.stm32cube.ide.mcu.build.UiMessages;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BuildSetupService {

    public static void doBuildSetup(BuildInputs buildInputs, IProgressMonitor monitor)
            throws CoreException, BuildException, NullPointerException {

        // Check
        IProject project = buildInputs.getProject();
        // A project for which getProjectLanguage returns null is rejected with a CoreException
        // before its description is read or changed; the monitor argument is never used.
        if (ProjectUtilities.getProjectLanguage(project) == null) {
            throw new CoreException(new Status(IStatus.ERROR,
                    MCUBuildPlugin.getUniqueIdentifier(), UiMessages.BuildSetup_NonCdtProject_Error_Text));
        }

        doBuildSetup(project, buildInputs);

    }

    private static void doBuildSetup(IProject project, BuildInputs buildInputs)
            throws CoreException, BuildException, NullPointerException {

        // Get Project Description
        ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
        // The true flag asks for a writable description; when the project has none, a new one is
        // created so every later step works on a non-null description.
        ICProjectDescription description = mngr.getProjectDescription(project, true);
        if (description == null) {
            description = mngr.createProjectDescription(project, false);
        }

        // Get Managed Project
        IToolChainInfo tcInfo = ToolChainHelper.getDefaultToolChain();
        // Extension configurations are looked up by the default toolchain's base id and by the
        // project type id that the build type derives from the toolchain id.
        IConfiguration[] configs = ManagedBuildManager.getExtensionConfigurations(ManagedBuildManager.getExtensionToolChain(tcInfo.getBaseId()),
                ManagedBuildManager.getProjectType(buildInputs.getBuildType().getId(tcInfo.getId())));

        // The base configuration is chosen among them by build type, debug flag and toolchain.
        // addConfig then adds it to a new ManagedProject on the description under the requested
        // configuration name.
        Configuration baseConfig = BuildSetupUtilities.getBaseConfiguration(configs, buildInputs.getBuildType(), buildInputs.isDebug(), tcInfo);
        Configuration config = BuildSetupUtilities.addConfig(baseConfig, new ManagedProject(description), description, buildInputs.getConfigName(), tcInfo);

        // Process setup
        doBuildSetup(config, buildInputs);

        // Set active build configuration
        BuildSetupUtilities.setActiveProjectConfiguration(description);

        // Save settings
        mngr.setProjectDescription(project, description, true, null);

    }

    /**
     * Applies every input to one configuration, in an order that matters: the toolchain comes
     * first so that artefact extension info exists, and the linker script follows MCU and core but
     * precedes the other options. Near the end, setDefaults stores buildInputs.toString() in the
     * configuration. BuildUpdateService later reads this back through getDefaults and
     * BuildInputs.fromString to recover the previous pre- and post-build commands.
     */
    private static void doBuildSetup(IConfiguration config, BuildInputs buildInputs)
            throws CoreException, BuildException, NullPointerException {

        // Applied to one build configuration
        //
        // Set Toolchain (required to define Artefact extension info)
        BuildSetupUtilities.setToolchain(config, ToolChainHelper.getToolChainInfoFromIntId(buildInputs.getInternalToolchainId()));

        // Set Build artifact type
        BuildSetupUtilities.setBuildArtifactType(config, buildInputs.getBuildType());

        // Set Mcu
        BuildSetupUtilities.setMcu(config, buildInputs.getMcu());

        // Set Core
        BuildSetupUtilities.setCore(config, buildInputs.getCoreMode().getCore());

        // Set Linker script (after MCU & core definition, before other options)
        if (buildInputs.getLinkScript() != null) {
            // With no linker script in the inputs this step is skipped and the configuration keeps
            // whatever the base configuration had.
            BuildSetupUtilities.setLinkScript(config, buildInputs.getLinkScript());
        }

        // Set FPU setting
        BuildSetupUtilities.setFpu(config, buildInputs.getCoreMode().getCore().getFpu());

        // Set Board
        BuildSetupUtilities.setBoard(config, buildInputs.getBoard());

        // Set Post Build command
        BuildSetupUtilities.setPostBuildCmd(config, buildInputs.getPostBuildCmd(), "");

        // Set Pre Build command
        BuildSetupUtilities.setPreBuildCmd(config, buildInputs.getPreBuildCmd(), null);

        // Set Output files format option
        BuildSetupUtilities.setOutputFilesFormat(config, buildInputs.getOutputFilesFormat());

        // Instruction Set
        BuildSetupUtilities.setInstructionSet(config);

        // Artefact extension name
        BuildSetupUtilities.setBuildArtefactExtension(config);

        // Parallel info
        BuildSetupUtilities.setInfoParallelBuild(config);

        // Security (secure or non secure)
        if (CpuCoreSecureModeEnum.Secure.equals(buildInputs.getCoreMode().getSecureMode())) {
            // Secure cores get secure mode derived from the core's ARM architecture. A secure
            // library is added only when it is non-null and non-empty.
            BuildSetupUtilities.setSecureMode(config, buildInputs.getCoreMode().getCore().getCpuCore().getArmArchitecture());
            if (buildInputs.getSecureLibrary() != null && !buildInputs.getSecureLibrary().isEmpty()) {
                BuildSetupUtilities.setSecureLibrary(config, buildInputs.getSecureLibrary());
            }
        } else if (CpuCoreSecureModeEnum.NonSecure.equals(buildInputs.getCoreMode().getSecureMode())) {
            // Non-secure cores get the secure-side object paths linked in. A secure mode that is
            // neither Secure nor NonSecure skips both branches, while the general additional
            // objects below are added in every case.
            BuildSetupUtilities.addLinkedAdditionalObjectPaths(config, buildInputs.getLinkedSecureAdditionalObjectPathSet());
        }

        // Additional objects
        BuildSetupUtilities.addLinkedAdditionalObjectPaths(config, buildInputs.getLinkedAdditionalObjectPathSet());

        // Default symbols
        BuildSetupUtilities.addCSymbols(config, buildInputs.isDebug(), buildInputs.getCSymbolSet());
        BuildSetupUtilities.addASMSymbols(config, buildInputs.isDebug(), buildInputs.getASMSymbolSet());

        // Default include paths
        BuildSetupUtilities.addCIncludePaths(config, buildInputs.getCIncludePathSet());
        BuildSetupUtilities.addASMIncludePaths(config, buildInputs.getASMIncludePathSet());

        // Source entries
        BuildSetupUtilities.addSourceEntries(config, buildInputs.getSourceEntrySet());
        // Both the project-specific and the common source entry sets go into the same
        // configuration.
        BuildSetupUtilities.addSourceEntries(config, buildInputs.getCommonSourceEntrySet());

        // Linked static libraries
        BuildSetupUtilities.addLinkedLibraryPaths(config, buildInputs.getLinkedLibraryPathSet(), buildInputs.getLinkerGroupUsage());

        // Excluded from build paths
        BuildSetupUtilities.addExcludedPaths(config, buildInputs.getExcludePathSet());

        // Set as default inputs
        BuildSetupUtilities.setDefaults(config, buildInputs.toString());

        // Optimization level
        if (buildInputs.getOptimizationLevel() != null) {
            // A null optimization level leaves the level taken from the base configuration
            // unchanged.
            BuildSetupUtilities.setOptimizationLevel(config, buildInputs.getOptimizationLevel());
        }

        // Use Managed makefile
        boolean isManagedMakefile = buildInputs.isManagedMakefile();
        // Whatever the managed-makefile choice, scanner discovery is then switched off for this
        // configuration.
        BuildSetupUtilities.setManagedMakefile(config, isManagedMakefile);

        // Disable scanner discovery
        BuildSetupUtilities.setScannerDiscovery(config, false);

    }

    /**
     * Nothing happens unless the core mode is NonSecure, and the monitor argument is never used.
     */
    public static void doBuildRefSetup(BuildInputs buildInputs, IProgressMonitor monitor)
            throws CoreException, NullPointerException {

        if (CpuCoreSecureModeEnum.NonSecure.equals(buildInputs.getCoreMode().getSecureMode())) {

            IProject project = buildInputs.getProject();
            ICProjectDescription cPrjDesc = CoreModel.getDefault().getProjectDescription(project,true);
            ICConfigurationDescription[] cConfigurations = cPrjDesc.getConfigurations();

            Collection<IProject> projectReferencesSet = buildInputs.getProjectReferencesSet();
            Iterator<IProject> itPrj = projectReferencesSet.iterator();
            // The map is created once, outside the project loop, so each setReferenceInfo call
            // carries all earlier entries. With references A and B both having a configuration
            // named Debug, the first call passes {A: idA} and the second passes {A: idA, B: idB}.
            HashMap<String, String> buildConfRef = new HashMap<String, String>();
            while (itPrj.hasNext()) {
                IProject prjRef = itPrj.next();
                ICProjectDescription cPrjDescRef = CoreModel.getDefault().getProjectDescription(prjRef, true);
                ICConfigurationDescription[] cConfigurationsRef = cPrjDescRef.getConfigurations();
                // We take current project config & compare to the config references configs
                for (int i = 0; i < cConfigurations.length; ++i) {
                    ICConfigurationDescription cConf = cConfigurations[i];
                    // Only the current project's configuration whose name equals the requested
                    // configuration name is linked.
                    if (cConf.getName().equals(buildInputs.getConfigName())) {
                        for (int j = 0; j < cConfigurationsRef.length; ++j) {
                            ICConfigurationDescription cConfRef = cConfigurationsRef[j];
                            // A referenced project with no configuration of that name adds no
                            // entry to the map.
                            if (cConf.getName().equals(cConfRef.getName())) {
                                buildConfRef.put(prjRef.getName(), cConfRef.getId());
                                cConf.setReferenceInfo(buildConfRef);

                                // The description is saved after each match, so it is written once
                                // per referenced project that matched.
                                CoreModel.getDefault().setProjectDescription(project, cPrjDesc);
                                break;
                            }
                        }
                        // Leaves the configuration loop after the first name match, whether or not
                        // the referenced project had a matching configuration.
                        break; // next project (if some)
                    }
                }

            }
        }
    }

    /**
     * Unlike doBuildSetup, this skips the language check and the description handling, and it does
     * not change the active configuration. It only applies the inputs to the given configuration
     * and persists the project's managed build info.
     */
    public static void applyBuildSetup(IConfiguration config, BuildInputs buildInputs) throws CoreException, BuildException, NullPointerException {
        // Apply config
        doBuildSetup(config, buildInputs);

        // Save configuration
        ManagedBuildManager.saveBuildInfo(buildInputs.getProject(), true);
    }

}
