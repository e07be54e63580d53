/*
 * Wraps the rich-text body in a div with class page-bottom. It adds inline border and grey
 * background styling only for display and preview output, so every other output type gets the
 * class alone.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class PageBottomMacro implements Macro {

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        String result = "<div class=\"page-bottom\"";
        final String outputType = conversionContext.getOutputType();
        if ("display".equals(outputType) || "preview".equals(outputType)) {
            result
                    += " style=\"border-radius: 3px;" +
                    "padding: 5px 5px;" +
                    "border: 1px solid;" +
                    "border-color: #696969;" +
                    "background: #f5f5f5;\"";
        }
        // An empty body becomes a non-breaking space, so the div still has content. For example,
        // "" renders as <div class="page-bottom">&nbsp;</div> in exports.
        result += ">" + ("".equals(body) ? "&nbsp;" : body) + "</div>";
        return result;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.RICH_TEXT;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }
}
