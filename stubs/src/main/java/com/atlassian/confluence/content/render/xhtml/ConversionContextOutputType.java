// Stand-in for the host (Confluence): the output types a rendering may be for.
package com.atlassian.confluence.content.render.xhtml;

public enum ConversionContextOutputType {
    PDF("pdf");

    private final String value;

    ConversionContextOutputType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
