// Stand-in for the host (Confluence): the page service.
package com.atlassian.confluence.content.service;

public interface PageService {

    IdPageLocator getIdPageLocator(long pageId);
}
