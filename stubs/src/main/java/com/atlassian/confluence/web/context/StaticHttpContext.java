// Stand-in for the host (Confluence): the HTTP request this thread is serving.
package com.atlassian.confluence.web.context;

import host.ActiveRequest;

import javax.servlet.http.HttpServletRequest;

public class StaticHttpContext {

    /**
     * @return the request the host is serving on this thread, null outside of one
     */
    public HttpServletRequest getActiveRequest() {
        return ActiveRequest.get();
    }
}
