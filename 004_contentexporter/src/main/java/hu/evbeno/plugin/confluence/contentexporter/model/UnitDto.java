/*
 * Unit value exchanged as JSON. @JsonValue writes each constant as its string, and @JsonCreator
 * reads it through fromValue, which needs an exact, case-sensitive match: "CM" maps to CM, but
 * "cm" or null throws IllegalArgumentException.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Gets or Sets Unit
 */
public enum UnitDto {

    MM("MM"),

    CM("CM"),

    IN("IN");

    private final String value;

    UnitDto(String value) {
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
    public static UnitDto fromValue(String value) {
        for (UnitDto b : UnitDto.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
