// Stand-in for the host (Confluence): the host's trusted-application identity.
package com.atlassian.confluence.security.trust;

import com.atlassian.security.auth.trustedapps.CurrentApplication;

public interface TrustedApplicationsManager {

    /**
     * @return the host's identity, null while it has no key pair
     */
    CurrentApplication getCurrentApplication();
}
