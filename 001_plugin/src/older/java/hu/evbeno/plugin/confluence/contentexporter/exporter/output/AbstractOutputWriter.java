/*
 * Base class for output writers. It holds the page list, the export context set by init, and the
 * running page-count state. It gives no-op defaults for optional steps: table of contents,
 * bookmarks, section handling and document prefix. It also has helpers to write intermediate HTML,
 * name output files, save the collected inline styles and pull the serialized body out of a parsed
 * page. init must run before any method that uses exportContext or the serializer.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.HtmlCleanerFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.BufferedFileWriter;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XmlSerializer;

public abstract class AbstractOutputWriter implements OutputWriter {
    private static final Logger logger = Logger.getLogger(AbstractOutputWriter.class);
    protected ExportContext exportContext;
    protected final List<? extends ConfluencePage> pages;
    /**
     * Running page total. Subclasses add to it only while isPageCountingActive is set.
     */
    protected Integer totalPageCount = 0;
    protected boolean isPageCountingActive = false;
    protected boolean isPageCountingFinished = false;
    private XmlSerializer serializer;

    protected AbstractOutputWriter(List<? extends ConfluencePage> pages) {
        this.pages = pages;
    }

    @Override
    public void init(ExportContext exportContext) throws IOException {
        this.exportContext = exportContext;
        serializer = HtmlCleanerFactory.getXmlSerializer();
    }

    @Override
    public void resetTotalPageCount() {
        totalPageCount = 0;
        isPageCountingFinished = false;
    }

    @Override
    public long getTotalPageCount() {
        return totalPageCount;
    }

    @Override
    public boolean doWeNeedSecondRound() {
        // A single rendering pass is the default; subclasses that need numbering from a completed
        // count return true.
        return false;
    }

    @Override
    public void customizeDocumentPrefix(VelocityTemplate template) {
    }

    @Override
    public void addTableOfContents() throws ContentExporterException {
    }

    @Override
    public String getBookmarks() throws ContentExporterException {
        return "";
    }

    @Override
    public String getLinkPrefix(long pageId) {
        // Delegates to the output format held by the context, so init must have been called first.
        return exportContext.getOutputFormat().getLinkPrefix(pageId);
    }

    @Override
    public void saveInlineStyles() throws IOException {
        File file = getInlineStyles();

        // An existing file is kept and then truncated by FileWriter. If the file cannot be
        // created, nothing is written and an IOException is thrown.
        if (!file.exists()) {
            if (!file.createNewFile()) {
                logger.error("Could not create inline_styles.css: {}", file.getAbsolutePath());
                throw new IOException("Could not create inline_styles.css: " + file.getAbsolutePath());
            }
        }

        // Each style is preceded by its key as a CSS comment. Write errors are logged and
        // propagated.
        try (Writer writer = new FileWriter(file)) {
            for (Map.Entry<String, String> entry : exportContext.getStyles().entrySet()) {
                writer.write("/* " + entry.getKey() + " */\n");
                writer.write(entry.getValue() + "\n");
            }
        } catch (IOException e) {
            logger.error("IO error when saving inline styles", e);
            throw e;
        }
    }

    protected File getInlineStyles() {
        return new File(this.exportContext.getWorkingDirectory(), "inline_styles.css");
    }

    /**
     * A directory source gives "<name>.<extension>" in the working directory. Otherwise the last
     * four characters are cut without any check, so the source name must end in "html":
     * "/tmp/a.html" with "pdf" gives "/tmp/a.pdf".
     */
    protected File createOutputFile(File sourceFile, String extension) {
        if (sourceFile.isDirectory()) {
            return new File(exportContext.getWorkingDirectory(), sourceFile.getName() + "." + extension);
        }

        String filename = sourceFile.getAbsolutePath();
        return new File(filename.substring(0, filename.length() - "html".length()) + extension);
    }

    @Override
    public void addPageNumbersStartFromSection() throws IOException {
    }

    @Override
    public void addSectionBreak(String pageClass) throws IOException {
    }

    @Override
    public void closePageNumbersStartFromSection() throws IOException {
    }

    /**
     * Wraps each page as a wiki-title div and a wiki-content div, each tag and value on its own
     * line.
     */
    protected void write(BufferedFileWriter intermediateHtmlWriter, String title, String body) throws IOException {
        intermediateHtmlWriter.println("<div class='wiki-title'>");
        intermediateHtmlWriter.println(title);
        intermediateHtmlWriter.println("</div>");
        intermediateHtmlWriter.println("<div class='wiki-content'>");
        intermediateHtmlWriter.println(body);
        intermediateHtmlWriter.println("</div>");
    }

    String getBody(TagNode rootNode) {
        // The search is recursive, so a body nested anywhere under the root is found.
        TagNode bodyNode = rootNode.findElementByName("body", true);
        String body;
        // A body without children yields an empty string instead of its serialized tags.
        if (!bodyNode.isEmpty()) {
            body = serializer.getAsString(bodyNode);
            // strip the enclosing body tags
            body = body.substring(7, body.length() - 7);
        } else {
            body = "";
        }
        return body;
    }
}
