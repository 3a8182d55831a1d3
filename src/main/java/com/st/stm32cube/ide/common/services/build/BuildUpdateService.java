/*
 * Brings an existing build configuration in line with a new BuildInputs. It first adds symbols,
 * include paths, sources, libraries, exclusions and object paths, then removes the entries listed
 * in the inputs' useless sets. After that it refreshes the build commands and output format and
 * stores the inputs as the new defaults. The monitor-taking entry locates the configuration by
 * name in the project's managed build info, throws a CoreException when there is no build info or
 * no name match, and calls the worker with saving enabled.
 */
package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BuildUpdateService {

    public static void doBuildUpdate(BuildInputs buildInputs, IProgressMonitor monitor)
            throws CoreException, BuildException, NullPointerException {

        // Check build information
        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(buildInputs.getProject());
        // A project without managed build info cannot be updated and is reported as an error.
        if (buildInfo == null) {
            throw new CoreException(new Status(IStatus.ERROR,
                    IdeServicesPlugin.getUniqueIdentifier(), UiMessages.BuildUpdateService_Error_BuildInfo_NotExist_Text));
        }

        // Check config exist
        IConfiguration config = null;

        for (IConfiguration candidate: buildInfo.getManagedProject().getConfigurations()) {
            // The first configuration whose name exactly equals the requested name is used.
            if (candidate.getName().equals(buildInputs.getConfigName())) {
                config = candidate;
                break;
            }
        }

        if (config == null) {
            throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
                    String.format(UiMessages.BuildUpdateService_Error_BuildConfig_NotExist_Text, buildInputs.getConfigName())));
        }

        doBuildUpdate(config, buildInputs, true);
    }

    /**
     * Additions run before removals, so an entry present in both an added set and a useless set
     * ends up removed. Linked libraries are the exception: they are removed and then re-added from
     * the full library set, so a library in both sets stays. For the pre- and post-build commands,
     * the defaults stored by the last setup or update are parsed back with fromString. Those
     * previous commands are passed alongside the new ones, and only afterwards are the new
     * defaults written, so the read always sees the earlier run's inputs. With save false nothing
     * is persisted and the caller must save.
     */
    public static void doBuildUpdate(IConfiguration config, BuildInputs buildInputs, boolean save) throws CoreException, BuildException, NullPointerException {

        // Add default symbols
        BuildSetupUtilities.addCSymbols(config, buildInputs.isDebug(), buildInputs.getCSymbolSet());
        BuildSetupUtilities.addASMSymbols(config, buildInputs.isDebug(), buildInputs.getASMSymbolSet());

        // Add default include paths
        BuildSetupUtilities.addCIncludePaths(config, buildInputs.getCIncludePathSet());
        BuildSetupUtilities.addASMIncludePaths(config, buildInputs.getASMIncludePathSet());

        // Add source entries
        BuildSetupUtilities.addSourceEntries(config, buildInputs.getSourceEntrySet());
        BuildSetupUtilities.addSourceEntries(config, buildInputs.getCommonSourceEntrySet());

        // Add linked static libraries
        BuildSetupUtilities.addLinkedLibraryPaths(config, buildInputs.getLinkedLibraryPathSet(), buildInputs.getLinkerGroupUsage());

        // Add excluded from build paths
        BuildSetupUtilities.addExcludedPaths(config, buildInputs.getExcludePathSet());

        // Update Optimization level
        if (buildInputs.getOptimizationLevel() != null) {
            // A null optimization level leaves the current level as it is.
            BuildSetupUtilities.setOptimizationLevel(config, buildInputs.getOptimizationLevel());
        }

        // Security (secure or non secure)
        if (CpuCoreSecureModeEnum.Secure.equals(buildInputs.getCoreMode().getSecureMode())) {
            BuildSetupUtilities.setSecureMode(config, buildInputs.getCoreMode().getCore().getCpuCore().getArmArchitecture());
            if (buildInputs.getSecureLibrary() != null && !buildInputs.getSecureLibrary().isEmpty()) {
                BuildSetupUtilities.setSecureLibrary(config, buildInputs.getSecureLibrary());
            }
        } else if (CpuCoreSecureModeEnum.NonSecure.equals(buildInputs.getCoreMode().getSecureMode())) {
            // A secure mode that is neither Secure nor NonSecure skips both branches; the general
            // additional objects are added in every case.
            BuildSetupUtilities.addLinkedAdditionalObjectPaths(config, buildInputs.getLinkedSecureAdditionalObjectPathSet());
        }

        // Additional objects
        BuildSetupUtilities.addLinkedAdditionalObjectPaths(config, buildInputs.getLinkedAdditionalObjectPathSet());
        // When saving, the additions are persisted here, before any removal. The second save at
        // the end then persists the removals, the commands, the output format and the new
        // defaults.
        if (save) {
            ManagedBuildManager.saveBuildInfo(buildInputs.getProject(), true);
        }

        // Remove useless default symbols
        BuildSetupUtilities.removeCSymbols(config, buildInputs.getCSymbolUselessSet());
        BuildSetupUtilities.removeASMSymbols(config, buildInputs.getASMSymbolUselessSet());

        // Remove useless default include paths
        BuildSetupUtilities.removeCIncludePaths(config, buildInputs.getCIncludePathUselessSet());
        BuildSetupUtilities.removeASMIncludePaths(config, buildInputs.getASMIncludePathUselessSet());

        // Remove useless source entries
        BuildSetupUtilities.removeSourceEntries(config, buildInputs.getSourceEntryUselessSet());
        BuildSetupUtilities.removeSourceEntries(config, buildInputs.getCommonSourceEntryUselessSet());

        // Remove useless linked static libraries
        BuildSetupUtilities.removeLinkedLibraryPaths(config, buildInputs.getLinkedLibraryPathUselessSet(), null);

        // Re-add all linked libraries
        BuildSetupUtilities.addLinkedLibraryPaths(config, buildInputs.getLinkedLibraryPathSet(), buildInputs.getLinkerGroupUsage());


        // Remove useless excluded from build paths
        BuildSetupUtilities.removeExcludedPaths(config, buildInputs.getExcludePathUselessSet());

        // Update Post Build command
        BuildSetupUtilities.setPostBuildCmd(config, buildInputs.getPostBuildCmd(),
                BuildInputs.fromString(buildInputs.getProject(), BuildSetupUtilities.getDefaults(config)).getPostBuildCmd());

        // Update Pre Build command
        BuildSetupUtilities.setPreBuildCmd(config, buildInputs.getPreBuildCmd(),
                BuildInputs.fromString(buildInputs.getProject(), BuildSetupUtilities.getDefaults(config)).getPreBuildCmd());

        // Output files format option
        BuildSetupUtilities.setOutputFilesFormat(config, buildInputs.getOutputFilesFormat());

        // Save current settings as  default
        BuildSetupUtilities.setDefaults(config, buildInputs.toString());

        if (save) {
            ManagedBuildManager.saveBuildInfo(buildInputs.getProject(), true);
        }
    }

}
