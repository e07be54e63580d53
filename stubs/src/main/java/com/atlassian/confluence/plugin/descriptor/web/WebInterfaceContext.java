// Stand-in for the host (Confluence): where a web item is about to be shown.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.user.ConfluenceUser;

public interface WebInterfaceContext {

    /**
     * @return the user looking, null for an anonymous visitor
     */
    ConfluenceUser getCurrentUser();

    /**
     * @return the page shown, null where no page is
     */
    AbstractPage getPage();
}
