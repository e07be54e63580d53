// Part of the stand-in host: SpacePermissionManager over the site's content store.
package host.site;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

public class SiteSpacePermissionManager implements SpacePermissionManager {

    private final SiteStore store;

    public SiteSpacePermissionManager(SiteStore store) {
        this.store = store;
    }

    /**
     * Consults no group grants, which Confluence also honours.
     */
    @Override
    public boolean hasPermission(String permissionType, Space space, User user) {
        return store.hasSpacePermission(permissionType, space, user);
    }
}
