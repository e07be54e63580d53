/*
 * Lists the output formats DOC, PDF, PDF_MERGE and HTML; Jackson writes each as its string value,
 * which equals the constant name, and reads it back through fromValue.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Gets or Sets OutputFormat
 */
public enum OutputFormatDto {

    DOC("DOC"),

    PDF("PDF"),

    PDF_MERGE("PDF_MERGE"),

    HTML("HTML");

    private final String value;

    OutputFormatDto(String value) {
        this.value = value;
    }

    @JsonValue
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @JsonCreator
    public static OutputFormatDto fromValue(String value) {
        // A case-sensitive loop over the four constants; "pdf" or null ends in
        // IllegalArgumentException.
        for (OutputFormatDto b : OutputFormatDto.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
