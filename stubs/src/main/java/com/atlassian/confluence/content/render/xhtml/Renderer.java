// Stand-in for the host (Confluence): turns content's storage-format body into view HTML.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

public interface Renderer {

    String render(ContentEntityObject content, ConversionContext context);
}
