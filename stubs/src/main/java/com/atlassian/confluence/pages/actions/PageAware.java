// Stand-in for the host (Confluence): an action about one page. The host gives it the page named
// by the request and tells by these flags what the page must be.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.pages.AbstractPage;

public interface PageAware {

    AbstractPage getPage();

    void setPage(AbstractPage page);

    boolean isPageRequired();

    boolean isLatestVersionRequired();

    boolean isViewPermissionRequired();
}
