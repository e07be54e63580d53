// Stand-in for the host (Confluence): general facts about the host.
package com.atlassian.confluence.util;

public final class GeneralUtil {

    /** The host version whose API these stand-ins follow. */
    private static final String VERSION_NUMBER = "8.5.0";

    private GeneralUtil() {
    }

    /**
     * @return the host's version, "major.minor.patch"
     */
    public static String getVersionNumber() {
        return VERSION_NUMBER;
    }
}
