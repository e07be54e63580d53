/*
 * Emits a forced page break when the conversion targets PDF, and a centred grey "Page break"
 * placeholder for every other output.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.ConversionContextOutputType;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import java.util.Map;

public class PageBreakMacro implements Macro {

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws
            MacroExecutionException {
        String result = "";
        // The PDF enum value is compared against the context's output type, so any other type,
        // including null, falls through to the placeholder.
        if (ConversionContextOutputType.PDF.value().equals(conversionContext.getOutputType())) {
            // A block-level br whose page-break-after:always style starts a new page in the
            // rendered document.
            result = result + "<br style='mso-special-character:line-break;page-break-after:always;display:block'>";
        } else
            result = result + "<div style='color:grey;text-align:center'>.....Page break.....</div>";

        return result;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }
}
