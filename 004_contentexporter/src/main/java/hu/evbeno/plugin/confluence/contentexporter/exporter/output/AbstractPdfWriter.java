/*
 * Renders an XHTML file to PDF with the Flying Saucer ITextRenderer and numbers pages across
 * several documents. Before writing, a listener records each file's page count and starting page,
 * and adds the count to the shared total when counting is active. Fonts come from PdfFontHandler.
 * The source is parsed as non-validating XML with external entities turned off, and relative
 * resources resolve against the source file's folder. Any failure is wrapped in
 * ContentExporterException. Page breaks are emitted as a br element with page-break-after.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.DefaultPDFCreationListener;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.resource.FSEntityResolver;

public abstract class AbstractPdfWriter extends FileBasedOutputWriter {
    private static final Logger logger = LoggerFactory.getLogger(AbstractPdfWriter.class);
    private static final String PAGE_BREAK_TEMPLATE = "<br style='page-break-after:always;display:block' class='%s'/>";

    protected final FontRepository fontRepository;
    /**
     * One entry per rendered file, in rendering order, holding its name, page count and first page
     * number.
     */
    protected List<FilePageCount> documentsPageCount = new ArrayList<>();

    public AbstractPdfWriter(Formatting formatting, Bookmarks bookmarks, List<? extends ConfluencePage> pages, ExportProfileRepository profileRepository, FontRepository fontRepository, ContentStore contentStore) {
        super(formatting, bookmarks, pages, profileRepository, contentStore);
        this.fontRepository = fontRepository;
    }

    protected File convertHtmlToPdf(final File sourceFile, final Formatting formatting, final File outputFile) throws ContentExporterException {
        try (FileOutputStream os = new FileOutputStream(outputFile)) {
            ITextRenderer renderer = new ITextRenderer();
            renderer.setListener(new DefaultPDFCreationListener() {
                @Override
                public void preWrite(ITextRenderer renderer, int pageCount) {
                    logger.debug("Total page count for " + outputFile.getName() + " is " + pageCount);
                    documentsPageCount.add(new FilePageCount(outputFile.getName(), pageCount, totalPageCount + 1));
                    if (isPageCountingActive)
                        totalPageCount += pageCount;

                    logger.debug("Total page count after " + outputFile.getName() + " is " + totalPageCount);
                }
            });

            PdfFontHandler pdfFontHandler = new PdfFontHandler(fontRepository, exportContext);

            // A false result stops the export. Because it is thrown inside the try, it reaches the
            // caller wrapped again by the catch below.
            boolean fontsAdded = pdfFontHandler.addFonts(renderer, formatting);
            if (!fontsAdded)
                throw new ContentExporterException("Cannot add font files to the export! Please check the logs.");

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            factory.setNamespaceAware(false);
            factory.setValidating(false);
            // Disabling external general and parameter entities keeps the parser from loading
            // entity content referenced outside the file.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(FSEntityResolver.instance());

            Document document = builder.parse(sourceFile);

            // The source file's folder becomes the base URL, so relative image and stylesheet
            // paths in the HTML resolve next to it.
            File sourceDirectory = sourceFile.getAbsoluteFile().getParentFile();

            renderer.setDocument(document, sourceDirectory.toURI().toURL().toExternalForm());

            renderer.layout();
            // The initial page number continues from previous documents. The listener above has
            // already run during this call for this file.
            renderer.createPDF(os, true, totalPageCount + 1);
        } catch (Exception exception) {
            throw new ContentExporterException(exception);
        }

        return outputFile;
    }

    @Override
    protected String getPageBreakTemplate() {
        return PAGE_BREAK_TEMPLATE;
    }
}
