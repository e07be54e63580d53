/*
 * Renders an XHTML file to PDF with Flying Saucer's ITextRenderer, after registering fonts through
 * PdfFontHandler, and records each file's page count. Page numbers continue across files: each
 * file is numbered from totalPageCount + 1. When counting is active, the preWrite callback adds
 * the file's pages to the total. Any failure, including fonts that could not be added, surfaces as
 * a ContentExporterException.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.FilePageCount;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.DefaultPDFCreationListener;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.resource.FSEntityResolver;

public abstract class AbstractPdfWriter extends FileBasedOutputWriter {
    public static final Logger logger = Logger.getLogger(AbstractPdfWriter.class);
    /**
     * The %s receives the page class; the style forces the renderer to start a new page after the
     * break.
     */
    private static final String PAGE_BREAK_TEMPLATE = "<br style='page-break-after:always;display:block' class='%s'/>";
    protected final FontRepository fontRepository;
    /**
     * One entry per converted file, holding the file name, its page count and its first page
     * number.
     */
    protected List<FilePageCount> documentsPageCount = new ArrayList<>();

    public AbstractPdfWriter(Formatting formatting,
                             Bookmarks bookmarks,
                             List<? extends ConfluencePage> pages,
                             ExportProfileRepository profileRepository,
                             FontRepository fontRepository) {
        super(formatting, bookmarks, pages, profileRepository);
        this.fontRepository = fontRepository;
    }

    protected File convertHtmlToPdf(File sourceFile, Formatting formatting, File outputFile) throws ContentExporterException {
        try {
            try (FileOutputStream os = new FileOutputStream(outputFile)) {
                ITextRenderer renderer = new ITextRenderer();
                renderer.setListener(new DefaultPDFCreationListener() {
                    @Override
                    public void preWrite(ITextRenderer renderer, int pageCount) {
                        logger.debug("Total page count for " + outputFile.getName() + " is " + pageCount);

                        // The entry is recorded before the total grows, so its start page is the
                        // earlier total plus one. Example: with a total of 10 and a 5-page file,
                        // the entry is (name, 5, 11), and the total becomes 15 if counting is
                        // active.
                        documentsPageCount.add(new FilePageCount(outputFile.getName(), pageCount, totalPageCount + 1));

                        if (AbstractPdfWriter.this.isPageCountingActive) {
                            totalPageCount += pageCount;
                        }
                        logger.debug("Total page count after " + outputFile.getName() + " is " + totalPageCount);
                    }
                });

                PdfFontHandler pdfFontHandler = new PdfFontHandler(fontRepository, exportContext);
                boolean fontsAdded = pdfFontHandler.addFonts(renderer, formatting);
                // This exception is also caught by the outer catch and wrapped in another
                // ContentExporterException.
                if (!fontsAdded) {
                    throw new ContentExporterException("Can not add font files to the export! Please check the logs.");
                }

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // The parser is non-validating and not namespace-aware, and DTD references are
                // resolved through Flying Saucer's entity resolver.
                factory.setNamespaceAware(false);
                factory.setValidating(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver(FSEntityResolver.instance());
                Document document = builder.parse(sourceFile);

                File sourceDirectory = sourceFile.getAbsoluteFile().getParentFile();
                // The base URL is the source file's directory, so relative image and stylesheet
                // paths in the HTML resolve against it.
                renderer.setDocument(document, sourceDirectory.toURI().toURL().toExternalForm());

                renderer.layout();
                // The start page number is computed before this call, so it uses the total as it
                // stood before preWrite adds this file's pages.
                renderer.createPDF(os, true, totalPageCount + 1);

            }
            return outputFile;
        } catch (Exception exception) {
            throw new ContentExporterException(exception);
        }
    }

    @Override
    protected String getPageBreakTemplate() {
        return PAGE_BREAK_TEMPLATE;
    }
}
