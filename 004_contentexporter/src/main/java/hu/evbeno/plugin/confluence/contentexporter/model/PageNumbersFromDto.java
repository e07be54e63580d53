/*
 * Names where page numbering may begin: COVER_PAGE, TABLE_OF_CONTENTS or FIRST_EXPORTED_PAGE.
 * Jackson writes each as the matching string value.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Gets or Sets PageNumbersFrom
 */
public enum PageNumbersFromDto {

    COVER_PAGE("COVER_PAGE"),

    TABLE_OF_CONTENTS("TABLE_OF_CONTENTS"),

    FIRST_EXPORTED_PAGE("FIRST_EXPORTED_PAGE");

    private final String value;

    PageNumbersFromDto(String value) {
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
    public static PageNumbersFromDto fromValue(String value) {
        // A linear, case-sensitive search; any other text, null included, ends in
        // IllegalArgumentException, and Jackson reports that as a failed read of the body.
        for (PageNumbersFromDto b : PageNumbersFromDto.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
