/*
 * Builds the plugin's scratch directory path as temp/metainf-contentexporter under the Confluence
 * local home; the path is only built, never created or checked.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import com.atlassian.confluence.setup.BootstrapManager;

import java.io.File;

public class BootstrapUtils {

    public static File getTempDirectory(BootstrapManager bootstrapManager) {
        File confluenceHome = bootstrapManager.getLocalHome();
        File tempDir = new File(confluenceHome, "temp");
        return new File(tempDir, "metainf-contentexporter");
    }
}
