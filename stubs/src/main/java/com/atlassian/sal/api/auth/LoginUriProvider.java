// Stand-in for the host (SAL): where a user signs in.
package com.atlassian.sal.api.auth;

import java.net.URI;

public interface LoginUriProvider {

    /**
     * @param returnUri where to send the user after signing in
     */
    URI getLoginUri(URI returnUri);
}
