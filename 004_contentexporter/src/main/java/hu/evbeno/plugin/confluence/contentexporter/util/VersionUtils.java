package hu.evbeno.plugin.confluence.contentexporter.util;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Helper methods for handling version strings
 * 
 */
public class VersionUtils
{

    /**
     * Compares equality of two version (X.Y.Z format) values. And returns {@code true}
     * if {@code currentVersion} is equals or greater than the {@code referenceVersion}
     * 
     * @param currentVersion - version string to check, need to follow X.Y.Z format
     * @param referenceVersion - reference version the version has to match
     * @return true if the {@code currentVersion} is equals or newer than the {@code referenceVersion} 
     */
    public static boolean isNewerOrEqualThan(String currentVersion, String referenceVersion) {

        int current = calculateVersionNumber(currentVersion);
        int reference = calculateVersionNumber(referenceVersion);

        // Unparsable versions count as 0, so an unparsable reference lets every version pass.
        return current >= reference;
    }

    /**
     * Calculates a number of version string.
     * In order to achieve the correct comparison each section (Z)
     * should have maximum 3 digit number (0-999).
     * 
     * @param versionString - Version string of library build. Expects MAJOR.MINOR.PATCH format
     *            (e.g.: '1.0.0', '2.8.1', '100.110.120', etc...)
     * @return version number to compare
     */
    private static int calculateVersionNumber(String versionString) {
        // Each section is one base-1000 digit: "2.8.1" gives (2*1000+8)*1000+1 = 2008001. A
        // section of 1000 or more spills into the one above it, and a major above 2147 overflows
        // int.
        int baseVersionNumber = 1000;
        int dashPosition = versionString.indexOf('-');
        // Drops a suffix such as "-SNAPSHOT", so "1.2.3-SNAPSHOT" compares as "1.2.3".
        if (dashPosition > 0) {
            versionString = versionString.substring(0, dashPosition);
        }
        String[] versionNumberStrings = versionString.split("\\.");
        if (versionNumberStrings.length != 3) {
            return 0;
        }

        int result = 0;
        for (int i = 0; i < 3; i++) {
            // -1 marks a non-numeric section. Negative values cannot reach here because the text
            // after any dash was cut off.
            int integerValue = NumberUtils.toInt(versionNumberStrings[i], -1);
            if (integerValue == -1) {
                return 0;
            }
            result = (result * baseVersionNumber) + integerValue;
        }

        return result;
    }
}
