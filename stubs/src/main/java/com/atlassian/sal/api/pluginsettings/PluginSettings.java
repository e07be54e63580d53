// Stand-in for the host (not the real API): only the members the plug-in calls.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings {

    /** The stored value, or null. */
    Object get(String key);

    /** Stores the value (null removes the key) and returns the previous value. */
    Object put(String key, Object value);
}
