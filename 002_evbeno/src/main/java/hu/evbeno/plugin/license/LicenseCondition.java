/*
 * Web interface condition that shows its item only when the plugin license manager reports license
 * info that exists and is valid, the same test PermissionServiceImpl.isLicensed applies.
 */
package hu.evbeno.plugin.license;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;

public class LicenseCondition extends BaseConfluenceCondition {

  private final PluginLicenseManager pluginLicenseManager;

  public LicenseCondition(PluginLicenseManager pluginLicenseManager) {
    this.pluginLicenseManager = pluginLicenseManager;
  }

  @Override
  protected boolean shouldDisplay(final WebInterfaceContext webInterfaceContext) {
    LicenseInfo licenseInfo = pluginLicenseManager.getLicenseInfo();
    return licenseInfo != null && licenseInfo.isValid();
  }
}
