// Part of the stand-in host: PageManager over the site's content store.
package host.site;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;

public class SitePageManager implements PageManager {

    private final SiteStore store;

    public SitePageManager(SiteStore store) {
        this.store = store;
    }

    @Override
    public Page getPage(long id) {
        return store.getPage(id);
    }
}
