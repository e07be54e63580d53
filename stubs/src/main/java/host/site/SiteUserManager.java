// Part of the stand-in host: UserManager over the site's users. The user signed in on a request
// is the request's remote user, else the user the host signed in on the serving thread.
package host.site;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;

import javax.servlet.http.HttpServletRequest;

public class SiteUserManager implements UserManager {

    private final SiteStore store;

    public SiteUserManager(SiteStore store) {
        this.store = store;
    }

    @Override
    public UserKey getRemoteUserKey(HttpServletRequest request) {
        String name = request.getRemoteUser();
        ConfluenceUser user = name != null ? store.getUserByName(name) : AuthenticatedUserThreadLocal.get();
        return user == null ? null : user.getKey();
    }
}
