/*
 * Two choices for how exports are permitted: none, or by platform permission.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public enum ExportPermissions {
	
	NONE,
	CONFLUENCE_PERMISSION;

}
