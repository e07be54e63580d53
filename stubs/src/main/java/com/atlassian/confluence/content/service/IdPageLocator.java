// Stand-in for the host (Confluence): locates a page by its id.
package com.atlassian.confluence.content.service;

import com.atlassian.confluence.pages.Page;

public interface IdPageLocator {

    /**
     * @return the page, null when there is none
     */
    Page getPage();
}
