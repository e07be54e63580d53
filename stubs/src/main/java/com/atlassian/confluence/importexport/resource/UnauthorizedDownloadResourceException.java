// Stand-in for the host (Confluence): the user may not download the resource.
package com.atlassian.confluence.importexport.resource;

public class UnauthorizedDownloadResourceException extends Exception {

    public UnauthorizedDownloadResourceException(String message) {
        super(message);
    }
}
