/*
 * Names the three export scopes, PAGE, TREE and ALL_CHILD; Jackson writes each one as its string
 * value, which matches the constant name.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Gets or Sets ExportType
 */
public enum ExportTypeDto {

    PAGE("PAGE"),

    TREE("TREE"),

    ALL_CHILD("ALL_CHILD");

    private final String value;

    ExportTypeDto(String value) {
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
    public static ExportTypeDto fromValue(String value) {
        // The match is exact and case-sensitive, so "page" or null finds nothing and reaches the
        // exception.
        for (ExportTypeDto b : ExportTypeDto.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
