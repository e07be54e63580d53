// Stand-in for the host (Confluence): gives the site's global settings.
package com.atlassian.confluence.setup.settings;

public interface GlobalSettingsManager {

    Settings getGlobalSettings();
}
