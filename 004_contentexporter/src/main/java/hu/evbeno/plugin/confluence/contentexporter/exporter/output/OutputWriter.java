package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.io.File;
import java.io.IOException;

import org.htmlcleaner.TagNode;

/**
 * The steps of one export run in a target format. HtmlWriter shows the order: init, then start,
 * then the cover and page calls, then finish, then convert. A writer may leave steps empty that do
 * not apply to its format.
 */
public interface OutputWriter {
    void init(ExportContext exportContext) throws IOException;

    void customizeDocumentPrefix(VelocityTemplate velocityTemplate);

    /**
     * Receives the styles for the input document
     * @param headContent
     * @throws IOException
     */
    void start(String headContent) throws IOException;

    /**
     * Receives headers and footers
     * @param headersFooters
     * @throws IOException
     */
    void addHeadersFooters(String headersFooters) throws IOException;

    /**
     * Adds new page numbering to document
     * @throws IOException
     */
    void addPageNumbersStartFromSection() throws IOException;

    /**
     * HtmlWriter treats a level of -1 as a cover page.
     */
    String getPageTitle(String bookmarkId, String pageTitle, int pageHierarchicalLevel);

    void addFrontCover(ConfluencePage frontCoverPage, String title, TagNode rootNode) throws ContentExporterException;

    void addTableOfContents() throws ContentExporterException;

    void addPageBreak(String pageClass) throws IOException;

    /**
     * Adds section break to the document
     * @param sectionClass
     * @throws IOException
     */
    void addSectionBreak(String sectionClass) throws IOException;

    void addPage(ConfluencePage content, String title, TagNode rootNode) throws ContentExporterException;

    /**
     * Closes page numbering for document
     * @throws IOException
     */
    void closePageNumbersStartFromSection() throws IOException;

    void addBackCover(ConfluencePage backCoverPage, String title, TagNode rootNode) throws ContentExporterException;

    /**
     * Saves inline styles
     * @throws IOException
     */
    void saveInlineStyles() throws IOException;

    void finish() throws IOException;

    void cleanUp();

    File getIntermediateFile();

    /**
     * HtmlWriter returns a new zip of its content folder and uses sourceFile only to place the
     * output.
     */
    File convert(File sourceFile) throws ContentExporterException;

    String getBookmarks() throws ContentExporterException;

    String getLinkPrefix(long pageId);

    long getTotalPageCount();

    void resetTotalPageCount();

    boolean doWeNeedSecondRound();
}
