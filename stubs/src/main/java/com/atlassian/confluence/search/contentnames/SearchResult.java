// Stand-in for the host (Confluence): one hit of a title search.
package com.atlassian.confluence.search.contentnames;

public class SearchResult {

    private final long id;
    private final String name;
    private final String spaceKey;

    public SearchResult(long id, String name, String spaceKey) {
        this.id = id;
        this.name = name;
        this.spaceKey = spaceKey;
    }

    public long getId() {
        return id;
    }

    /**
     * @return the title of the content found
     */
    public String getName() {
        return name;
    }

    public String getSpaceKey() {
        return spaceKey;
    }
}
