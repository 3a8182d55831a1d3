/*
 * Collects three ordered lists of resource providers (target descriptions, SVD files and linker
 * scripts) and hands them out through a lazily created single instance. Each list is built once,
 * when that instance's field initializers run: an optional patch directory on disk adds a
 * filesystem provider, then every matching element of the "com.st.stm32cube.ide.mcu.productdb"
 * extension point adds a bundle provider. The collected providers are then reordered by production
 * grade and wrapped as unmodifiable lists. Bundle providers resolve names to
 * "platform:/plugin/..." URLs, while filesystem providers resolve them to canonical "file:" URLs.
 */
package com.st.stm32cube.ide.mcu.productdb.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbPlugin;
import com.st.stm32cube.ide.mcu.productdb.registry.ProductDbAccessProvider.ProductionGrade;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

public class ProductDbRegistry {

    /**
     * File extensions handed to the providers: bundle providers turn them into a "*.svd" style
     * glob for listing, filesystem providers into a ".svd" style name suffix.
     */
    private static final String SVD_FILE_EXTENSION = "svd";
    private static final String TARGET_FILE_EXTENSION = "xml";
    private static final String LINKER_FILE_EXTENSION = "ld";
    /**
     * Used as the replacement text when stripping slashes and as the empty relative path that
     * makes toString show a repository root URL.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Opened providers for access to target repositories.
     */
    private final List<ProductDbAccessProvider> fTargetProviders =
            Collections.unmodifiableList(loadTargetProviders());

    /**
     * Opened providers for access to SVD repositories.
     */
    private final List<ProductDbAccessProvider> fSvdProviders =
            Collections.unmodifiableList(loadSvdProviders());

    /**
     * Opened providers for access to linker script repositories.
     */
    private final List<ProductDbAccessProvider> fLinkerProviders =
            Collections.unmodifiableList(loadLinkerProviders());

    /**
     * Set on the first getInstance call and kept for the rest of the run, so the provider lists
     * are built at most once while it stays set.
     */
    private static ProductDbRegistry fInstance;

    /** Access to a file within a bundle. */
    private static class BundleAccessProvider extends ProductDbAccessProvider {
        /** Name of the contributing plugin. */
        private final String fContributingPluginName;

        /** Path to the resource in the plugin, as given by the contributor of the extension point. */
        private final String fPath;

        /** Extension of the files to be looked for. */
        private final String fFileExtension;

        /**
         * The grade is stored in the inherited field so that setProviderPrecedence can sort this
         * provider along with the filesystem ones.
         */
        public BundleAccessProvider(final String contributingPluginName,
                final String path, final String fileExtension,
                final ProductDbAccessProvider.ProductionGrade productionGrade) {
            fContributingPluginName = contributingPluginName;
            // Strips every trailing slash so the later join adds exactly one separator, e.g.
            // "db/svd//" becomes "db/svd" and "db/svd" + "a.svd" gives "db/svd/a.svd".
            fPath = path.replaceFirst("/*$", EMPTY_STRING);
            fFileExtension = fileExtension;
            fProductionGrade = productionGrade;
        }

        @Override
        public URL getUrl(final String resourceName) {
            // The bundle is looked up on every call rather than cached, so a contributor that is
            // no longer installed makes lookups return null instead of failing.
            final Bundle bundle = Platform.getBundle(fContributingPluginName);
            if (bundle != null) {
                final String path = String.join("/", fPath, resourceName);
                MCULoggerPlugin.debugLog(MCUProductDbPlugin.PLUGIN_ID,
                        MCUProductDbPlugin.getDefault().isDebugging(),
                        MCUProductDbPlugin.DEBUG_BUNDLE_ACCESS_PROVIDER,
                        String.format("Looking for %s in bundle %s", path, fContributingPluginName));
                // Only checks that the entry exists; the returned URL is built from the plugin
                // name and path rather than taken from getResource, which keeps it in the platform
                // URL scheme.
                if (bundle.getResource(path) != null) {
                    final URL url = getBundleUrl(path);
                    MCULoggerPlugin.debugLog(MCUProductDbPlugin.PLUGIN_ID,
                            MCUProductDbPlugin.getDefault().isDebugging(),
                            MCUProductDbPlugin.DEBUG_BUNDLE_ACCESS_PROVIDER,
                            String.format("%s resolved to %s", resourceName, url));
                    return url;
                }
            }
            // Null covers both a missing bundle and a missing entry, which lets the inherited
            // getInputStream turn either case into NoSuchFileException.
            return null;
        }

        @Override
        public List<URL> getUrls() {
            final Bundle bundle = Platform.getBundle(fContributingPluginName);
            if (bundle != null) {
                final BundleWiring bundleWiring = bundle.adapt(BundleWiring.class);
                if (bundleWiring != null) {

                    // A null extension gives a null pattern, which BundleWiring.listResources
                    // treats as matching every file name.
                    final String filePattern = fFileExtension != null ? "*." + fFileExtension : null;

                    // LISTRESOURCES_RECURSE makes the listing include subfolders of the repository
                    // path, unlike the filesystem provider, which looks at one directory level.
                    final Collection<String> resources = bundleWiring.listResources(fPath, filePattern,
                            BundleWiring.LISTRESOURCES_RECURSE);
                    return resources.stream()
                            .map(this::getBundleUrl)
                            .filter(res -> res != null)
                            .collect(Collectors.toList());
                }
            }
            // An absent bundle or wiring yields an empty list, so callers can iterate over the
            // result without checking it.
            return Collections.emptyList();
        }

        private URL getBundleUrl(final String path) {
            try {
                // Leading slashes are removed so the URL has one separator after the plugin name,
                // e.g. plugin "p.q" with path "/db/a.svd" gives "platform:/plugin/p.q/db/a.svd".
                return new URL(String.format("platform:/plugin/%s/%s", fContributingPluginName, path.replaceFirst("^/*", EMPTY_STRING)));
            } catch (final MalformedURLException e) {
                MCULoggerPlugin.logException(MCUProductDbPlugin.PLUGIN_ID, e, "Invalid URL for " + path);
                // Returning null after logging lets getUrls drop this entry while still keeping
                // the other resources.
                return null;
            }
        }

        @Override
        public String toString() {
            // Passing the empty path prints the repository's root as "platform:/plugin/<name>/".
            return String.format("%s(%s; %s)", getClass().getSimpleName(), fFileExtension, getBundleUrl(EMPTY_STRING));
        }
    }

    /** Access to files within a filesystem directory. */
    private static class FilesystemAccessProvider extends ProductDbAccessProvider {
        /** Directory path to the file resources. */
        private final File fRepositoryPath;

        /** Extension of the files to be looked for. */
        private final String fFileExtension;

        public FilesystemAccessProvider(final File repositoryPath, final String fileExtension,
                final ProductDbAccessProvider.ProductionGrade productionGrade) {
            fRepositoryPath = repositoryPath;
            fFileExtension = fileExtension;
            fProductionGrade = productionGrade;
        }

        @Override
        public URL getUrl(final String resourceName) {
            // The name is resolved against the repository directory and must name a regular file;
            // a directory of the same name gives null.
            final File file = new File(fRepositoryPath, resourceName);
            if (file.isFile()) {
                return getFileUrl(file);
            }
            return null;
        }

        @Override
        public List<URL> getUrls() {
            // Only the direct children of the repository directory are listed, and each kept file
            // must end with a dot plus the configured extension.
            return Arrays.asList(fRepositoryPath.listFiles())
                    .stream()
                    .filter(f -> (f.isFile()
                            && f.getName().endsWith("." + fFileExtension)))
                    .map(this::getFileUrl)
                    .filter(url -> url != null)
                    .collect(Collectors.toList());
        }

        private URL getFileUrl(final File file) {
            try {
                // Canonicalising resolves "." and ".." parts and symbolic links, so the same file
                // reached by different spellings gives the same URL.
                return file.getAbsoluteFile().getCanonicalFile().toURI().toURL();
            } catch (final IOException e) {
                MCULoggerPlugin.logException(MCUProductDbPlugin.PLUGIN_ID, e,
                        "Invalid URL for " + file.getAbsolutePath());
                // getCanonicalFile does file-system I/O and may throw; such a file is logged and
                // skipped instead of breaking the whole listing.
                return null;
            }
        }

        @Override
        public String toString() {
            return String.format("%s(%s; %s)", getClass().getSimpleName(), fFileExtension, getFileUrl(fRepositoryPath));
        }
    }

    /**
     * Creates the registry on first use, which is when all three provider lists are loaded; later
     * calls return that same object.
     */
    public static ProductDbRegistry getInstance() {
        if (fInstance == null) {
            fInstance = new ProductDbRegistry();
        }
        return fInstance;
    }

    /**
     * Singleton constructor.
     */
    private ProductDbRegistry() { };

    /**
     * Looks for extension points contributing new target repositories, and sets up access to the repositories.
     *
     * @return A list of opened providers for the available target repositories.
     */
    private List<ProductDbAccessProvider> loadTargetProviders() {
        // Patch providers are added first here, but setProviderPrecedence later moves them behind
        // all bundle-contributed providers.
        final List<ProductDbAccessProvider> providers = new ArrayList<>();

        // 1. Get from patch
        final File additionalFile = MCUProductDbPlugin.getAdditionalFile();
        // The patch source is optional: no additional location, or one that is not a directory,
        // just skips this step.
        if ((additionalFile != null) && additionalFile.isDirectory()) {
            final File repositoryPath = new File(additionalFile,
                    String.join(File.separator, "board_def"));
            if (repositoryPath.isDirectory()) {
                providers.add(new FilesystemAccessProvider(repositoryPath, TARGET_FILE_EXTENSION,
                        ProductionGrade.Patch));
            }
        }

        // 2. Get from Bundled plugin
        final IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.st.stm32cube.ide.mcu.productdb");
        // Every extension contributed to the extension point is scanned, and its contributor's
        // name becomes the bundle in which paths are looked up.
        for (final IExtension ext : ep.getExtensions()) {
            final IConfigurationElement[] elems = ext.getConfigurationElements();
            final String contributor = ext.getContributor().getName();
            for (final IConfigurationElement elem : elems) {
                // Only "TargetRepository" elements count here; the other element names are picked
                // up by the SVD and linker-script loaders.
                if (elem.getName().equals("TargetRepository")) {
                    try {
                        final String path = elem.getAttribute("path");
                        // An unknown grade string makes fromString throw IllegalArgumentException,
                        // which is caught below so just this element is logged and skipped.
                        final ProductionGrade productionGrade = ProductionGrade.fromString(elem.getAttribute("productionGrade"));
                        providers.add(new BundleAccessProvider(contributor, path, TARGET_FILE_EXTENSION, productionGrade));
                    } catch (InvalidRegistryObjectException | IllegalArgumentException e) {
                        MCULoggerPlugin.logException(MCUProductDbPlugin.getUniqueIdentifier(), e);
                    }
                }
            }
        }

        // An empty result is returned as the shared empty list rather than going through the
        // reordering.
        if (providers.isEmpty()) {
            return Collections.emptyList();
        }

        return setProviderPrecedence(providers);
    }


    /**
     * Looks for extension points contributing new SVD file repositories, and sets up access to the repositories.
     *
     * @return A list of opened providers for the available SVD repositories.
     */
    private List<ProductDbAccessProvider> loadSvdProviders() {
        final List<ProductDbAccessProvider> providers = new ArrayList<>();

        // 1. Get from patch
        final File additionalFile = MCUProductDbPlugin.getAdditionalFile();
        // Same optional patch check as for targets, but the repository lives in the
        // "cmsis/STMicroelectronics_CMSIS_SVD" subfolder.
        if ((additionalFile != null) && additionalFile.isDirectory()) {
            final File repositoryPath = new File(additionalFile,
                    String.join(File.separator, "cmsis",
                            "STMicroelectronics_CMSIS_SVD"));
            if (repositoryPath.isDirectory()) {
                providers.add(new FilesystemAccessProvider(repositoryPath, SVD_FILE_EXTENSION,
                        ProductionGrade.Patch));
            }
        }

        // 2. Get from Bundled plugin
        final IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.st.stm32cube.ide.mcu.productdb");
        for (final IExtension ext : ep.getExtensions()) {
            final IConfigurationElement[] elems = ext.getConfigurationElements();
            final String contributor = ext.getContributor().getName();
            for (final IConfigurationElement elem : elems) {
                // Only "SvdRepository" elements contribute SVD providers; a bad grade or stale
                // registry object skips the element after logging it.
                if (elem.getName().equals("SvdRepository")) {
                    try {
                        final String path = elem.getAttribute("path");
                        final ProductionGrade productionGrade = ProductionGrade.fromString(elem.getAttribute("productionGrade"));
                        providers.add(new BundleAccessProvider(contributor, path, SVD_FILE_EXTENSION, productionGrade));
                    } catch (InvalidRegistryObjectException | IllegalArgumentException e) {
                        MCULoggerPlugin.logException(MCUProductDbPlugin.getUniqueIdentifier(), e);
                    }
                }
            }
        }

        if ( providers.isEmpty()) {
            return Collections.emptyList();
        }

        return setProviderPrecedence(providers);
    }


    /**
     * Looks for extension points contributing new linker script repositories, and sets up access to the repositories.
     *
     * @return A list of opened providers for the available linker script repositories.
     */
    private List<ProductDbAccessProvider> loadLinkerProviders() {
        final List<ProductDbAccessProvider> providers = new ArrayList<>();

        // 1. Get from patch
        final File additionalFile = MCUProductDbPlugin.getAdditionalFile();
        // The linker-script patch repository is the "bare_project" subfolder of the additional
        // location.
        if ((additionalFile != null) && additionalFile.isDirectory()) {
            final File repositoryPath = new File(additionalFile,
                    String.join(File.separator, "bare_project"));
            if (repositoryPath.isDirectory()) {
                providers.add(new FilesystemAccessProvider(repositoryPath, LINKER_FILE_EXTENSION,
                        ProductionGrade.Patch));
            }
        }

        // 2. Get from Bundled plugin
        final IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.st.stm32cube.ide.mcu.productdb");
        for (final IExtension ext : ep.getExtensions()) {
            final IConfigurationElement[] elems = ext.getConfigurationElements();
            final String contributor = ext.getContributor().getName();
            for (final IConfigurationElement elem : elems) {
                // Only "LinkerScriptRepository" elements contribute linker-script providers, each
                // searching for ".ld" files.
                if (elem.getName().equals("LinkerScriptRepository")) {
                    try {
                        final String path = elem.getAttribute("path");
                        final ProductionGrade productionGrade = ProductionGrade.fromString(elem.getAttribute("productionGrade"));
                        providers.add(new BundleAccessProvider(contributor, path, LINKER_FILE_EXTENSION, productionGrade));
                    } catch (InvalidRegistryObjectException | IllegalArgumentException e) {
                        MCULoggerPlugin.logException(MCUProductDbPlugin.getUniqueIdentifier(), e);
                    }
                }
            }
        }

        if (providers.isEmpty()) {
            return Collections.emptyList();
        }

        return setProviderPrecedence(providers);
    }

    /**
     * Builds a new list in three passes, STInsider first, then MassMarket, then Patch, keeping
     * discovery order within each grade; e.g. [Patch A, MassMarket B, STInsider C] becomes [C, B,
     * A].
     */
    private List<ProductDbAccessProvider> setProviderPrecedence(final List<ProductDbAccessProvider> providers) {
        final List<ProductDbAccessProvider> _providers = new ArrayList<>();
        for (final ProductDbAccessProvider p : providers) {
            // Comparing with the constant on the left stays false for a provider whose grade is
            // null, so such a provider would end up in none of the passes.
            if (ProductionGrade.STInsider.equals(p.getProductionGrade())) {
                _providers.add(p);
            }
        }
        for (final ProductDbAccessProvider p : providers) {
            if (ProductionGrade.MassMarket.equals(p.getProductionGrade())) {
                _providers.add(p);
            }
        }
        for (final ProductDbAccessProvider p : providers) {
            if (ProductionGrade.Patch.equals(p.getProductionGrade())) {
                _providers.add(p);
            }
        }
        // The caller's list is left unchanged; the field initializers wrap this new list as
        // unmodifiable.
        return _providers;
    }

    /**
     * Get access providers for the SVD repositories.
     *
     * @return List of SVD resource providers.
     */
    public List<ProductDbAccessProvider> getSvdProviders() {
        // Returns the unmodifiable list built at construction, so callers see the precedence order
        // but cannot add or remove providers.
        return fSvdProviders;
    }

    /**
     * Get access providers for the target repositories.
     *
     * @return List of target resource providers.
     */
    public List<ProductDbAccessProvider> getTargetProviders() {
        return fTargetProviders;
    }

    /**
     * Get access providers for the linker script repositories.
     *
     * @return List of linker script resource providers.
     */
    public List<ProductDbAccessProvider> getLinkerScriptProviders() {
        return fLinkerProviders;
    }
}
