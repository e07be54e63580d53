/*
 * Adapts the wrapped license manager to the plugin's own interface by building a LicenseInfo from
 * the current license and attaching a fixed management servlet path.
 */
package hu.evbeno.plugin.license;

import hu.evbeno.logger.api.Logger;

public class PluginLicenseManagerImpl implements PluginLicenseManager {
    
    private static final Logger logger = Logger.getLogger(PluginLicenseManagerImpl.class);
    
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
            logger.error(e.getMessage(), e);
            LicenseInfo li = new LicenseInfo();
            li.setError(e.getMessage());
            li.setValid(false);
            return li;
        }
    }
    
}
