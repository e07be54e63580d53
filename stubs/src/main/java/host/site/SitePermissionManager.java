// Part of the stand-in host: PermissionManager over the site's content store. VIEW on a page
// follows the space's VIEWSPACE grants and the page's view restrictions; VIEW on a space follows
// its VIEWSPACE grants.
package host.site;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

public class SitePermissionManager implements PermissionManager {

    private final SiteStore store;

    public SitePermissionManager(SiteStore store) {
        this.store = store;
    }

    @Override
    public boolean hasPermission(User user, Permission permission, Object target) {
        if (permission != Permission.VIEW) {
            return false;
        }
        if (target instanceof AbstractPage) {
            return store.canView(user, (AbstractPage) target);
        }
        if (target instanceof Space) {
            return store.hasSpacePermission(SiteStore.VIEWSPACE, (Space) target, user);
        }
        return false;
    }

    @Override
    public boolean isConfluenceAdministrator(User user) {
        return store.isConfluenceAdministrator(user);
    }

    @Override
    public boolean isSystemAdministrator(User user) {
        return store.isSystemAdministrator(user);
    }
}
