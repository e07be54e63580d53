// Part of the stand-in host: SpaceManager over the site's content store.
package host.site;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.user.User;

public class SiteSpaceManager implements SpaceManager {

    private final SiteStore store;

    public SiteSpaceManager(SiteStore store) {
        this.store = store;
    }

    @Override
    public Space getSpace(String key) {
        return store.getSpace(key);
    }

    @Override
    public Space createSpace(String key, String name, String description, User creator) {
        return store.createSpace(key, name, description, creator);
    }
}
