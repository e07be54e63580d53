package hu.evbeno.plugin.confluence.contentexporter.model;

/**
 * The plug-in's licence as PermissionService reports it.
 */
public class AddonLicense {
}
