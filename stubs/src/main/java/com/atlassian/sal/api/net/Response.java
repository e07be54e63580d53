// Stand-in for the host (SAL): the response to a request.
package com.atlassian.sal.api.net;

import java.io.InputStream;

public interface Response {

    InputStream getResponseBodyAsStream() throws ResponseException;
}
