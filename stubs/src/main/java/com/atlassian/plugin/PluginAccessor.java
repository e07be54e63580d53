// Stand-in for the host (plug-in framework): finds installed plug-ins.
package com.atlassian.plugin;

public interface PluginAccessor {

    /**
     * @return the plug-in installed under the key, null when there is none
     */
    Plugin getPlugin(String key);
}
