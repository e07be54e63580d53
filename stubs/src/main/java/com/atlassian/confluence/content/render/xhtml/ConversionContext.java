// Stand-in for the host (Confluence): what a body is being rendered for.
package com.atlassian.confluence.content.render.xhtml;

public interface ConversionContext {

    /**
     * @return e.g. "display", "preview", "pdf"
     */
    String getOutputType();
}
