/*
 * Contract for filling a CSS Velocity template with values taken from the export parameters.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.css;

import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

public interface CssProcessor {
    void customizeCss(VelocityTemplate cssTemplate, ExportParameters exportParameters);
}
