// Stand-in for the host (plug-in framework): a module's declaration is wrong.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {

    public PluginParseException(String message) {
        super(message);
    }
}
