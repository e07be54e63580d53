/*
 * Named paper sizes; A4 is the default in PageSettings.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public enum PageSize {
    A4,
    A5,
    CUSTOM,
    LETTER
}
