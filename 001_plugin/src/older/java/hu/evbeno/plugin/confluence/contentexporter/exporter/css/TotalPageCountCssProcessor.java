/*
 * Exposes the export context's total page count to a stylesheet template as "totalPageCount". The
 * value is read when the template is customized, so it reflects the count the context holds at
 * that moment during CssBuilder.buildCss.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.css;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;

public class TotalPageCountCssProcessor implements CssProcessor {
    private final ExportContext exportContext;

    public TotalPageCountCssProcessor(ExportContext exportContext) {
        this.exportContext = exportContext;
    }

    @Override
    public void customizeCss(VelocityTemplate css, ExportParameters exportParameters) {
        css.put("totalPageCount", exportContext.getTotalPageCount());
    }
}
