// Part of the stand-in host: the plug-ins installed in the host, by key.
package host;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstalledPlugins implements PluginAccessor {

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    /**
     * @return the installed plug-in
     */
    public Plugin install(String key, String version) {
        PluginInformation information = new PluginInformation(version);
        Plugin plugin = new Plugin() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public PluginInformation getPluginInformation() {
                return information;
            }
        };
        plugins.put(key, plugin);
        return plugin;
    }

    @Override
    public Plugin getPlugin(String key) {
        return plugins.get(key);
    }
}
