// Stand-in for the host (Confluence): serves downloadable resources by their path, e.g.
// attachments at /download/attachments/<pageId>/<file name>.
package com.atlassian.confluence.importexport.resource;

import java.util.Map;

public interface DownloadResourceManager {

    /**
     * @return whether the path names a resource this manager serves
     */
    boolean matches(String resourcePath);

    /**
     * @param userName the name of the user asking, null for an anonymous visitor
     */
    DownloadResourceReader getResourceReader(String userName, String resourcePath, Map<String, ?> parameters)
            throws UnauthorizedDownloadResourceException, DownloadResourceNotFoundException;
}
