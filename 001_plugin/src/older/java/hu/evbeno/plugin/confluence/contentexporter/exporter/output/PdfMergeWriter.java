/*
 * Renders the front cover, each content page, the back cover and the table of contents to separate
 * HTML files in the export working directory, then converts each file to its own PDF. The head
 * template from start is merged for each page with bookmark markup built from the
 * table-of-contents nodes that point to that page. After each content page is converted, its
 * bookmark page numbers are read back and stored by file name. convert then renders the table of
 * contents again with real page numbers, merges front cover, table of contents, pages and back
 * cover in that order, adds document info and XMP metadata, and rewrites inner links and bookmarks
 * in the merged file.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.BufferedFileWriter;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.FilePageCount;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.Metadata;
import hu.evbeno.plugin.confluence.contentexporter.model.Node;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.TocMode;
import hu.evbeno.plugin.util.PDFHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.schema.XMPBasicSchema;
import org.apache.xmpbox.type.BadFieldValueException;
import org.apache.xmpbox.xml.XmpSerializer;
import org.htmlcleaner.TagNode;

public class PdfMergeWriter extends AbstractPdfWriter {

    private static final Logger logger = Logger.getLogger(PdfMergeWriter.class);

    // constants
    private static final String TOC_HTML_FILE_NAME = "table-of-contents.html";
    private static final String TOC_PDF_FILE_NAME = "table-of-contents.pdf";

    /**
     * Velocity template received in start; every page head is produced by merging it with that
     * page's bookmarks, so start must run before any page, cover or table of contents is added.
     */
    private String headContent;

    /**
     * Set by addFrontCover and addBackCover; convert includes a cover in the merge only when it is
     * non-null.
     */
    private ConfluencePage frontCoverPage;
    private ConfluencePage backCoverPage;

    /**
     * Becomes true once addTableOfContents has run; convert then renders the table of contents a
     * second time and puts it right after the front cover.
     */
    private boolean isTableOfContents = false;

    /**
     * Markup printed after the head of every page and of the table of contents; it is skipped
     * while still null.
     */
    private String headersFooters;

    /**
     * False during the first rendering, so target page numbers come out as the placeholder;
     * convert sets it before rendering the table of contents again.
     */
    private boolean isCalculateTOCPageNumbers = false;
    /**
     * Keyed by page PDF file name such as "page42.pdf"; each value maps a bookmark name to its
     * page number within that single file.
     */
    private Map<String, Map<String, Integer>> bookmarksPageNumber = new HashMap<>();
    /**
     * Page count recorded when the table of contents is first rendered and restored before it is
     * rendered again.
     */
    private Integer numberOfPagesBeforeTOC;

    private static final String BOOKMARKS_TAG = "bookmarks";
    private static final String BOOKMARK_TAG = "bookmark";

    public PdfMergeWriter(FontRepository fontRepository, ExportProfileRepository profileRepository, Formatting formatting, Bookmarks bookmarks, List<? extends ConfluencePage> pages) {
        super(formatting, bookmarks, pages, profileRepository, fontRepository);
    }

    private String getHtmlFileName(long contentId) {
        return getFileName(contentId, "html");
    }

    private String getPdfFileName(long contentId) {
        return getFileName(contentId, "pdf");
    }

    /**
     * For example contentId 42 with "pdf" gives "page42.pdf"; a negative id keeps its sign, as in
     * "page-1.pdf".
     */
    private String getFileName(long contentId, String extension) {
        return "page" + contentId + "." + extension;
    }

    /**
     * Builds the main table-of-contents tree, limited to the configured TOC level, which later
     * drives page bookmarks and the printed table of contents.
     */
    @Override
    public void start(String headContent) throws IOException {
        this.headContent = headContent;
        toc = getToc(formatting.getTocLevel());
    }

    private List<Node> getTocOfFrontCover(int limit) throws ContentExporterException {
        List<Node> toc = new ArrayList<>();
        try {
            toc.add(getNode(limit, toc, frontCoverPage));
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
        return toc;
    }

    /**
     * Builds a one-node tree whose page id is the table-of-contents id, so getBookmarksForPage can
     * give the table of contents its own bookmark.
     */
    private List<Node> getTocOfTOC(int limit) {
        List<Node> toc = new ArrayList<>();
        String tocBookmark = bookmarks.getBookmarkByUrl("http://tableofcontents/");
        Node tocHeaderNode = new Node(tocBookmark, tocBookmark, 1, 1);
        // Page id of the table of contents
        tocHeaderNode.setPageId(ConfluencePage.TABLE_OF_CONTENTS_PAGE_ID);
        toc.add(tocHeaderNode);
        return toc;
    }

    private List<Node> getTocOfBackCover(int limit) throws ContentExporterException {
        List<Node> toc = new ArrayList<>();
        try {
            toc.add(getNode(limit, toc, backCoverPage));
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
        return toc;
    }

    /**
     * Returns a Velocity reference rather than markup; getPageHeadContent later binds "bookmarks"
     * to the real markup for each page.
     */
    @Override
    public String getBookmarks() throws ContentExporterException {
        return "$bookmarks";
    }

    @Override
    public boolean doWeNeedSecondRound() {
        boolean result = false;
        if (formatting != null) {
            result = formatting.isTotalPageCountNeeded();
        }
        return result;
    }

    /**
     * Cover and table-of-contents pages use their own one-node trees; every other page id is
     * searched in the main tree.
     */
    private String getBookmarksForPage(long pageId) throws ContentExporterException {
        String result;
        if (pageId == ConfluencePage.FRONT_COVER_PAGE_ID) {    // Is this the front cover
            result = printBookmarks(tocOfFrontCover, pageId);
        } else if (pageId == ConfluencePage.TABLE_OF_CONTENTS_PAGE_ID) { // Is this the table of contents
            result = printBookmarks(tocOfTOC, pageId);
        } else if (pageId == ConfluencePage.BACK_COVER_PAGE_ID) { // Is this the back cover
            result = printBookmarks(tocOfBackCover, pageId);
        } else {
            result = printBookmarks(toc, pageId);
        }
        return result;
    }

    /**
     * Finds the first file in documentsPageCount order whose recorded bookmarks include this name
     * and adds that file's start page to the bookmark's page within the file. For example, start
     * page 10 and in-file page 3 give "13".
     */
    @Override
    protected String getTargetPageNumber(String bookmark) {
        if (isCalculateTOCPageNumbers) {
            for (FilePageCount documentPageCount : documentsPageCount) {
                if (bookmarksPageNumber.containsKey(documentPageCount.getFileName())) {
                    for (Map.Entry<String, Integer> bookmarkPageNumber : bookmarksPageNumber.get(documentPageCount.getFileName()).entrySet()) {
                        if (bookmark.equals(bookmarkPageNumber.getKey())) {
                            return String.valueOf(documentPageCount.getStartPageNumber() + bookmarkPageNumber.getValue());
                        }
                    }
                }
            }
        }
        // Placeholder used during the first rendering and for bookmarks found in no recorded file.
        return "XXXX";
    }

    @Override
    public void finish() throws IOException {
    }

    /**
     * Counting starts only if no section has closed it yet, so a second opening after a close is
     * ignored.
     */
    @Override
    public void addPageNumbersStartFromSection() throws IOException {
        logger.debug("Called addPageNumbersStartFromSection when isPageCountingFinished is " + isPageCountingFinished);
        if (!isPageCountingFinished) {
            this.isPageCountingActive = true;
            logger.debug("isPageCountingActive have been set true.");
        }
    }

    @Override
    public void closePageNumbersStartFromSection() throws IOException {
        logger.debug("Called closePageNumbersStartFromSection.");
        isPageCountingFinished = true;
        this.isPageCountingActive = false;
    }

    @Override
    public void addHeadersFooters(String headersFooters) throws IOException {
        this.headersFooters = headersFooters;
    }

    @Override
    public void addPageBreak(String pageClass) throws IOException {

    }

    /**
     * Runs twice: first during the export, then from convert with page numbers known. The first
     * run stores totalPageCount; the second puts that value back, so counting restarts from the
     * same point instead of from the total reached after all later pages.
     */
    @Override
    public void addTableOfContents() throws ContentExporterException {
        if (isCalculateTOCPageNumbers) {
            this.totalPageCount = this.numberOfPagesBeforeTOC;
        } else {
            this.numberOfPagesBeforeTOC = this.totalPageCount;
        }
        isTableOfContents = true;
        tocOfTOC = getTocOfTOC(formatting.getTocLevel());
        File intermediateHtmlContentFile = getIntermediateHtmlContentFile(TOC_HTML_FILE_NAME);
        try (BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(intermediateHtmlContentFile)) {
            intermediateHtmlWriter.println(getPageHeadContent(headContent, ConfluencePage.TABLE_OF_CONTENTS_PAGE_ID));
            if (null != headersFooters)
                intermediateHtmlWriter.println(headersFooters);
            HtmlTagBuilder tagBuilder = HtmlTagBuilder.DIV().classs("page").classs("table-of-contents");
            // Any mode other than FLAT adds the "hierarchical" class.
            if (formatting.getTocMode() != TocMode.FLAT)
                tagBuilder.classs("hierarchical");
            intermediateHtmlWriter.println(tagBuilder);
            intermediateHtmlWriter.println(HtmlTagBuilder.tag("h1") + escaper.escapeHtml4(formatting.getTocTitle()) + HtmlTagBuilder.tagClose("h1"));
            List<Integer> counter = new ArrayList<>();
            // counter starts empty and is handed to printToc to track numbering while it walks the
            // tree.
            printToc(intermediateHtmlWriter, toc, counter);
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.BODY_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.HTML_CLOSE);
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }

        // The PDF is rewritten on each run, so convert merges the version with real page numbers.
        File pdfFile = getFileByName(TOC_PDF_FILE_NAME);
        convertHtmlToPdf(getFileByName(TOC_HTML_FILE_NAME), formatting, pdfFile);
    }

    /**
     * A pageId of -1 gets an empty bookmarks value; any other id gets the bookmark markup from
     * getBookmarksForPage.
     */
    private String getPageHeadContent(String template, long pageId) throws ContentExporterException {
        try {
            return new VelocityTemplate(exportContext.getResourceLoader().getVelocityEngine(), template)
                    .put("bookmarks", pageId == -1 ? "" : getBookmarksForPage(pageId))
                    .merge();
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    /**
     * Output is one bookmarks element: first the nested TOC bookmarks for the page, then the
     * page's remaining URL bookmarks. Names already printed from the tree are collected so they
     * are not printed twice.
     */
    private String printBookmarks(List<Node> tocNodes, long pageId) {
        StringBuilder bookmarksBuilder = new StringBuilder();
        bookmarksBuilder.append(HtmlTagBuilder.tag(BOOKMARKS_TAG));
        Set<String> printedBookmarks = printTocBookmarks(tocNodes, pageId, bookmarksBuilder);
        printNonTocBookmarks(printedBookmarks, pageId, bookmarksBuilder);
        bookmarksBuilder.append(HtmlTagBuilder.tagClose(BOOKMARKS_TAG));
        return bookmarksBuilder.toString();
    }

    private void printNonTocBookmarks(Set<String> printedBookmarks, long pageId, StringBuilder bookmarksBuilder) {
        Map<String, String> urlBookmarksOnPage = bookmarks.getUrlBookmarksByPageId(pageId);
        // joining always adds the container's opening and closing tags, even when no bookmarks are
        // left, so the container is present on every page.
        bookmarksBuilder.append(urlBookmarksOnPage.values()
                .stream()
                .filter(bookmarkName -> !printedBookmarks.contains(bookmarkName))
                .map(bookmarkName -> printBookmarkTag(bookmarkName) + HtmlTagBuilder.tagClose(BOOKMARK_TAG))
                .collect(Collectors.joining("", printBookmarkTag("tobedeletedbookmarks"), String.valueOf(HtmlTagBuilder.tagClose(BOOKMARK_TAG))))); // Bookmarks not in the TOC are wrapped in a container bookmark meant to be deleted
    }

    /**
     * Walks the tree depth-first and opens a bookmark tag for each node on this page; a tag stays
     * open until a later node at the same or a shallower level closes it, so child headers nest
     * inside their parent. For levels 1,2,2,1: open; open; close one and open; close two and open;
     * then the end closes one. That is four tags opened and four closed.
     */
    private Set<String> printTocBookmarks(List<Node> tocNodes, long pageId, StringBuilder bookmarksBuilder) {
        Set<String> result = new HashSet<>();
        if (null != tocNodes) {
            int prevLevel = 0;
            int firstLevel = 0;
            boolean firstNode = true;
            for (Node tocNode : tocNodes) {
                // Nodes without a page id never match, but their headers are still searched below.
                boolean needThis = null != tocNode.getPageId() && pageId == tocNode.getPageId();
                if (needThis) {
                    if (firstNode) {
                        firstNode = false;
                        firstLevel = tocNode.getLevel();
                    } else if (tocNode.getLevel() <= prevLevel) {
                        printClosingTags(bookmarksBuilder, tocNode.getLevel(), prevLevel);
                    }
                    prevLevel = tocNode.getLevel();
                    bookmarksBuilder.append(printBookmarkTag(tocNode.getTarget()));
                    result.add(tocNode.getTarget());
                }
                // The recursive call writes into the same builder while this node's tag is still
                // open and closes its own tags before returning.
                result.addAll(printTocBookmarks(tocNode.getHeaders(), pageId, bookmarksBuilder));
            }
            // Closes every level from the first matched node to the last one, which balances the
            // tags opened in this list.
            if (!firstNode) {
                printClosingTags(bookmarksBuilder, firstLevel, prevLevel);
            }
        }
        return result;
    }

    /**
     * Appends shallowLevel - deepLevel + 1 closing tags, or none when the first argument is
     * greater than the second.
     */
    private void printClosingTags(StringBuilder bookmarksBuilder, int deepLevel, int shallowLevel) {
        IntStream.rangeClosed(deepLevel, shallowLevel)
                .forEach(level -> bookmarksBuilder.append(HtmlTagBuilder.tagClose(BOOKMARK_TAG)));
    }

    /**
     * The tag links to an anchor of the same name, so each bookmark points at its own heading.
     */
    private String printBookmarkTag(String bookmarkName) {
        return HtmlTagBuilder.tag(BOOKMARK_TAG).attribute("name", bookmarkName).href("#" + bookmarkName).toString();
    }

    @Override
    public void addFrontCover(ConfluencePage frontCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        this.frontCoverPage = frontCoverPage;
        tocOfFrontCover = getTocOfFrontCover(formatting.getTocLevel());
        addContent(frontCoverPage, title, rootNode, "cover-page", "front-cover");
    }

    @Override
    public void addBackCover(ConfluencePage backCoverPage, String title, TagNode rootNode) throws ContentExporterException {
        this.backCoverPage = backCoverPage;
        tocOfBackCover = getTocOfBackCover(formatting.getTocLevel());
        addContent(backCoverPage, title, rootNode, "cover-page", "back-cover");
    }

    @Override
    public void addPage(ConfluencePage content, String title, TagNode rootNode) throws ContentExporterException {
        addContent(content, title, rootNode, "page", "wiki-page");
    }

    /**
     * Each page is written to HTML, then converted to "page<targetId>.pdf" in the working
     * directory, which is the name convert later reads back.
     */
    private void addContent(ConfluencePage content, String title, TagNode rootNode, String... extraClasses) throws ContentExporterException {
        File htmlFile = writeHtmlFile(content, title, rootNode, extraClasses);
        File pdfFile = getFileByName(getPdfFileName(content.getTargetId()));
        File finalOutputFile = convertHtmlToPdf(htmlFile, formatting, pdfFile);
        // Only pages with a positive target id get their bookmark page numbers recorded for the
        // table of contents.
        if (content.getTargetId() > 0) {
            // Not needed for cover pages
            addBookmarkPageNumbers(finalOutputFile);
        }
    }

    /**
     * Loads the converted PDF using temporary files instead of main memory and stores its bookmark
     * page numbers under the file name, which getTargetPageNumber matches against
     * documentsPageCount.
     */
    private void addBookmarkPageNumbers(File pdfFile) throws ContentExporterException {
        try (PDDocument document = PDDocument.load(pdfFile, MemoryUsageSetting.setupTempFileOnly())) {
            bookmarksPageNumber.put(pdfFile.getName(), PDFHelper.getAllBookmarkedPageNumber(document));
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    private File getFileByName(String fileName) {
        return new File(exportContext.getWorkingDirectory(), fileName);
    }

    /**
     * Page head with bookmarks and headers/footers first, then a div with the given classes around
     * the title and body, then closing tags. If writing fails, IOException becomes
     * ContentExporterException.
     */
    private File writeHtmlFile(ConfluencePage content, String title, TagNode rootNode, String... extraClasses) throws ContentExporterException {
        try {
            File intermediateHtmlContentFile = getIntermediateHtmlContentFile(content);
            try (BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(intermediateHtmlContentFile)) {
                intermediateHtmlWriter.println(getPageHeadContent(headContent, content.getTargetId()));
                if (null != headersFooters)
                    intermediateHtmlWriter.println(headersFooters);
                intermediateHtmlWriter.println(HtmlTagBuilder.DIV().classs(extraClasses));
                // Classes are added to the headings in the body node before the body is written,
                // so the HTML written next includes them.
                TagNode bodyNode = rootNode.findElementByName("body", true);
                addCssClassToHeaders(bodyNode, content);
                write(intermediateHtmlWriter, title, getBody(rootNode));
                intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
                intermediateHtmlWriter.println(HtmlTagBuilder.BODY_CLOSE);
                intermediateHtmlWriter.println(HtmlTagBuilder.HTML_CLOSE);
            }
            return intermediateHtmlContentFile;
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
    }

    /**
     * Creates an empty file when none exists and fails if creation is refused; an existing file is
     * returned as it is.
     */
    private File getIntermediateHtmlContentFile(String filename) throws ContentExporterException {
        try {
            File intermediateHtmlContentFile = new File(exportContext.getWorkingDirectory(), filename);
            if (!intermediateHtmlContentFile.exists()) {
                if (!intermediateHtmlContentFile.createNewFile())
                    throw new ContentExporterException("Could not create file " + intermediateHtmlContentFile.getAbsolutePath());
            }
            return intermediateHtmlContentFile;
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
    }

    private File getIntermediateHtmlContentFile(ConfluencePage content) throws ContentExporterException {
        return getIntermediateHtmlContentFile(getHtmlFileName(content.getTargetId()));
    }

    /**
     * The table of contents is rendered again here with page numbers turned on, and only after
     * that is its PDF opened for merging. Streams are added in merge order: front cover, table of
     * contents, content pages in the order of pages, back cover.
     */
    @Override
    public File convert(File sourceFile) throws ContentExporterException {
        List<InputStream> sources = new ArrayList<>();
        File outputFile = createOutputFile(sourceFile, "pdf");
        try {
            if (frontCoverPage != null) {
                sources.add(createFileInputStream(frontCoverPage));
            }
            if (isTableOfContents) {
                isCalculateTOCPageNumbers = true;
                addTableOfContents();
                sources.add(createFileInputStream(TOC_PDF_FILE_NAME));
            }
            for (ConfluencePage page : pages) {
                sources.add(createFileInputStream(page));
            }
            if (backCoverPage != null) {
                sources.add(createFileInputStream(backCoverPage));
            }

            // The merged PDF is held in memory, copied to the output file, then reopened to
            // rewrite links and bookmarks.
            InputStream mergedIS = merge(sources);
            FileUtils.copyInputStreamToFile(mergedIS, outputFile);
            updateLinkAndBookmarks(outputFile);
            return outputFile;
        } catch (IOException e) {
            throw new ContentExporterException(e);
        } finally {
            // Also reached when the table of contents or a later page PDF fails before merge.
            sources.forEach(IOUtils::closeQuietly);
        }
    }

    /**
     * Inner links get the PDF_MERGE link prefix. Then bookmarks that isDeleteAble accepts are
     * removed, the rest are retitled by page title, and the file is saved over itself.
     */
    private void updateLinkAndBookmarks(File pdfFile) throws ContentExporterException {
        try (PDDocument document = PDDocument.load(pdfFile, MemoryUsageSetting.setupTempFileOnly())) {
            PDFHelper.updateInnerDocumentLinks(document, OutputFormat.PDF_MERGE.getLinkPrefix(DOES_NOT_MATTER_WHAT_PAGE));
            PDFHelper.deleteUnneededBookmarks(document, bookmarks::isDeleteAble);
            PDFHelper.updateBookmarks(document, bookmarks::getPageTitleByBookmark);
            document.save(pdfFile);
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
    }

    private FileInputStream createFileInputStream(ConfluencePage content) throws IOException {
        return createFileInputStream(getPdfFileName(content.getTargetId()));
    }

    private FileInputStream createFileInputStream(String filename) throws IOException {
        return new FileInputStream(getFileByName(filename));
    }

    /**
     * The subject is taken from the same documentTitle entry as the title. Schema and serializer
     * failures are wrapped in IOException so convert reports them like any other I/O failure. The
     * source streams are closed here whether the merge succeeds or fails.
     */
    private InputStream merge(List<InputStream> sources) throws IOException {
        Metadata metadata = exportContext.getMetadata();
        String title = metadata.get("documentTitle").toString();
        String creator = metadata.get("creatorFullName").toString();
        String subject = metadata.get("documentTitle").toString();

        // The COS stream holds the XMP metadata and must stay open until mergeDocuments has
        // written it into the destination, so it is owned by this block rather than by
        // createXMPMetadata.
        try (COSStream cosStream = new COSStream();
             ByteArrayOutputStream mergedPDFOutputStream = new ByteArrayOutputStream()) {

            PDFMergerUtility pdfMerger = createPDFMergerUtility(sources, mergedPDFOutputStream);
            PDDocumentInformation pdfDocumentInfo = createPDFDocumentInfo(title, creator, subject);
            PDMetadata xmpMetadata = createXMPMetadata(cosStream, title, creator, subject);

            pdfMerger.setDestinationDocumentInformation(pdfDocumentInfo);
            pdfMerger.setDestinationMetadata(xmpMetadata);

            logger.info("Merging " + sources.size() + " source documents into one PDF");
            // Temporary files, not main memory, hold the merge's working data; the result still
            // goes to the in-memory destination stream.
            pdfMerger.mergeDocuments(MemoryUsageSetting.setupTempFileOnly());
            logger.info("PDF merge successful, size = {" + mergedPDFOutputStream.size() + "} bytes");

            return new ByteArrayInputStream(mergedPDFOutputStream.toByteArray());
        } catch (BadFieldValueException | TransformerException e) {
            throw new IOException("PDF merge problem", e);
        } finally {
            sources.forEach(IOUtils::closeQuietly);
        }
    }

    private PDFMergerUtility createPDFMergerUtility(List<InputStream> sources, ByteArrayOutputStream mergedPDFOutputStream) {
        logger.info("Initialising PDF merge utility");

        PDFMergerUtility pdfMerger = new PDFMergerUtility();
        pdfMerger.addSources(sources);
        pdfMerger.setDestinationStream(mergedPDFOutputStream);

        return pdfMerger;
    }

    private PDDocumentInformation createPDFDocumentInfo(String title, String creator, String subject) {
        logger.info("Setting document info (title, author, subject) for merged PDF");

        PDDocumentInformation documentInformation = new PDDocumentInformation();
        documentInformation.setTitle(title);
        documentInformation.setAuthor(creator);
        documentInformation.setSubject(subject);

        return documentInformation;
    }

    /**
     * The metadata declares PDF/A part 1, conformance B, and sets Dublin Core title, creator and
     * description. It also sets the same timestamp as create, modify and metadata date, and uses
     * the creator name as creator tool.
     */
    private PDMetadata createXMPMetadata(COSStream cosStream, String title, String creator, String subject) throws BadFieldValueException, TransformerException, IOException {
        logger.info("Setting XMP metadata (title, author, subject) for merged PDF");

        XMPMetadata xmpMetadata = XMPMetadata.createXMPMetadata();
        // Define PDF/A identification.
        PDFAIdentificationSchema pdfaSchema = xmpMetadata.createAndAddPFAIdentificationSchema();
        pdfaSchema.setPart(1);
        pdfaSchema.setConformance("B");

        // Create Dublin Core schema and set title, creator and description
        DublinCoreSchema dublinCoreSchema = xmpMetadata.createAndAddDublinCoreSchema();
        dublinCoreSchema.setTitle(title);
        dublinCoreSchema.addCreator(creator);
        dublinCoreSchema.setDescription(subject);

        // Create XMP Basic schema and set create date, modify date, metadata date and creator tool
        XMPBasicSchema basicSchema = xmpMetadata.createAndAddXMPBasicSchema();
        Calendar creationDate = Calendar.getInstance();
        basicSchema.setCreateDate(creationDate);
        basicSchema.setModifyDate(creationDate);
        basicSchema.setMetadataDate(creationDate);
        basicSchema.setCreatorTool(creator);

        PDMetadata metadata;
        // The XMP is serialized to a byte buffer, copied into the COS stream, and wrapped as
        // PDMetadata while the stream writer is still open.
        try (ByteArrayOutputStream xmpOutputStream = new ByteArrayOutputStream()) {
            try (OutputStream cosXMPStream = cosStream.createOutputStream()) {
                new XmpSerializer().serialize(xmpMetadata, xmpOutputStream, true);
                cosXMPStream.write(xmpOutputStream.toByteArray());
                metadata = new PDMetadata(cosStream);
            }
        }
        return metadata;
    }
}
