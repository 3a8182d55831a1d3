package com.st.stm32cube.ide.mcu.productdb.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.Locale;

/**
 * Abstract class for clients to access database resources.
 */
public abstract class ProductDbAccessProvider {

    /**
     * Set only by subclasses. A provider whose grade stays null is left out of every list that
     * ProductDbRegistry's precedence ordering returns.
     */
    protected ProductionGrade fProductionGrade;

    public enum ProductionGrade {
        MassMarket, STInsider, Patch;

        public static ProductionGrade fromString(final String productionGrade) {
            // Matching ignores case and uses the ENGLISH locale, so the result does not depend on
            // the default locale. Note that "insider" maps to STInsider, whose constant name
            // differs from the accepted text.
            switch (productionGrade.toLowerCase(Locale.ENGLISH)) {
            case "massmarket":
                return MassMarket;
            case "insider":
                return STInsider;
            case "patch":
                return Patch;
            default:
                // Any other text is rejected here. The registry catches this exception per element
                // and skips only that repository.
                throw new IllegalArgumentException(String.format(
                        "\"%s\" is not a valid production grade kind",
                        productionGrade));
            }
        }
    }

    /**
     * Get the url of a resource from its catalog name.
     *
     * @param resourceName
     *            The name of the resource to access.
     * @return The URL of the resource, or {@code null} if the resource doesn't exist.
     */
    public abstract URL getUrl(String resourceName);

    /**
     * Lists the urls of all resources available from this provider.
     *
     * @return The list of resource urls.
     */
    public abstract List<URL> getUrls();

    /**
     * Opens an input stream to read the given resource.
     *
     * @param resourceName
     *            The name of the resource to read.
     *
     * @return An open input stream.
     * @throws NoSuchFileException
     *             If the resource can't be found or opened.
     */
    public InputStream getInputStream(final String resourceName) throws NoSuchFileException {
        // A null URL and an IOException from openStream both end in NoSuchFileException. Callers
        // cannot tell "missing" from "unreadable" apart from the logged exception.
        final URL url = getUrl(resourceName);
        if (url != null) {
            try {
                return url.openStream();
            } catch (final IOException e) {
                MCULoggerPlugin.logException(MCUProductDbPlugin.PLUGIN_ID, e,
                        "Unable to open stream for resource " + resourceName);
            }
        }
        throw new NoSuchFileException(resourceName);
    }

    /**
     * Get high level informations about the priority.
     *
     * @return the production grading of this product db access provider
     */
    public ProductionGrade getProductionGrade() {
        return fProductionGrade;
    }
}
