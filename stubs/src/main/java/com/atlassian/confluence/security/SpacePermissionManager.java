// Stand-in for the host (Confluence): permissions granted per space, e.g. "VIEWSPACE",
// "EXPORTSPACE", "SETSPACEPERMISSIONS".
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

public interface SpacePermissionManager {

    /**
     * @param user the user, null for an anonymous visitor
     */
    boolean hasPermission(String permissionType, Space space, User user);
}
