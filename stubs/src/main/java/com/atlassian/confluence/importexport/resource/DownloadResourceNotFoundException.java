// Stand-in for the host (Confluence): there is no resource at the path.
package com.atlassian.confluence.importexport.resource;

public class DownloadResourceNotFoundException extends Exception {

    public DownloadResourceNotFoundException(String message) {
        super(message);
    }
}
