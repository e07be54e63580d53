// Stand-in for the host (Confluence): the site's global settings.
package com.atlassian.confluence.setup.settings;

public class Settings {

    private String baseUrl;
    private long attachmentMaxSize;

    /**
     * @param baseUrl           the address the site is reached at, without a trailing '/'
     * @param attachmentMaxSize the largest file a user may upload, in bytes
     */
    public Settings(String baseUrl, long attachmentMaxSize) {
        this.baseUrl = baseUrl;
        this.attachmentMaxSize = attachmentMaxSize;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public long getAttachmentMaxSize() {
        return attachmentMaxSize;
    }

    public void setAttachmentMaxSize(long attachmentMaxSize) {
        this.attachmentMaxSize = attachmentMaxSize;
    }
}
