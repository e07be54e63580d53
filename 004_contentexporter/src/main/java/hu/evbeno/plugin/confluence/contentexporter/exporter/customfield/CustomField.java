/*
 * Builds the inline span marker for a custom field, e.g. EXPORT_DATE with format "yyyy" gives
 * [EXPORT_DATE 'yyyy'] inside the span. Formats are added only for the three date fields and only
 * when non-empty. For those fields the format must not be null.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.customfield;

import java.util.HashSet;
import java.util.Set;

public class CustomField {
    private static final String START = "<span class=\"export-custom-field\">[";
    private static final String END = "]</span>";
    private static final Set<String> formattableFields = new HashSet<String>() {
        {
            add("DOCUMENT_CREATED");
            add("DOCUMENT_LAST_MODIFIED");
            add("EXPORT_DATE");
        }
    };
    public static final String EXPORT_CUSTOM_FIELD_CLASS = "export-custom-field";

    public String getCustomField(String fieldName, String format) {
        String macro = START;
        macro += fieldName;
        if (isFormattable(fieldName)) {
            if (!format.isEmpty()) {
                macro = macro + " '" + format + "'";
            }
        }
        macro += END;
        return macro;
    }

    private boolean isFormattable(String fieldName) {
        return formattableFields.contains(fieldName);
    }
}
