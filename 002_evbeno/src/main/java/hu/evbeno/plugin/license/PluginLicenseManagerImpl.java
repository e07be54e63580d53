/*
 * Wraps the current license from the UPM license manager in a LicenseInfo that also points to the
 * UPM management page.
 */
package hu.evbeno.plugin.license;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginLicenseManagerImpl implements PluginLicenseManager {

  private static final Logger log = LoggerFactory.getLogger(PluginLicenseManagerImpl.class);

  private com.atlassian.upm.api.license.PluginLicenseManager licenseManager;

  public PluginLicenseManagerImpl(com.atlassian.upm.api.license.PluginLicenseManager licenseManager) {
    this.licenseManager = licenseManager;
  }

  @Override
  public LicenseInfo getLicenseInfo() {
    try {
      LicenseInfo li = new LicenseInfo(licenseManager.getLicense());
      li.setLicenseManagerUri("/plugins/servlet/upm");
      return li;
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      LicenseInfo li = new LicenseInfo();
      li.setError(e.getMessage());
      li.setValid(false);
      return li;
    }
  }
}
