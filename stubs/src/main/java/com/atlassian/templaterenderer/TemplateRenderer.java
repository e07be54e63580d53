// Stand-in for the host (template renderer): renders a plug-in's template.
package com.atlassian.templaterenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface TemplateRenderer {

    /**
     * @param templateName the template's path in the plug-in's class path
     * @param context      the values the template may use, by name
     */
    void render(String templateName, Map<String, Object> context, Writer writer) throws IOException;
}
