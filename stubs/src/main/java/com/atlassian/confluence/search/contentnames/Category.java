// Stand-in for the host (Confluence): a kind of content that a title search finds.
package com.atlassian.confluence.search.contentnames;

public enum Category {
    PAGES
}
