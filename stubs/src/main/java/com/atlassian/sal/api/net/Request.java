// Stand-in for the host (SAL): an HTTP request the host makes for a plug-in.
package com.atlassian.sal.api.net;

public interface Request<T extends Request<?, ?>, RESP extends Response> {

    /**
     * Sends the request and hands its response to the handler.
     */
    void execute(ResponseHandler<? super RESP> handler) throws ResponseException;

    enum MethodType {
        GET
    }
}
