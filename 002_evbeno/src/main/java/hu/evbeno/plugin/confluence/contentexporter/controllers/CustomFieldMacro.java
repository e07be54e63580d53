/*
 * A body-less Confluence macro that renders inline the value CustomField returns for the fieldName
 * parameter, passing an optional format along with it.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;

import hu.evbeno.plugin.confluence.contentexporter.exporter.customfield.CustomField;

import java.util.Map;

public class CustomFieldMacro implements Macro {
    /**
     * One CustomField instance per macro instance, reused for every execution.
     */
    private final CustomField customField = new CustomField();

    public CustomFieldMacro() {
    }

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        // When there is no fieldName parameter, the macro renders an empty string.
        String result = "";
        if (parameters.containsKey("fieldName")) {
            final String fieldName = parameters.get("fieldName");
            // Defaults to an empty string when the format key is absent, for example fieldName
            // only gives getCustomField(name, "").
            String format = "";
            if (parameters.containsKey("format"))
                format = parameters.get("format");

            result = customField.getCustomField(fieldName, format);
        }

        return result;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.INLINE;
    }
}
