// Stand-in for the host (Confluence): who may do what, site-wide and on content.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

public interface PermissionManager {

    /**
     * @param user   the user, null for an anonymous visitor
     * @param target the content or space the permission is asked for
     */
    boolean hasPermission(User user, Permission permission, Object target);

    boolean isConfluenceAdministrator(User user);

    boolean isSystemAdministrator(User user);
}
