// Stand-in for the host (Confluence): the render context of a page (its base URL, site root and
// output type).
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

public class PageContext extends RenderContext {

    private final ContentEntityObject entity;
    private String baseUrl;
    private String siteRoot;

    public PageContext(ContentEntityObject entity) {
        this.entity = entity;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSiteRoot() {
        return siteRoot;
    }

    public void setSiteRoot(String siteRoot) {
        this.siteRoot = siteRoot;
    }
}
