/*
 * Names the page sizes A4, A5, CUSTOM and LETTER; Jackson writes each as a string equal to the
 * constant name.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Gets or Sets PageSize
 */
public enum PageSizeDto {

    A4("A4"),

    A5("A5"),

    CUSTOM("CUSTOM"),

    LETTER("LETTER");

    private final String value;

    PageSizeDto(String value) {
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
    public static PageSizeDto fromValue(String value) {
        // Only an exact match counts; "a4" or null throws IllegalArgumentException instead of
        // returning null.
        for (PageSizeDto b : PageSizeDto.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
