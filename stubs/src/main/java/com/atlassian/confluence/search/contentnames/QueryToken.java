// Stand-in for the host (Confluence): one word of a title search.
package com.atlassian.confluence.search.contentnames;

public class QueryToken {

    private final String text;

    public QueryToken(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
