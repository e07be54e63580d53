/*
 * Declares the operations every export output format implements. These cover setup through init
 * and start, adding covers, a table of contents, breaks and pages given as parsed TagNode trees,
 * then finish and conversion of the intermediate result. Queries expose bookmarks, link prefixes,
 * a resettable total page count and a flag asking for a second round.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.io.File;
import java.io.IOException;

import org.htmlcleaner.TagNode;

public interface OutputWriter {

    void init(ExportContext exportContext) throws IOException;

    void customizeDocumentPrefix(VelocityTemplate velocityTemplate);

    void start(String headContent) throws IOException;

    void addHeadersFooters(String headersFooters) throws IOException;

    void addPageNumbersStartFromSection() throws IOException;

    /**
     * HtmlWriter treats level -1 as a cover.
     */
    String getPageTitle(String bookmarkId, String pageTitle, int pageHierarchicalLevel);

    void addFrontCover(ConfluencePage content, String title, TagNode rootNode) throws ContentExporterException;

    void addTableOfContents() throws ContentExporterException;

    void addPageBreak(String pageClass) throws IOException;

    void addSectionBreak(String sectionClass) throws IOException;

    void addPage(ConfluencePage content, String title, TagNode pageNode) throws ContentExporterException;

    void closePageNumbersStartFromSection() throws IOException;

    void addBackCover(ConfluencePage content, String title, TagNode rootNode) throws ContentExporterException;

    void saveInlineStyles() throws IOException;

    void finish() throws IOException;

    void cleanUp();

    File getIntermediateFile();

    /**
     * Turns what getIntermediateFile returned into the final output file; HtmlWriter returns a zip
     * archive here.
     */
    File convert(File intermediateFile) throws ContentExporterException;

    String getBookmarks() throws ContentExporterException;

    String getLinkPrefix(long contentId);

    long getTotalPageCount();

    void resetTotalPageCount();

    boolean doWeNeedSecondRound();
}
