// Stand-in for the host (REST framework): the parts of a multipart/form-data request by field
// name.
package com.atlassian.plugins.rest.api.multipart;

import java.util.Collection;

public interface MultipartForm {

    /**
     * @return the first part of the field, null when the request has none
     */
    FilePart getFilePart(String field);

    /**
     * @return every part of the field, none when the request has none
     */
    Collection<FilePart> getFileParts(String field);
}
