/*
 * Names where page numbering may end, LAST_EXPORTED_PAGE or BACK_COVER_PAGE; Jackson writes each
 * as the string value equal to the constant name.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Gets or Sets PageNumbersTo
 */
public enum PageNumbersToDto {

    LAST_EXPORTED_PAGE("LAST_EXPORTED_PAGE"),

    BACK_COVER_PAGE("BACK_COVER_PAGE");

    private final String value;

    PageNumbersToDto(String value) {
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
    public static PageNumbersToDto fromValue(String value) {
        // Only the two exact spellings match; a lower-case or null value throws
        // IllegalArgumentException.
        for (PageNumbersToDto b : PageNumbersToDto.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
