// Stand-in for the host (REST framework): one part of a multipart/form-data request.
package com.atlassian.plugins.rest.api.multipart;

import java.io.IOException;
import java.io.InputStream;

public interface FilePart {

    /**
     * @return the part's content as text (for a plain form field)
     */
    String getValue();

    /**
     * @return the file name the client sent with the part
     */
    String getName();

    InputStream getInputStream() throws IOException;

    /**
     * @return the content's length in bytes
     */
    long getSize();
}
