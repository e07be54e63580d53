// Stand-in for the host (Confluence): which kinds of content a title search returns, and at most
// how many of each.
package com.atlassian.confluence.search.contentnames;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResultTemplate {

    private final Map<Category, Integer> maxResults = new LinkedHashMap<>();

    public void addCategory(Category category, int maxResultCount) {
        maxResults.put(category, maxResultCount);
    }

    /**
     * @return the most results wanted per kind of content
     */
    public Map<Category, Integer> getMaxResults() {
        return Collections.unmodifiableMap(maxResults);
    }
}
