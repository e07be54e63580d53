// Stand-in for the host (plug-in framework): gives a plug-in its own Plugin.
package com.atlassian.plugin.osgi.bridge.external;

import com.atlassian.plugin.Plugin;

public interface PluginRetrievalService {

    Plugin getPlugin();
}
