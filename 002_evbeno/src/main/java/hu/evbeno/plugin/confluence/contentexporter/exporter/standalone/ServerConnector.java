/*
 * Decides from the running Confluence version string whether the host is older than 6.8.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import com.atlassian.confluence.util.GeneralUtil;

public class ServerConnector {

    public ServerConnector() {
    }

    public boolean isPre68() {
        String versionNumber = GeneralUtil.getVersionNumber();
        // Only the major and minor parts are parsed. For example, 6.7.3 gives major 6 and minor 7
        // and returns true, while 7.0 returns false without reading the minor part.
        String[] split = versionNumber.split("\\.");
        int major = Integer.parseInt(split[0]);
        if (major < 6) {
            return true;
        } else if (major > 6) {
            return false;
        } else {
            int minor = Integer.parseInt(split[1]);
            return minor < 8;
        }
    }

}
