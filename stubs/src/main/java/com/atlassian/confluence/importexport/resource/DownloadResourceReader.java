// Stand-in for the host (Confluence): reads a downloadable resource, e.g. an attachment.
package com.atlassian.confluence.importexport.resource;

import java.io.InputStream;

public interface DownloadResourceReader {

    InputStream getStreamForReading();
}
