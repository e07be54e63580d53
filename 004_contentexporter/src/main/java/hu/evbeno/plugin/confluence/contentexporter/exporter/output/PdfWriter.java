/*
 * Converts the exported HTML source in one pass into a single PDF, using the shared conversion of
 * AbstractPdfWriter, with no per-page files, merge step or bookmark post-processing.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfWriter extends AbstractPdfWriter {
    private final static Logger logger = LoggerFactory.getLogger(PdfWriter.class);

    public PdfWriter(FontRepository fontRepository, ExportProfileRepository profileRepository, Formatting formatting, Bookmarks bookmarks,
        List<? extends ConfluencePage> pages, ContentStore contentStore){
        super(formatting, bookmarks, pages, profileRepository, fontRepository, contentStore);
    }

    @Override
    public File convert(File sourceFile) throws ContentExporterException {
        File outputFile = createOutputFile(sourceFile,"pdf");
        // createOutputFile prepares the target with the pdf extension, and the file that
        // convertHtmlToPdf returns is handed back as the result.
        return convertHtmlToPdf(sourceFile, formatting,outputFile);
    }
}
