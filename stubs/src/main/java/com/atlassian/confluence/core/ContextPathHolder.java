// Stand-in for the host (Confluence): the web application's context path ("" at the root).
package com.atlassian.confluence.core;

public interface ContextPathHolder {

    String getContextPath();
}
