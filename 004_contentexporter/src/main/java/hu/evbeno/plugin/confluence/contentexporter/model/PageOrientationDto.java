/*
 * Two page orientations, LANDSCAPE and PORTRAIT, exchanged in JSON as their string values through
 * @JsonValue and the @JsonCreator fromValue.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Gets or Sets PageOrientation
 */
public enum PageOrientationDto {

    LANDSCAPE("LANDSCAPE"),

    PORTRAIT("PORTRAIT");

    private final String value;

    PageOrientationDto(String value) {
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
    public static PageOrientationDto fromValue(String value) {
        // The match is case-sensitive, so "landscape" is rejected with IllegalArgumentException,
        // and so is null, since equals(null) is false.
        for (PageOrientationDto b : PageOrientationDto.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
