// Part of the stand-in host: SpaceService over the site's content store.
package host.site;

import com.atlassian.confluence.content.service.SpaceLocator;
import com.atlassian.confluence.content.service.SpaceService;

public class SiteSpaceService implements SpaceService {

    private final SiteStore store;

    public SiteSpaceService(SiteStore store) {
        this.store = store;
    }

    @Override
    public SpaceLocator getKeySpaceLocator(String spaceKey) {
        return () -> store.getSpace(spaceKey);
    }
}
