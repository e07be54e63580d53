/*
 * Produces PDF output: convert derives an output file with a pdf extension from the source through
 * the inherited createOutputFile, then passes the HTML source, the formatting and that file to the
 * inherited convertHtmlToPdf and returns its result.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

import java.io.File;
import java.util.List;

public class PdfWriter extends AbstractPdfWriter {

    private static final Logger logger = Logger.getLogger(PdfWriter.class);

    public PdfWriter(FontRepository fontRepository, ExportProfileRepository profileRepository, Formatting formatting, Bookmarks bookmarks, List<? extends ConfluencePage> pages) {
        // The superclass takes the same dependencies in a different order: formatting, bookmarks,
        // pages, then the profile and font repositories.
        super(formatting, bookmarks, pages, profileRepository, fontRepository);
    }

    @Override
    public File convert(File sourceFile) throws ContentExporterException {
        File outputFile = createOutputFile(sourceFile, "pdf");
        return convertHtmlToPdf(sourceFile, formatting, outputFile);
    }
}
