// Stand-in for the host (Confluence): describes an error's circumstances for the log: its id and
// the request and server it happened on.
package com.atlassian.confluence.status;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class SystemErrorInformationLogger {

    private final UUID errorId;
    private final ServletContext servletContext;
    private final HttpServletRequest request;

    public SystemErrorInformationLogger(UUID errorId, ServletContext servletContext, HttpServletRequest request) {
        this.errorId = errorId;
        this.servletContext = servletContext;
        this.request = request;
    }

    /**
     * @param html whether to give HTML (escaped lines joined by line breaks) instead of plain lines
     */
    public String toString(boolean html) {
        List<String> lines = new ArrayList<>();
        lines.add("Error id: " + errorId);
        if (request != null) {
            String query = request.getQueryString();
            lines.add("Request: " + request.getMethod() + " " + request.getRequestURI() + (query == null ? "" : "?" + query));
            lines.add("User: " + request.getRemoteUser());
        }
        if (servletContext != null) {
            lines.add("Server: " + servletContext.getServerInfo());
        }
        lines.add("Java: " + System.getProperty("java.version"));
        if (!html) {
            return String.join("\n", lines);
        }
        List<String> escaped = new ArrayList<>();
        for (String line : lines) {
            escaped.add(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        return String.join("<br>\n", escaped);
    }

    @Override
    public String toString() {
        return toString(false);
    }
}
