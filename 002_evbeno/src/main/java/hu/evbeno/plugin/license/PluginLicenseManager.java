/*
 * Supplies the plugin's current license state as a LicenseInfo object.
 */
package hu.evbeno.plugin.license;

public interface PluginLicenseManager {
  LicenseInfo getLicenseInfo();
}
