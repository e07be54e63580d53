/*
 * Orientation choices for a page; PageSettings uses PORTRAIT by default.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public enum PageOrientation {
    LANDSCAPE,
    PORTRAIT,
}
