/*
 * Callback that puts variables into a stylesheet template before CssBuilder merges it.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.css;

import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

public interface CssProcessor {
    void customizeCss(VelocityTemplate css, ExportParameters exportParameters);
}
