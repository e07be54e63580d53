/*
 * Writes an export as a set of standalone HTML pages, each with a sidebar holding a search form
 * and a navigation tree, and packs the result into a zip. The call order is: init creates the
 * content folder; start stores the head markup, opens the Tipue search index and builds the
 * navigation list; the add methods write one page file each and append to the index; finish closes
 * the index, copies the scripts and fonts, writes search.html and moves leftover working files
 * into the content folder; convert zips that folder. The index writer, the navigation list and the
 * first-page flag are state shared across these calls.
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
import hu.evbeno.plugin.confluence.contentexporter.util.StreamHelper;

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

/**
 * Pages, both covers and search.html share one frame: a full-height container with a resizable
 * sidebar and a content pane.
 */
public class HtmlWriter extends AbstractOutputWriter {

    /**
     * Chunk size in bytes for each read while archiving, and also the buffer size of the input
     * stream that feeds those reads.
     */
    private static final int BUFFER = 2048;

    private final ContentFetcher contentFetcher;

    private final ResourceLoader resourceLoader;

    private final PagesToHtmlListConverter pagesToHtmlListConverter = new PagesToHtmlListConverter();

    /**
     * Set by start and printed first in every page file, so start must run before any add method.
     */
    private String headContent;

    /**
     * Cleared by the first indexHtml call, so only the first page written gets index.html pointing
     * at it.
     */
    private boolean firstPage = true;

    /**
     * Filled once in start with the front cover, then the fetched page tree, then the back cover;
     * every sidebar renders from this list.
     */
    private final List<ConfluencePage> navigation = new ArrayList<>();

    /**
     * Opened in start and closed in finish, so the add methods only work between those two calls.
     */
    private BufferedFileWriter tipueSearchContentWriter;

    private final long rootPageId;

    private final ConfluencePage frontCoverPage;

    private final ConfluencePage backCoverPage;

    private final ContentStore contentStore;

    public HtmlWriter(ContentFetcher contentFetcher,
                      ResourceLoader resourceLoader,
                      long rootPageId,
                      ConfluencePage frontCoverPage,
                      ConfluencePage backCoverPage,
                      List<? extends ConfluencePage> pages,
                      ContentStore contentStore) {
        super(pages);
        this.contentFetcher = contentFetcher;
        this.resourceLoader = resourceLoader;
        this.rootPageId = rootPageId;
        this.frontCoverPage = frontCoverPage;
        this.backCoverPage = backCoverPage;
        this.contentStore = contentStore;
    }

    @Override
    public void init(ExportContext exportContext) throws IOException {
        super.init(exportContext);
        // A false result from createContentFolder is turned into an IOException, which stops the
        // export before any page is written.
        if (!contentStore.createContentFolder(exportContext.getWorkingDirectory())) {
            throw new IOException(String.format("Could not create content directory in %s", exportContext.getWorkingDirectory()));
        }
    }

    @Override
    public void addPage(ConfluencePage content, String title, TagNode rootNode) throws ContentExporterException {
        try {
            // The page file comes first, then its search entry and the index redirect, and all
            // three use the same page<id>.html name.
            doWrite(content.getId(), (intermediateHtmlWriter) -> {
                intermediateHtmlWriter.println("<div class='wiki-page'>");
                write(intermediateHtmlWriter, title, getBody(rootNode));
                intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            });
            // The search index gets the node's plain text, not its markup.
            indexContent(title, rootNode.getText().toString(), getFileName(content.getId()));
            indexHtml(content.getId());
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
    }

    /**
     * Appends one JavaScript object literal to the pages array that start opened. escapeJava
     * escapes quotes, backslashes and control characters, so the title and text stay inside their
     * string literals.
     */
    private void indexContent(String title, String body, String fileName) throws IOException {
        tipueSearchContentWriter.println("{\"title\": \"" + StringEscapeUtils.escapeJava(title) + "\", \"text\": \"" + StringEscapeUtils.escapeJava(body)+ "\", \"tags\": \"\", \"url\": \"" + fileName + "\"},\n");
    }

    @Override
    public void addFrontCover(ConfluencePage frontCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        try {
            doWrite(frontCoverPage.getId(), (intermediateHtmlWriter) -> {
                // The cover classes on this wrapper are what set it apart from an ordinary page,
                // whose wrapper has only wiki-page.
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

    @Override
    public void addPageBreak(String pageClass) {
        // There is nothing to do here
    }

    @Override
    public void addBackCover(ConfluencePage backCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        try {
            doWrite(backCoverPage.getId(), (intermediateHtmlWriter) -> {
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

    @Override
    public void finish() throws IOException {
        // The array and object opened in start are closed before the writer is, and only after
        // that are the libraries and search.html added.
        tipueSearchContentWriter.println("]};");
        tipueSearchContentWriter.close();
        copyLibraries();
        moveResourcesToContentDirectory();
    }

    @Override
    public void cleanUp() {
        // There is nothing to do here
    }

    @Override
    public File getIntermediateFile() {
        // This is the content folder, not a single file.
        return contentStore.getContentFolder();
    }

    @Override
    public void addHeadersFooters(String headersFooters) {
        // There is nothing to do here
    }

    @Override
    public void start(String headContent) throws IOException {
        this.headContent = headContent;
        // A null result from reCreateFolder or createNewFile means failure and becomes an
        // IOException. copyTipuesearch later adds the library scripts to this same folder.
        File tipueSearch = contentStore.reCreateFolder("tipuesearch");
        if (tipueSearch == null) {
            throw new IOException(String.format("Could not create directory tipuesearch in content directory %s", contentStore.getContentFolder().getAbsolutePath()));
        }
        File tipueSearchContent = contentStore.createNewFile(tipueSearch, "tipuesearch_content.js");
        if (tipueSearchContent == null) {
            throw new IOException("Could not create file tipuesearch_content.js");
        }
        this.tipueSearchContentWriter = new BufferedFileWriter(tipueSearchContent);
        tipueSearchContentWriter.println("var tipuesearch = {\"pages\": [\n");
        // Built here because every page written afterwards reads navigation for its sidebar.
        generateNavigation();
    }

    @Override
    public String getPageTitle(String bookmarkId, String pageTitle, int pageHierarchicalLevel) {
        // A level of -1 marks a cover. For example, level 2 gives class page-title-lvl-2, and -1
        // gives page-title-lvl-cover.
        String classIdentifier = pageHierarchicalLevel != -1 ? "" + pageHierarchicalLevel : "cover";
        return "<h1 class='page-title-lvl-" + classIdentifier + "' id='" + bookmarkId + "'>" + pageTitle + "</h1>";
    }

    @Override
    public File convert(File sourceFile) throws ContentExporterException {
        try {
            // Asks createOutputFile for a target with the zip extension based on sourceFile, then
            // fills it from the content folder.
            File outputFile = createOutputFile(sourceFile, "zip");
            addFilesToArchive(outputFile);
            return outputFile;
        } catch (IOException exception) {
            throw new ContentExporterException(exception);
        }
    }

    private void generateNavigation() {
        // The ids of the exported pages and the root id are passed to getFilteredPageTree, and the
        // result sits between the optional covers.
        List<Long> pageIds = StreamHelper.getAsList(pages, ConfluenceContent::getId);
        if (frontCoverPage != null) {
            navigation.add(frontCoverPage);
        }
        navigation.addAll(contentFetcher.getFilteredPageTree(rootPageId, pageIds));
        if (backCoverPage != null) {
            navigation.add(backCoverPage);
        }
    }

    /**
     * search.html is written here, after the library folders exist, because it loads those scripts
     * by relative path.
     */
    private void copyLibraries() throws IOException {
        copyJquery();
        copySplitJs();
        copyTipuesearch();
        searchHtml();
        copyFonts();
    }

    private void copySplitJs() throws IOException {
        File splitDir = contentStore.createFolder("split");
        copy(resourceLoader.resolveResource("templates/html/split/split.min.js"), splitDir, "split.min.js");
    }

    private void copyTipuesearch() throws IOException {
        File tipuesearchDir = contentStore.createFolder("tipuesearch");
        copy(resourceLoader.resolveResource("templates/html/tipuesearch/tipuesearch.min.js"), tipuesearchDir, "tipuesearch.min.js");
        copy(resourceLoader.resolveResource("templates/html/tipuesearch/tipuesearch_set.js"), tipuesearchDir, "tipuesearch_set.js");
    }

    private void copyJquery() throws IOException {
        File jqueryDir = contentStore.createFolder("jquery");
        copy(resourceLoader.resolveResource("templates/html/jquery/jquery-3.7.1.min.js"), jqueryDir, "jquery-3.7.1.min.js");
    }

    private void copyFonts() throws IOException {
        File fontsDir = contentStore.createFolder("fonts");
        copy(resourceLoader.resolveResource("fonts/Atlassian-icons.ttf"), fontsDir, "Atlassian-icons.ttf");
    }

    /**
     * A null stream means the resource could not be resolved and raises FileNotFoundException. The
     * directory and the file are created when they are missing, and IoUtil.copy then writes the
     * stream's content into the file.
     */
    public void copy(InputStream source, File directory, String fileName) throws IOException {
        if (source == null) {
            throw new FileNotFoundException("Source not found");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException(String.format("Could not crete directory: %s", directory.getAbsolutePath()));
        }
        File file = contentStore.createFile(directory, fileName);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException(String.format("Could not crete file: %s", file.getAbsolutePath()));
        }
        IoUtil.copy(source, file);
    }

    private void moveResourcesToContentDirectory() throws IOException {
        File workingDirectory = exportContext.getWorkingDirectory();
        // Picks every entry of the working directory except the content folder itself and plain
        // .html files, so subdirectories are moved as well.
        File[] resources = workingDirectory.listFiles(pathname -> {
            boolean isHtmlFile = !pathname.isDirectory() && pathname.getName().endsWith(".html");
            return !contentStore.isContentFolder(pathname) && !isHtmlFile;
        });
        if (resources != null) {
            for (File resource : resources) {
                File targetFile = contentStore.createFile(resource.getName());
                //noinspection ResultOfMethodCallIgnored
                targetFile.delete();
                Files.move(resource.toPath(), targetFile.toPath());
            }
        }
    }

    private void indexHtml(long id) throws IOException {
        // Writes a zero-second meta refresh to the first page written; for example, if page 42 is
        // written first, index.html redirects to page42.html.
        if (firstPage) {
            firstPage = false;
            File index = contentStore.createFile("index.html");
            try (BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(index)) {
                String page = getFileName(id);
                intermediateHtmlWriter.println("<html>\n" +
                        "<head>\n" +
                        "        <meta http-equiv=\"refresh\" content=\"0;URL=" + page + "\">\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "    <p>If you are not being redirected to the start page please click <a href=\"" + page + "\">here</a>.</p>\n" +
                        "</body>\n" +
                        HtmlTagBuilder.HTML_CLOSE);
            }
        }
    }

    private void searchHtml() throws IOException {
        File search = contentStore.createFile("search.html");
        try (BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(search)) {
            intermediateHtmlWriter.println("<!DOCTYPE html>\n" +
                    "<html lang=\"en\">\n" +
                    "<head>\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <title>Search Result</title>\n" +
                    "    <link rel=\"stylesheet\" href=\"combined.css\"/>\n" +
                    "    <script src=\"jquery/jquery-3.7.1.min.js\"></script>\n" +
                    "    <script src=\"tipuesearch/tipuesearch_content.js\"></script>\n" +
                    "    <script src=\"tipuesearch/tipuesearch_set.js\"></script>\n" +
                    "    <script src=\"tipuesearch/tipuesearch.min.js\"></script>\n" +
                    "    <script src=\"split/split.min.js\"></script>\n" +
                    "\n" +
                    "</head>\n" +
                    "<body>\n");
            intermediateHtmlWriter.println("<div class=\"full-height-container\">");
            // A null page id means the sidebar marks no page as current: every entry is a link and
            // no branch starts expanded.
            writeSideBar(intermediateHtmlWriter, null);
            intermediateHtmlWriter.println("<div id=\"content\" class=\"split\">");
            intermediateHtmlWriter.println("<div class='wiki-page'>");
            intermediateHtmlWriter.println("<div class=\"wiki-title\">\n" +
                    "<h1>Search Result</h1>\n" +
                    HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println("<div id=\"tipue_search_content\"></div>");
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            // Sets up the resizable split and, once the DOM is ready, runs tipuesearch on the
            // search input, whose q parameter arrives from the sidebar form.
            intermediateHtmlWriter.println("<script>\n" +
                    getSplit() +
                    "    $(document).ready(function() {\n" +
                    "        $('#tipue_search_input').tipuesearch();\n" +
                    "    });\n" +
                    "</script>\n" +
                    "</body>\n" + HtmlTagBuilder.HTML_CLOSE);
        }
    }

    private void doWrite(long pageId, ContentWriter contentWriter) throws IOException {
        // The file name comes from the page id, so the file name, the navigation links and the
        // search URLs all match.
        File intermediateHtmlContentFile = contentStore.createFile(getFileName(pageId));
        if (!intermediateHtmlContentFile.exists() && !intermediateHtmlContentFile.createNewFile()) {
            throw new IOException(String.format("Could not create file %s", intermediateHtmlContentFile.getAbsolutePath()));
        }
        try (BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(intermediateHtmlContentFile)) {
            // This method prints the closing body and html tags but no opening ones, so
            // headContent is expected to open them.
            intermediateHtmlWriter.println(headContent);
            intermediateHtmlWriter.println("<div class=\"full-height-container\">");
            writeSideBar(intermediateHtmlWriter, pageId);
            intermediateHtmlWriter.println("<div id=\"content\" class=\"split\">");
            // Only the inner block differs between pages and covers; the sidebar and the
            // surrounding frame come from this method.
            contentWriter.writeContent(intermediateHtmlWriter);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println("<script>\n" + getSplit() + "</script>\n");
            intermediateHtmlWriter.println("</body>");
            intermediateHtmlWriter.println(HtmlTagBuilder.HTML_CLOSE);
        }
    }

    private String getSplit() {
        // Split.js turns the sidebar and the content pane into resizable panes, starting at 15 and
        // 85 percent of the width with a minimum of 100 pixels each.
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

    private void writeNavigation(BufferedFileWriter intermediateHtmlWriter, Long pageId) throws IOException {
        intermediateHtmlWriter.println("<div class=\"navgroup\" id=\"navigation\">");
        // pageId tells the converter which entry to show as plain text and which branches to open.
        intermediateHtmlWriter.println(pagesToHtmlListConverter.toHtmlList(navigation, pageId));
        intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
    }

    private void writeSearch(BufferedFileWriter intermediateHtmlWriter) throws IOException {
        intermediateHtmlWriter.println("<div class=\"navgroup\" id=\"search\">");
        intermediateHtmlWriter.println("<form action=\"search.html\" class=\"aui\">\n" +
                "<input type=\"text\" name=\"q\" id=\"tipue_search_input\" class=\"medium-field text\">\n" +
                "<input class=\"button submit\" type=\"submit\" value=\"Search\"></form>");
        intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
    }

    /**
     * Id 42 gives page42.html. The method is static so that PagesToHtmlListConverter can build
     * matching links.
     */
    public static String getFileName(long contentId) {
        return "page" + contentId + ".html";
    }

    private void addFilesToArchive(File outputFile) throws IOException {
        Collection<File> files = getFilesToCompress();
        try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            byte[] data = new byte[BUFFER];
            zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
            addFilesToArchive(files, zipOutputStream, data);
        }
    }

    private Collection<File> getFilesToCompress() {
        // The first filter accepts every file. The second is the directory filter, so the listing
        // does not descend into subdirectories whose name starts with "fragment".
        return FileUtils.listFiles(contentStore.getContentFolder(), new IOFileFilter() {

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
     * The entry name is the path relative to the content folder, taken from URIs so the separators
     * are '/'; for example, jquery/jquery-3.7.1.min.js. The shared data array is reused for every
     * file.
     */
    private void addToArchive(File file, ZipOutputStream out, byte[] data) throws IOException {
        FileInputStream fi = new FileInputStream(file);
        try (BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
            String path = contentStore.getContentFolder().toURI().relativize(file.toURI()).getPath();
            ZipEntry entry = new ZipEntry(path);
            out.putNextEntry(entry);
            int count;
            // read returns -1 at end of stream and may fill fewer than BUFFER bytes, so only count
            // bytes are written each time.
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
        }
    }

    private boolean toCompress(String currentFileName) {
        return !currentFileName.startsWith("fragment");
    }

    /**
     * A callback that lets doWrite wrap a page-specific inner block in the shared page frame and
     * close the file afterwards.
     */
    private interface ContentWriter {
        void writeContent(BufferedFileWriter intermediateHtmlWriter) throws IOException;
    }
}
