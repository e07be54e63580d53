/*
 * Supplies a version string; each implementation decides where that version comes from.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

public interface AddonInfo {

    String getVersion();

}
