// Part of the stand-in host: title search over the site's content store. A page is found when
// it is current, lies in one of the given spaces (none given: any), its title holds every word
// (ignoring case) and the user signed in on this thread may view it. Hits come by title.
package host.site;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.contentnames.Category;
import com.atlassian.confluence.search.contentnames.ContentNameSearcher;
import com.atlassian.confluence.search.contentnames.QueryToken;
import com.atlassian.confluence.search.contentnames.ResultTemplate;
import com.atlassian.confluence.search.contentnames.SearchResult;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SiteContentNameSearcher implements ContentNameSearcher {

    private final SiteStore store;

    public SiteContentNameSearcher(SiteStore store) {
        this.store = store;
    }

    @Override
    public Map<Category, List<SearchResult>> search(List<QueryToken> tokens, ResultTemplate template, String... spaceKeys) {
        Map<Category, List<SearchResult>> result = new HashMap<>();
        template.getMaxResults().forEach((category, max) -> result.put(category, new ArrayList<>()));
        // Only Category.PAGES is ever filled here, so every other requested category comes back
        // empty, whereas Confluence's content name search also returns matches such as blog posts,
        // attachments and spaces.
        Integer maxPages = template.getMaxResults().get(Category.PAGES);
        if (maxPages == null) {
            return result;
        }
        List<String> keys = spaceKeys == null ? List.of() : Arrays.asList(spaceKeys);
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        List<Page> found = new ArrayList<>();
        for (Page page : store.getPages()) {
            if ("current".equalsIgnoreCase(page.getContentStatus())
                    && (keys.isEmpty() || keys.contains(page.getSpaceKey()))
                    && titleHoldsAll(page.getTitle(), tokens)
                    && store.canView(user, page)) {
                found.add(page);
            }
        }
        found.sort(Comparator.comparing(Page::getTitle, String.CASE_INSENSITIVE_ORDER));
        List<SearchResult> pages = result.get(Category.PAGES);
        for (Page page : found.subList(0, Math.min(maxPages, found.size()))) {
            pages.add(new SearchResult(page.getId(), page.getTitle(), page.getSpaceKey()));
        }
        return result;
    }

    private static boolean titleHoldsAll(String title, List<QueryToken> tokens) {
        String lower = title == null ? "" : title.toLowerCase(Locale.ROOT);
        for (QueryToken token : tokens) {
            if (!lower.contains(token.getText().toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }
}
