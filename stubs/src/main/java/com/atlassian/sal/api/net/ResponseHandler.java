// Stand-in for the host (SAL): handles the response of a request.
package com.atlassian.sal.api.net;

public interface ResponseHandler<T extends Response> {

    void handle(T response) throws ResponseException;
}
