// Stand-in for the host (Confluence): switches the host reads from system properties.
package com.atlassian.confluence.core;

public final class ConfluenceSystemProperties {

    /** System property that, when "true", tells the host and plug-ins to keep no caches. */
    public static final String DISABLE_CACHES = "host.disableCaches";

    private ConfluenceSystemProperties() {
    }

    public static boolean isDisableCaches() {
        return Boolean.getBoolean(DISABLE_CACHES);
    }
}
