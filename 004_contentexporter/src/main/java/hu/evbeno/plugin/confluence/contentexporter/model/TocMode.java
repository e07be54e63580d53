/*
 * Layouts for the table of contents: FLAT or HIERARCHICAL.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public enum TocMode {
    FLAT, HIERARCHICAL
}
