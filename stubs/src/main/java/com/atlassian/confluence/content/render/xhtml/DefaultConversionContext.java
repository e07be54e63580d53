// Stand-in for the host (Confluence): a conversion context over a render context.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.RenderContext;

public class DefaultConversionContext implements ConversionContext {

    private final RenderContext renderContext;

    public DefaultConversionContext(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }

    @Override
    public String getOutputType() {
        return renderContext.getOutputType();
    }
}
