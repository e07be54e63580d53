// Stand-in for the host (SAL): tells who signed in on a request.
package com.atlassian.sal.api.user;

import javax.servlet.http.HttpServletRequest;

public interface UserManager {

    /**
     * @return the key of the user signed in on the request, null when nobody is
     */
    UserKey getRemoteUserKey(HttpServletRequest request);
}
