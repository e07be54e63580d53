// Part of the stand-in host: PageService over the site's content store.
package host.site;

import com.atlassian.confluence.content.service.IdPageLocator;
import com.atlassian.confluence.content.service.PageService;

public class SitePageService implements PageService {

    private final SiteStore store;

    public SitePageService(SiteStore store) {
        this.store = store;
    }

    @Override
    public IdPageLocator getIdPageLocator(long pageId) {
        return () -> store.getPage(pageId);
    }
}
