/*
 * Wraps the host's plug-in licence manager, which holds no licence. Both the permission service's
 * licence check and the licence web condition must refuse. The service gets only the licence
 * manager, and its other collaborators stay null.
 */
package hu.evbeno.plugin.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hu.evbeno.plugin.confluence.contentexporter.exception.NotLicensedException;
import hu.evbeno.plugin.confluence.contentexporter.service.PermissionServiceImpl;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The host's plug-in manager holds no licence, so every licensed feature is refused. */
class LicenceRefusalTest {

    private final PluginLicenseManager licenseManager =
            new PluginLicenseManagerImpl(new com.atlassian.upm.api.license.PluginLicenseManager());

    @Test
    void checkLicenseRefusesWithoutLicence() {
        PermissionServiceImpl service = new PermissionServiceImpl(null, licenseManager, null, null, null, null);
        NotLicensedException e = assertThrows(NotLicensedException.class, service::checkLicense);
        assertEquals("cex.license.error", e.getMessage());
    }

    @Test
    void licenseConditionHidesItemWithoutLicence() {
        // Without a licence the item is hidden whatever context it gets, so an empty map is
        // enough.
        assertFalse(new LicenseCondition(licenseManager).shouldDisplay(Map.of()));
    }
}
