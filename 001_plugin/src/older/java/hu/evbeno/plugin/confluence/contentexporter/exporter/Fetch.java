/*
 * Enumerates nine constants, from ANCESTOR to LABEL, with no fields or behaviour.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

public enum Fetch {
    ANCESTOR,
    PARENT_HIERARCHY,
    BASE_INFO,
    BODY_IN_EXPORT_VIEW,
    BODY_IN_VIEW,
    POSITION,
    SPACE,
    VERSION_INFO,
    LABEL,
}
