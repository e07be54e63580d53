// Stand-in for the host (Confluence): a macro that the renderer executes where a page body names
// it (<ac:structured-macro ac:name="...">).
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

public interface Macro {

    /**
     * @param parameters the macro's parameters by name
     * @param body       the rendered body for a RICH_TEXT macro, "" for one without a body
     * @return the macro's HTML
     */
    String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException;

    BodyType getBodyType();

    OutputType getOutputType();

    enum BodyType {
        NONE,
        RICH_TEXT
    }

    enum OutputType {
        INLINE,
        BLOCK
    }
}
