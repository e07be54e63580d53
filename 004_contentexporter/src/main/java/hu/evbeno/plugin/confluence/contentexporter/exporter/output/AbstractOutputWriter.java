/*
 * Base for output writers. It holds the page list, the export context, and the page-count state
 * that subclasses update while rendering. init must run first: it stores the context and creates
 * the HTML serializer, and getLinkPrefix, saveInlineStyles, createOutputFile and getBody all rely
 * on them. Most interface hooks are no-ops here, and doWeNeedSecondRound answers false, for
 * subclasses to override. Shared helpers write pages as title and content divs, serialize the HTML
 * body, derive output file names, and dump the context's collected styles to inline_styles.css in
 * the working directory.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.HtmlCleanerFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.BufferedFileWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XmlSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOutputWriter implements OutputWriter {
    private static final Logger logger = LoggerFactory.getLogger(AbstractOutputWriter.class);
    protected ExportContext exportContext;
    protected final List<? extends ConfluencePage> pages;
    /**
     * Running page total across rendered documents. AbstractPdfWriter adds to it only while
     * isPageCountingActive is true.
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
        // isPageCountingActive is left as it is, so a counting pass can restart without being
        // switched off.
        totalPageCount = 0;
        isPageCountingFinished = false;
    }

    @Override
    public long getTotalPageCount() {
        return totalPageCount;
    }

    /**
     * Defaults to a single pass. Writers that need a total page count first can return true.
     */
    @Override
    public boolean doWeNeedSecondRound() {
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
        return exportContext.getOutputFormat().getLinkPrefix(pageId);
    }

    /**
     * Failures are logged and thrown, so a file that cannot be created or written fails the export.
     */
    @Override
    public void saveInlineStyles() throws IOException {
        File file=getInlineStyles();
        // The file is created only when missing. Creation failing on a missing file is logged and
        // raised as IOException.
        if (!file.exists()){
            if (!file.createNewFile()){
                logger.error("Could not create inline_styles.css: {}",file.getAbsolutePath());
                throw new IOException("Could not create inline_styles.css: " + file.getAbsolutePath());
            }
        }

        // FileWriter truncates existing content. Each style entry is written as a comment naming
        // its key, followed by its value.
        try(Writer writer=new FileWriter(file)){
            for (Map.Entry<String,String> entry:exportContext.getStyles().entrySet()){
                writer.write("/* "+entry.getKey()+" */\n");
                writer.write(entry.getValue()+"\n");
            }
        } catch (IOException ioException){
            logger.error("IO error when saving inline styles", ioException);
            throw ioException;
        }
    }

    protected File getInlineStyles() {
        return new File(exportContext.getWorkingDirectory(),"inline_styles.css");
    }

    /**
     * A directory gives working directory plus name and extension. A file drops its last four
     * characters, assumed to be "html", so /tmp/a.html with "pdf" gives /tmp/a.pdf.
     */
    protected File createOutputFile(File sourceFile, String extension) {
        if (sourceFile.isDirectory()) {
            return new File(exportContext.getWorkingDirectory(), sourceFile.getName() + "." + extension);
        } else {
            String filename = sourceFile.getAbsolutePath();
            return new File(filename.substring(0, filename.length() - "html".length()) + extension);
        }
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

    protected void write(BufferedFileWriter intermediateHtmlWriter, String title, String body) throws IOException {
        intermediateHtmlWriter.println("<div class='wiki-title'>");
        intermediateHtmlWriter.println(title);
        intermediateHtmlWriter.println("</div>");

        intermediateHtmlWriter.println("<div class='wiki-content'>");
        intermediateHtmlWriter.println(body);
        intermediateHtmlWriter.println("</div>");
    }

    String getBody(TagNode rootNode) {
        TagNode bodyNode = rootNode.findElementByName("body", true);

        String body;
        // An empty body element yields an empty string instead of serialized markup.
        if (!bodyNode.isEmpty()) {
            body = serializer.getAsString(bodyNode);
            body = body.substring(7, body.length() - 7); // to exclude <body/> tags
        } else body = "";

        return body;
    }
}
