// Stand-in for the host (Confluence renderer): what a rendering is for; the output type is
// "display" unless set.
package com.atlassian.confluence.renderer;

public class RenderContext {

    private String outputType = "display";

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }
}
