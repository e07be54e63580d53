/*
 * Builds a browsable static HTML site from exported pages and packs it into a zip archive. Each
 * cover or page becomes its own page<id>.html file in a "content" directory under the working
 * directory. Every file shares one layout: the head content, a resizable sidebar holding a search
 * form and the navigation tree, then the page body. Each page is also appended as an entry to
 * tipuesearch_content.js, and the first page written becomes the target of the index.html
 * redirect. Calls must run in order: init creates the directory, start opens the search index and
 * builds navigation, the add methods write pages, finish closes the index and copies assets, and
 * convert zips the directory.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.BufferedFileWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.IoUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.util.StreamHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.StringEscapeUtils;
import org.htmlcleaner.TagNode;

public class HtmlWriter extends AbstractOutputWriter {
    /**
     * Chunk size in bytes for copying files into the zip; also used as the BufferedInputStream
     * size.
     */
    private static final int BUFFER = 2048;
    /**
     * Subdirectory of the working directory that holds the site; moveResourcesToContentDirectory
     * skips it so it is never moved into itself.
     */
    private static final String CONTENT_DIR = "content";
    private final ContentFetcher contentFetcher;
    private final ResourceLoader resourceLoader;
    private final PagesToHtmlListConverter pagesToHtmlListConverter = new PagesToHtmlListConverter();
    /**
     * Null until init runs; every file this class writes lives under it.
     */
    private File contentDirectory;

    /**
     * Stored by start and printed at the top of every page file, so start must run before any
     * doWrite.
     */
    private String headContent;
    /**
     * Stays true until the first indexHtml call, so only the first page written, whether a cover
     * or a normal page, becomes the redirect target.
     */
    private boolean firstPage = true;
    /**
     * Filled once in start: front cover, then the filtered page tree, then back cover. Rendered
     * into every sidebar.
     */
    private final List<ConfluencePage> navigation = new ArrayList<>();
    /**
     * Opened in start and closed in finish; indexContent fails with a NullPointerException if
     * start has not run.
     */
    private BufferedFileWriter tipueSearchContentWriter;
    private final long rootPageId;
    private final ConfluencePage frontCoverPage;
    /**
     * Either cover may be null, and generateNavigation then leaves it out.
     */
    private final ConfluencePage backCoverPage;

    public HtmlWriter(ContentFetcher contentFetcher, ResourceLoader resourceLoader, long rootPageId, ConfluencePage frontCoverPage, ConfluencePage backCoverPage, List<? extends ConfluencePage> pages) {
        super(pages);
        this.contentFetcher = contentFetcher;
        this.resourceLoader = resourceLoader;
        this.rootPageId = rootPageId;
        this.frontCoverPage = frontCoverPage;
        this.backCoverPage = backCoverPage;
    }


    /**
     * An existing content directory is reused; this method does not clear it.
     */
    @Override
    public void init(ExportContext exportContext) throws IOException {
        super.init(exportContext);
        contentDirectory = new File(exportContext.getWorkingDirectory(), CONTENT_DIR);
        if (!contentDirectory.exists() && !contentDirectory.mkdirs()) {
            throw new IOException("Could not create directory " + contentDirectory.getAbsolutePath());
        }
    }


    /**
     * Writes the page inside the shared layout, then indexes its plain text for search, then
     * offers it to indexHtml as the start page. IOException is wrapped in
     * ContentExporterException.
     */
    @Override
    public void addPage(ConfluencePage content, String title, TagNode rootNode) throws ContentExporterException {
        try {
            doWrite(content.getId(), intermediateHtmlWriter -> {
                intermediateHtmlWriter.println("<div class='wiki-page'>");
                write(intermediateHtmlWriter, title, getBody(rootNode));
                intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            });
            indexContent(title, rootNode.getText().toString(), getFileName(content.getId()));
            indexHtml(content.getId());
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
    }


    /**
     * Appends one search entry per page. escapeJava escapes quotes, backslashes and control
     * characters so the text stays inside a JS string literal; for example, He said "hi" becomes
     * He said \"hi\". start opens the enclosing array and finish closes it.
     */
    private void indexContent(String title,String body, String fileName) throws IOException {
        tipueSearchContentWriter.println("{\"title\": \""+StringEscapeUtils.escapeJava(title)+"\", \"text\": \""+StringEscapeUtils.escapeJava(body)+"\", \"tags\": \"\", \"url\": \""+fileName+"\"},\n");
    }


    /**
     * Same steps as addPage, but the wrapper div carries the cover-page and front-cover classes.
     */
    @Override
    public void addFrontCover(ConfluencePage frontCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        try {
            doWrite(frontCoverPage.getId(), intermediateHtmlWriter -> {
                intermediateHtmlWriter.println("<div class='cover-page front-cover wiki-page'>");
                write(intermediateHtmlWriter, title, getBody(rootNode));
                intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            });
            indexContent(title, rootNode.getText().toString(), getFileName(frontCoverPage.getId()));
            indexHtml(frontCoverPage.getId());
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    /**
     * Does nothing: each page is already a separate file.
     */
    @Override
    public void addPageBreak(String pageClass) {

    }


    /**
     * Same steps as addPage, with the back-cover class on the wrapper div.
     */
    @Override
    public void addBackCover(ConfluencePage backCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        try {
            doWrite(backCoverPage.getId(), intermediateHtmlWriter -> {
                intermediateHtmlWriter.println("<div class='cover-page back-cover wiki-page'>");
                write(intermediateHtmlWriter, title, getBody(rootNode));
                intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            });
            indexContent(title, rootNode.getText().toString(), getFileName(backCoverPage.getId()));
            indexHtml(backCoverPage.getId());
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    /**
     * The search array must be closed before the assets are copied. Resources are moved last so
     * that files added here stay in place, and the .html files that the move filter skips stay
     * where they are.
     */
    @Override
    public void finish() throws IOException {
        tipueSearchContentWriter.println("]};");
        tipueSearchContentWriter.close();
        copyLibraries();
        moveResourcesToContentDirectory();
    }


    @Override
    public void cleanUp() {
    }

    @Override
    public File getIntermediateFile() {
        return contentDirectory;
    }

    @Override
    public void addHeadersFooters(String headersFooters) {

    }
    @Override
    public void start(String headContent) throws IOException {
        this.headContent = headContent;
        File tipueSearch = new File(contentDirectory, "tipuesearch");
        FileUtils.deleteQuietly(tipueSearch);
        if(!tipueSearch.exists()) {
            FileUtils.deleteQuietly(tipueSearch);
            if (!tipueSearch.mkdirs()) {
                throw new IOException("Could not create directory " + tipueSearch.getAbsolutePath());
            }
        }
        File tipueSearchContent = new File(tipueSearch, "tipuesearch_content.js");
        if(!tipueSearchContent.createNewFile()) {
            throw new IOException("Could not create file " + tipueSearchContent.getAbsolutePath());
        }
        tipueSearchContentWriter = new BufferedFileWriter(tipueSearchContent);
        tipueSearchContentWriter.println("var tipuesearch = {\"pages\": [\n");
        generateNavigation();
    }

    @Override
    public String getPageTitle(String bookmarkId, String pageTitle, int pageHierarchicalLevel) {
        // Level -1 marks a cover, giving class page-title-lvl-cover; level 2 gives
        // page-title-lvl-2. The bookmarkId becomes the h1 id, so it can serve as an anchor target.
        String classIdentifier = pageHierarchicalLevel!=-1?pageHierarchicalLevel+"":"cover";
        return "<h1 class='page-title-lvl-"+classIdentifier+"' id='" + bookmarkId + "'>" + pageTitle + "</h1>";
    }


    /**
     * The archive content always comes from contentDirectory; sourceFile only decides the output
     * file through createOutputFile.
     */
    @Override
    public File convert(File sourceFile) throws ContentExporterException {
        try {
            File outputFile = createOutputFile(sourceFile, "zip");
            addFilesToArchive(outputFile);
            return outputFile;
        } catch (IOException exception) {
            throw new ContentExporterException(exception);
        }

    }

    /**
     * Asks contentFetcher for the page tree under rootPageId, limited to the ids of the exported
     * pages, and brackets it with the covers.
     */
    private void generateNavigation() {
        List<Long> pageIds = StreamHelper.getAsList(pages, ConfluenceContent::getId);
        if(frontCoverPage!=null) {
            navigation.add(frontCoverPage);
        }
        navigation.addAll(contentFetcher.getFilteredPageTree(rootPageId, pageIds));
        if(backCoverPage!=null) {
            navigation.add(backCoverPage);
        }
    }


    /**
     * Each asset goes into the subdirectory that search.html and the page scripts reference by
     * relative path, so these paths must change together.
     */
    private void copyLibraries() throws IOException {
        copyJquery();
        copySplitJs();
        copyTipuesearch();
        searchHtml();
        copyFonts();
    }

    private void copySplitJs() throws IOException {
        File splitDir = new File(contentDirectory, "split");

        copy(resourceLoader.resolveResource("templates/html/split/split.min.js"), splitDir, "split.min.js");
    }

    /**
     * Goes into the same directory that start created. The file names differ from
     * tipuesearch_content.js, so nothing written there is replaced.
     */
    private void copyTipuesearch() throws IOException {
        File tipuesearchDir = new File(contentDirectory, "tipuesearch");

        copy(resourceLoader.resolveResource("templates/html/tipuesearch/tipuesearch.min.js"), tipuesearchDir, "tipuesearch.min.js");
        copy(resourceLoader.resolveResource("templates/html/tipuesearch/tipuesearch_set.js"), tipuesearchDir, "tipuesearch_set.js");
    }

    private void copyJquery() throws IOException {
        File jqueryDir = new File(contentDirectory, "jquery");
        copy(resourceLoader.resolveResource("templates/html/jquery/jquery-3.2.1.min.js"), jqueryDir, "jquery-3.2.1.min.js");
    }

    private void copyFonts() throws IOException {
        File fontsDir = new File(contentDirectory, "fonts");
        copy(resourceLoader.resolveResource("fonts/Atlassian-icons.ttf"), fontsDir, "Atlassian-icons.ttf");
    }

    /**
     * A null stream is reported as FileNotFoundException. The directory and the file are created
     * when missing; an existing file is passed straight to IoUtil.copy.
     */
    public static void copy(InputStream source, File directory, String fileName) throws IOException {
        if(source == null) {
            throw new FileNotFoundException("Source not found");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Could not crete directory: " + directory.getAbsolutePath());
        }
        File file = new File(directory, fileName);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Could not crete file: " + file.getAbsolutePath());
        }
        IoUtil.copy(source, file);
    }

    /**
     * Moves every entry of the working directory into the content directory, except the content
     * directory itself and top-level .html files.
     */
    private void moveResourcesToContentDirectory() throws IOException {
        File workingDirectory = exportContext.getWorkingDirectory();
        File[] resources = workingDirectory.listFiles(pathname -> {
            boolean isContentDirectory = pathname.isDirectory() && CONTENT_DIR.equals(pathname.getName());
            boolean isHtmlFile = !pathname.isDirectory() && pathname.getName().endsWith(".html");
            return !(isContentDirectory || isHtmlFile);
        });
        // listFiles returns null when the directory cannot be listed, and then nothing is moved.
        if (resources != null) {
            for (File resource : resources) {
                File targetFile = new File(contentDirectory, resource.getName());
                // Files.move without options throws if the target exists, so the target is deleted
                // first. delete only removes a file or an empty directory, so a non-empty
                // directory with the same name still makes the move throw.
                targetFile.delete();
                Files.move(resource.toPath(), targetFile.toPath());
            }
        }
    }

    /**
     * Only the first call writes index.html. It holds a zero-delay meta refresh plus a fallback
     * link; for example, front cover id 42 redirects to page42.html.
     */
    private void indexHtml(long id) throws IOException {
        if(firstPage) {
            firstPage=false;
            File index = new File(contentDirectory, "index.html");
            try(BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(index)) {
                String page = getFileName(id);
                intermediateHtmlWriter.println("<html>\n" +
                        "<head>\n" +
                        "        <meta http-equiv=\"refresh\" content=\"0;URL="+page+"\">\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "    <p>If you are not being redirected to the start page please click <a href=\""+page+"\">here</a>.</p>\n" +
                        "</body>\n" +
                        HtmlTagBuilder.HTML_CLOSE);
            }
        }
    }

    /**
     * The page the sidebar form submits to. jQuery loads first because the search plugin uses $,
     * and tipuesearch_content.js defines the data before the settings and plugin scripts load.
     */
    private void searchHtml() throws IOException {
        File search = new File(contentDirectory, "search.html");
        try(BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(search)) {
            intermediateHtmlWriter.println("<!DOCTYPE html>\n" +
                    "<html lang=\"en\">\n" +
                    "<head>\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <title>Search Result</title>\n" +
                    "    <link rel=\"stylesheet\" href=\"combined.css\"/>\n" +
                    "    <script src=\"jquery/jquery-3.2.1.min.js\"></script>\n" +
                    "    <script src=\"tipuesearch/tipuesearch_content.js\"></script>\n" +
                    "    <script src=\"tipuesearch/tipuesearch_set.js\"></script>\n" +
                    "    <script src=\"tipuesearch/tipuesearch.min.js\"></script>\n" +
                    "    <script src=\"split/split.min.js\"></script>\n" +
                    "\n"+
                    "</head>\n" +
                    "<body>\n");

            intermediateHtmlWriter.println("<div class=\"full-height-container\">");
            // Null because search.html belongs to no exported page.
            writeSideBar(intermediateHtmlWriter, null);
            intermediateHtmlWriter.println("<div id=\"content\" class=\"split\">");
            intermediateHtmlWriter.println("<div class='wiki-page'>");
            intermediateHtmlWriter.println("<div class=\"wiki-title\">\n" +
                    "<h1>Search Result</h1>\n" +
                    HtmlTagBuilder.DIV_CLOSE);

            intermediateHtmlWriter.println("<div id=\"tipue_search_content\"></div>");
            // These three closes end wiki-page, content and full-height-container, in that order.
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            // Runs Split on the two panes, then binds the search plugin to the sidebar input,
            // which reads the submitted q value.
            intermediateHtmlWriter.println("<script>\n" +
                    getSplit()+
                    "    $(document).ready(function() {\n" +
                    "        $('#tipue_search_input').tipuesearch();\n" +
                    "    });\n" +
                    "</script>\n" +
                    "</body>\n" +
                    HtmlTagBuilder.HTML_CLOSE);
        }
    }


    /**
     * Callback that lets the three add methods share doWrite's layout and differ only in their
     * inner markup.
     */
    private interface ContentWriter {
        public void writeContent(BufferedFileWriter intermediateHtmlWriter) throws IOException;
    }

    /**
     * An existing file is reused rather than deleted. Split selects #sidebar and #content, so its
     * script is written after both panes exist.
     */
    private void doWrite(long pageId, ContentWriter contentWriter) throws IOException {
        File intermediateHtmlContentFile = new File(contentDirectory, getFileName(pageId));
        if(!intermediateHtmlContentFile.exists()) {
            if(!intermediateHtmlContentFile.createNewFile()) {
                throw new IOException("Could not create file " + intermediateHtmlContentFile.getAbsolutePath());
            }
        }

        try (BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(intermediateHtmlContentFile)) {
            intermediateHtmlWriter.println(headContent);
            intermediateHtmlWriter.println("<div class=\"full-height-container\">");
            writeSideBar(intermediateHtmlWriter, pageId);
            intermediateHtmlWriter.println("<div id=\"content\" class=\"split\">");
            contentWriter.writeContent(intermediateHtmlWriter);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println("<script>\n" +
                    getSplit()+
                    "</script>\n");
            intermediateHtmlWriter.println("</body>");
            intermediateHtmlWriter.println(HtmlTagBuilder.HTML_CLOSE);
        }
    }

    /**
     * Makes the two panes resizable: 15% sidebar and 85% content to start, with each pane at least
     * 100 pixels wide.
     */
    private String getSplit() {
        return "Split(['#sidebar', '#content'], {\n" +
                "    sizes: [15, 85],\n" +
                "    minSize: 100\n" +
                "});\n";
    }

    private void writeSideBar(BufferedFileWriter intermediateHtmlWriter, Long pageId) throws IOException {
        intermediateHtmlWriter.println("<div id=\"sidebar\" class=\"split\">");
        writeSearch(intermediateHtmlWriter);
        writeNavigation(intermediateHtmlWriter, pageId);
        intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
    }

    /**
     * pageId is passed on to the converter, which gets null for the search page.
     */
    private void writeNavigation(BufferedFileWriter intermediateHtmlWriter, Long pageId) throws IOException {
        intermediateHtmlWriter.println("<div class=\"navgroup\" id=\"navigation\">");
        intermediateHtmlWriter.println(pagesToHtmlListConverter.toHtmlList(navigation, pageId));
        intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
    }

    private void writeSearch(BufferedFileWriter intermediateHtmlWriter) throws IOException {
        intermediateHtmlWriter.println("<div class=\"navgroup\" id=\"search\">");
        // Submits the query as q to search.html, where the plugin script reads it.
        intermediateHtmlWriter.println("<form action=\"search.html\" class=\"aui\">\n" +
                "<input type=\"text\" name=\"q\" id=\"tipue_search_input\" class=\"medium-field text\">\n" +
                "<input class=\"button submit\" type=\"submit\" value=\"Search\"></form>");
        intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
    }

    /**
     * File names, index redirects and search URLs all come from here, so they always match; for
     * example, id 12345 gives page12345.html.
     */
    public static String getFileName(long contentId) {
        return "page" + contentId + ".html";
    }


    /**
     * One byte buffer is shared by all entries so it is allocated only once per archive.
     */
    private void addFilesToArchive(File outputFile) throws IOException {
        Collection<File> files = getFilesToCompress();
        try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream)) {

            byte[] data = new byte[BUFFER];
            zipOutputStream.setMethod(ZipEntry.DEFLATED);
            addFilesToArchive(files, zipOutputStream, data);
        }

    }

    /**
     * In FileUtils.listFiles, the first filter accepts every file. The second filter only decides
     * which subdirectories are searched, so toCompress skips directories named fragment*, while
     * files with that prefix are still included. Empty directories produce no entries.
     */
    private Collection<File> getFilesToCompress() {
        return FileUtils.listFiles(contentDirectory, new IOFileFilter() {
            @Override
            public boolean accept(File file) {
                return true;
            }

            @Override
            public boolean accept(File file, String name) {
                return true;
            }
        }, new IOFileFilter() {
            @Override
            public boolean accept(File file) {
                return toCompress(file.getName());
            }

            @Override
            public boolean accept(File file, String name) {
                return toCompress(name);
            }
        });
    }

    private void addFilesToArchive(Collection<File> files, ZipOutputStream zipOutputStream, byte[] data) throws IOException {
        for (File currentFile : files) {
            addToArchive(currentFile, zipOutputStream, data);
        }
    }

    /**
     * Entry names are relative to contentDirectory, so the archive root is the site root. For
     * example, content/tipuesearch/tipuesearch_set.js becomes tipuesearch/tipuesearch_set.js, with
     * the forward slashes that zip entries use. putNextEntry closes the previous entry, so no
     * explicit closeEntry is needed.
     */
    private void addToArchive(File file, ZipOutputStream out, byte[] data) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        try(BufferedInputStream origin = new BufferedInputStream(fileInputStream, BUFFER)) {
            String path = contentDirectory.toURI().relativize(file.toURI()).getPath();
            ZipEntry entry = new ZipEntry(path);
            out.putNextEntry(entry);

            int count;
            // Copies in chunks of up to BUFFER bytes until read returns -1 at end of file.
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
        }

    }

    /**
     * Used only as a directory filter, so it decides which folders are searched.
     */
    private boolean toCompress(String currentFileName) {
        return !currentFileName.startsWith("fragment");
    }
}
