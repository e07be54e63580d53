// Stand-in for the host (SAL): a request failed or its response could not be read.
package com.atlassian.sal.api.net;

public class ResponseException extends Exception {

    public ResponseException(String message) {
        super(message);
    }

    public ResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
