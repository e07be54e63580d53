/*
 * A two-value choice between exporting no pages and exporting all of them.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public enum ExportPageSelection {
    NONE, ALL
}
