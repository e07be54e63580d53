// Part of the stand-in host: UserAccessor over the site's users.
package host.site;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.user.UserKey;

/**
 * Resolves user keys through the store; a null key gives null.
 */
public class SiteUserAccessor implements UserAccessor {

    private final SiteStore store;

    public SiteUserAccessor(SiteStore store) {
        this.store = store;
    }

    @Override
    public ConfluenceUser getExistingUserByKey(UserKey key) {
        return key == null ? null : store.getUserByKey(key.getStringValue());
    }
}
