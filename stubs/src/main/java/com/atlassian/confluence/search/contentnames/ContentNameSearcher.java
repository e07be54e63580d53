// Stand-in for the host (Confluence): finds content by words of its title.
package com.atlassian.confluence.search.contentnames;

import java.util.List;
import java.util.Map;

public interface ContentNameSearcher {

    /**
     * @param spaceKeys the spaces to search; none: every space
     * @return for each kind of content in the template, its hits (possibly none)
     */
    Map<Category, List<SearchResult>> search(List<QueryToken> tokens, ResultTemplate template, String... spaceKeys);
}
