// Stand-in for the host (Confluence): finds pages.
package com.atlassian.confluence.pages;

public interface PageManager {

    /**
     * @return the page with this id, null when there is none
     */
    Page getPage(long id);
}
