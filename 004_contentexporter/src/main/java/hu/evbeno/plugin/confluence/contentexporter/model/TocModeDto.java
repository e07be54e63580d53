/*
 * Table-of-contents mode exchanged as JSON. @JsonValue writes each constant as its string, and
 * @JsonCreator reads it back through fromValue, which needs an exact, case-sensitive match.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Gets or Sets TocMode
 */
public enum TocModeDto {

    FLAT("FLAT"),

    HIERARCHICAL("HIERARCHICAL");

    private final String value;

    TocModeDto(String value) {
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
    public static TocModeDto fromValue(String value) {
        for (TocModeDto b : TocModeDto.values()) {
            // b.value is never null, so a null input never matches and ends in the
            // IllegalArgumentException below instead of failing here.
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
