/*
 * String constants for the closing html and div tags; the private constructor blocks
 * instantiation.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

public class HtmlConstants {

    public static final String HTML_CLOSE = "</html>";
    public static final String DIV_CLOSE = "</div>";
    private HtmlConstants()
    {}
}
