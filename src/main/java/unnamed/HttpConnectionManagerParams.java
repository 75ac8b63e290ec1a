package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * This class holds the extended parameters used by the connection manager.
 * It extends {@link HttpParamsBase} and adds in parameters specific to the
 * manager.
 */
public final class HttpConnectionManagerParams extends HttpParamsBase {

    /**
     * Sets the maximum number of connections allowed for the given host
     * configuration.
     *
     * @param hostConfiguration host configuration
     * @param maxHostConnections the maximum number of connections allowed
     */
    public final void setMaxPerHost(final ClientConfiguration hostConfiguration,
             final int maxHostConnections) {
        // Zero and negative limits are rejected. setMaxTotalConnections has no such check.
        if (maxHostConnections <= 0) {
            throw new IllegalArgumentException(
                    "maxHostConnections must be greater than 0");
        }

        /* host configurations are separated from other parameters so we
         * must handle them differently
         */
        Map configmap = (Map) getParameter("http.connection-manager.max-per-host");

        if (configmap == null) {
            configmap = new HashMap();
        } else {
            // Copies rather than changes the stored map, so anyone holding the earlier map does
            // not see the update. setParameter then replaces it.
            configmap = new HashMap(configmap);
        }

        /* now put in the new config */
        configmap.put(hostConfiguration, new Integer(maxHostConnections));
        // Keys use hostConfiguration's equals and hashCode. A repeat call for an equal host
        // replaces its earlier limit.
        setParameter("http.connection-manager.max-per-host", configmap);
    }

    /**
     * Sets the maximum number of connections allowed overall.
     * @param maxTotalConnections The maximum number of connections allowed.
     */
    public final void setMaxTotalConnections(final int maxTotalConnections) {
        setIntParameter("http.connection-manager.max-total",
                maxTotalConnections);
    }
}
