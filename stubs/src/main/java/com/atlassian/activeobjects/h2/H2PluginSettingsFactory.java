// Stand-in for the host (not the real API): plug-in settings kept in the H2 database of H2ActiveObjects.
package com.atlassian.activeobjects.h2;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

/**
 * Global settings are string values under string keys in the table PLUGIN_SETTINGS.
 */
public class H2PluginSettingsFactory implements PluginSettingsFactory {

    private final H2ActiveObjects database;

    public H2PluginSettingsFactory(H2ActiveObjects database) {
        this.database = database;
        database.update("CREATE TABLE IF NOT EXISTS \"PLUGIN_SETTINGS\" "
                + "(\"SETTING_KEY\" VARCHAR(255) PRIMARY KEY, \"SETTING_VALUE\" CLOB)");
    }

    @Override
    public PluginSettings createGlobalSettings() {
        return new PluginSettings() {
            @Override
            public Object get(String key) {
                return database.queryString(
                        "SELECT \"SETTING_VALUE\" FROM \"PLUGIN_SETTINGS\" WHERE \"SETTING_KEY\" = ?", key);
            }

            @Override
            public Object put(String key, Object value) {
                // Only String values work in this stub, unlike SAL, whose settings also hold List,
                // Map and Properties values; anything else fails the String cast with a
                // ClassCastException.
                return database.executeInTransaction(() -> {
                    Object previous = get(key);
                    if (value == null) {
                        database.update("DELETE FROM \"PLUGIN_SETTINGS\" WHERE \"SETTING_KEY\" = ?", key);
                    } else {
                        database.update("MERGE INTO \"PLUGIN_SETTINGS\" (\"SETTING_KEY\", \"SETTING_VALUE\") "
                                + "KEY (\"SETTING_KEY\") VALUES (?, ?)", key, (String) value);
                    }
                    return previous;
                });
            }
        };
    }
}
