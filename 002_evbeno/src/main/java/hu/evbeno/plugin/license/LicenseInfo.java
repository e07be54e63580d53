package hu.evbeno.plugin.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/**
 * The plug-in's licence state as read from the Universal Plugin Manager. Valid only when a licence
 * is present and valid.
 */
public class LicenseInfo {

    private boolean valid;
    private String error;
    private String licenseManagerUri;

    public LicenseInfo() {
    }

    public LicenseInfo(Option<PluginLicense> license) {
        this.valid = license.isDefined() && license.get().isValid();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setLicenseManagerUri(String licenseManagerUri) {
        this.licenseManagerUri = licenseManagerUri;
    }
}
