package hu.evbeno.plugin.confluence.contentexporter.util;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Instance wrapper around {@link StringEscapeUtils}.
 */
public class Escaper {

    /**
     * Escape the appropriate characters as per HTML 4.0 entity set.
     *
     * @param input String to be escaped
     * @return String with the appropriate characters escaped
     */
    public String escapeHtml4(String input) {
        // A null input is returned as null by StringEscapeUtils.
        return StringEscapeUtils.escapeHtml4(input);
    }
}
