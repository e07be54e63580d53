/*
 * Renders every exported item as its own HTML file and PDF in the working directory, then joins
 * them into one PDF. Covers and wiki pages each go through writeHtmlFile and convertHtmlToPdf as
 * they are added. For positive target ids, the bookmark page numbers of the resulting PDF are then
 * stored under its file name. The table of contents is rendered when requested and again inside
 * convert; by then getTargetPageNumber no longer returns a placeholder and adds each file's start
 * page to those stored numbers. convert merges front cover, table of contents, pages and back
 * cover in that order, adds document and XMP metadata, and rewrites links and bookmarks in the
 * final file.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.BufferedFileWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.FilePageCount;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.Metadata;
import hu.evbeno.plugin.confluence.contentexporter.model.Node;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.TocMode;
import hu.evbeno.plugin.confluence.contentexporter.util.HtmlUtil;
import hu.evbeno.plugin.confluence.contentexporter.util.PDFHelper;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance carries state across one export. start must run before any page or table of contents
 * is written, because both merge the stored head content, and the stored trees and bookmark page
 * numbers are read back later by convert.
 */
public class PdfMergeWriter extends AbstractPdfWriter {

    private final static Logger logger = LoggerFactory.getLogger(PdfMergeWriter.class);

    /**
     * Fixed names in the working directory; the second rendering of the table of contents writes
     * to the same two files, and convert reads the PDF one.
     */
    private static final String TOC_HTML_FILE_NAME = "table-of-contents.html";
    private static final String TOC_PDF_FILE_NAME = "table-of-contents.pdf";

    /**
     * Velocity template text from start, merged per page with that page's bookmark markup.
     */
    private String headContent;
    private ConfluencePage frontCoverPage;
    private ConfluencePage backCoverPage;
    /**
     * Set once addTableOfContents has run; it tells convert to re-render the table of contents and
     * include its PDF in the merge.
     */
    private boolean isTableOfContents = false;
    /**
     * Markup written after the head of every later page and table-of-contents HTML; null means
     * nothing is written.
     */
    private String headersFooters;
    /**
     * False during the first rendering, so target page numbers print as the placeholder; convert
     * sets it before re-rendering the table of contents.
     */
    private boolean isCalculateTOCPageNumbers = false;
    /**
     * Maps a page PDF file name to its bookmark names and the page each sits on inside that file,
     * filled by addBookmarkPageNumbers.
     */
    private final Map<String, Map<String, Integer>> bookmarksPageNumber = new HashMap<>();
    /**
     * The totalPageCount saved at the first table-of-contents rendering, restored before the
     * second.
     */
    private Integer numberOfPagesBeforeTOC;

    public PdfMergeWriter(FontRepository fontRepository, ExportProfileRepository profileRepository, Formatting formatting, Bookmarks bookmarks,
        List<? extends ConfluencePage> pages, ContentStore contentStore) {
        super(formatting, bookmarks, pages, profileRepository, fontRepository, contentStore);
    }

    private String getHtmlFileName(long contentId) {
        return getFileName(contentId, "html");
    }

    private String getPdfFileName(long contentId) {
        return getFileName(contentId, "pdf");
    }

    /**
     * Names files by target id, for example id 42 gives page42.html and page42.pdf, so convert can
     * reopen an item's PDF from its id alone.
     */
    private String getFileName(long contentId, String extension) {
        return "page" + contentId + "." + extension;
    }

    @Override
    public void start(String headContent) throws IOException {
        this.headContent = headContent;
        toc = getToc(formatting.getTocLevel());
    }

    /**
     * Builds a one-entry tree for the front cover via getNode, turning its IOException into
     * ContentExporterException; getBookmarksForPage reads it for the cover's id.
     */
    private List<Node> getTocOfFrontCover(int limit) throws ContentExporterException {
        List<Node> toc = new ArrayList<>();
        try {
            toc.add(getNode(limit, toc, frontCoverPage));
            return toc;
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
    }

    /**
     * Builds a single level-1 node whose name and target are both the bookmark registered for the
     * table-of-contents URL, tagged with the table-of-contents page id so printTocBookmarks
     * matches it on that page.
     */
    private List<Node> getTocOfTOC(int limit) {
        List<Node> toc = new ArrayList<>();
        String tocBookmark = bookmarks.getBookmarkByUrl("http://tableofcontents/");
        Node tocHeaderNode = new Node(tocBookmark, tocBookmark, 1, 1);
        tocHeaderNode.setPageId(ConfluencePage.TABLE_OF_CONTENTS_PAGE_ID);
        toc.add(tocHeaderNode);
        return toc;
    }

    private List<Node> getTocOfBackCover(int limit) throws ContentExporterException {
        List<Node> toc = new ArrayList<>();
        try {
            toc.add(getNode(limit, toc, backCoverPage));
            return toc;
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
    }

    @Override
    public String getBookmarks() throws ContentExporterException {
        return "$bookmarks";
    }

    @Override
    public boolean doWeNeedSecondRound() {
        boolean result = false;
        if(formatting != null){
            result = formatting.isTotalPageCountNeeded();
        }
        return result;
    }

    /**
     * The three special page ids each have their own one-entry tree; every other id searches the
     * main tree.
     */
    private String getBookmarksForPage(long pageId) throws ContentExporterException {
        String result;
        if (pageId == ConfluencePage.FRONT_COVER_PAGE_ID) {
            result = printBookmarks(tocOfFrontCover, pageId);
        } else if (pageId == ConfluencePage.TABLE_OF_CONTENTS_PAGE_ID) {
            result = printBookmarks(tocOfTOC, pageId);
        } else if (pageId == ConfluencePage.BACK_COVER_PAGE_ID) {
            result = printBookmarks(tocOfBackCover, pageId);
        } else {
            result = printBookmarks(toc, pageId);
        }
        return result;
    }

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
        return "XXXX";
    }

    @Override
    public void finish() throws IOException {
        // nothing to be done here
    }

    @Override
    public void addPageNumbersStartFromSection() throws IOException {
        logger.debug("Called addPageNumbersStartFromSection when isPageCountingFinished is " + this.isPageCountingFinished);
        // Counting is switched on only while it is not yet finished, so a call after
        // closePageNumbersStartFromSection has no effect.
        if (!isPageCountingFinished){
            isPageCountingActive = true;
            logger.debug("isPageCountingActive have been set true.");
        }
    }

    @Override
    public void closePageNumbersStartFromSection() throws IOException {
        logger.debug("Called closePageNumbersStartFromSection.");
        isPageCountingFinished = true;
        isPageCountingActive = false;
    }

    @Override
    public void addHeadersFooters(String headersFooters) throws IOException {
        this.headersFooters = headersFooters;
    }

    @Override
    public void addPageBreak(String pageClass) throws IOException {
        // Not needed
    }

    @Override
    public void addTableOfContents() throws ContentExporterException {
        // The first call saves totalPageCount; the second call, from convert, restores it, so the
        // re-rendered table of contents starts from the same count as the first.
        if (isCalculateTOCPageNumbers) {
            totalPageCount = numberOfPagesBeforeTOC;
        } else {
            numberOfPagesBeforeTOC = totalPageCount;
        }
        isTableOfContents = true;
        // TOC entry for the table of contents page itself
        tocOfTOC = getTocOfTOC(formatting.getTocLevel());

        //Create Html content, it will be converted to PDF later
        File intermediateHtmlContentFile = getIntermediateHtmlContentFile(TOC_HTML_FILE_NAME);
        try (BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(intermediateHtmlContentFile)) {
            // HTML part
            intermediateHtmlWriter.println(getPageHeadContent(headContent, ConfluencePage.TABLE_OF_CONTENTS_PAGE_ID));
            if (null != headersFooters) {
                intermediateHtmlWriter.println(headersFooters);
            }
            // Classes page and table-of-contents always apply; hierarchical is added for every
            // mode except FLAT.
            HtmlTagBuilder tagBuilder = HtmlTagBuilder.DIV().classs("page").classs("table-of-contents");
            if (formatting.getTocMode() != TocMode.FLAT) {
                tagBuilder.classs("hierarchical");
            }
            intermediateHtmlWriter.println(tagBuilder);
            intermediateHtmlWriter.println(HtmlTagBuilder.tag("h1") +
                    escaper.escapeHtml4(formatting.getTocTitle()) +
                    HtmlTagBuilder.tagClose("h1"));

            List<Integer> counter = new ArrayList<>();
            printToc(intermediateHtmlWriter, toc, counter);

            // HTML close tags
            intermediateHtmlWriter.println(HtmlTagBuilder.DIV_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.BODY_CLOSE);
            intermediateHtmlWriter.println(HtmlTagBuilder.HTML_CLOSE);
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }

        // The file just written is looked up again by name and converted to the fixed
        // table-of-contents PDF that convert merges.
        File pdfFile = getFileByName(TOC_PDF_FILE_NAME);
        convertHtmlToPdf(getFileByName(TOC_HTML_FILE_NAME), formatting, pdfFile);
    }

    /**
     * Id -1 gets an empty bookmarks value. Any failure, template errors included, is wrapped in
     * ContentExporterException.
     */
    private String getPageHeadContent(String template, long pageId) throws ContentExporterException {
        try {
            return new VelocityTemplate(exportContext.getResourceLoader().getVelocityEngine(), template)
                .put("bookmarks", pageId == -1 ? "" : getBookmarksForPage(pageId)).merge();
        } catch (Exception e) {
            throw new ContentExporterException(e);
        }
    }

    /**
     * Produces a bookmarks element holding the page's table-of-contents bookmarks nested by level,
     * then a tobedeletedbookmarks group with the page's other URL bookmarks, skipping names
     * already printed.
     */
    private String printBookmarks(List<Node> tocNodes, long pageId) {
        StringBuilder bookmarksBuilder = new StringBuilder();
        bookmarksBuilder.append(HtmlTagBuilder.tag("bookmarks"));

        Set<String> printedBookmarks = printTocBookmarks(tocNodes, pageId, bookmarksBuilder);

        printNonTocBookmarks(printedBookmarks, pageId, bookmarksBuilder);

        bookmarksBuilder.append(HtmlTagBuilder.tagClose("bookmarks"));
        return bookmarksBuilder.toString();
    }

    private void printNonTocBookmarks(Set<String> printedBookmarks, long pageId, StringBuilder bookmarksBuilder) {
        // Print deleted bookmarks in advance, so that they can be erased easily later
        Map<String, String> urlBookmarksOnPage = bookmarks.getUrlBookmarksByPageId(pageId);
        // The joining prefix and suffix always emit the group wrapper, even when no bookmark is
        // left, and each member is closed at once so none nests.
        bookmarksBuilder.append(urlBookmarksOnPage.values().stream()
            .filter(bookmarkName -> !printedBookmarks.contains(bookmarkName))
            .map(bookmarkName -> printBookmarkTag(bookmarkName) + HtmlTagBuilder.tagClose("bookmark"))
            .collect(Collectors.joining("", printBookmarkTag("tobedeletedbookmarks"),
                String.valueOf(HtmlTagBuilder.tagClose("bookmark")))));
    }

    /**
     * Recursive, and each call keeps its own level state. It opens a bookmark tag for each node on
     * this page without closing it, so deeper entries nest inside, and it visits every node's
     * headers even when the node belongs to another page. Returns all targets printed at this
     * level and below; null input gives an empty set.
     */
    private Set<String> printTocBookmarks(List<Node> tocNodes, long pageId, StringBuilder bookmarksBuilder) {
        Set<String> result = new HashSet<>();
        if (null != tocNodes) {
            int prevLevel = 0;
            int firstLevel = 0;
            boolean firstNode = true;
            for (Node tocNode : tocNodes) {
                // A node without a page id never matches.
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
                result.addAll(printTocBookmarks(tocNode.getHeaders(), pageId, bookmarksBuilder));
            }

            // Closes what is still open from the first matched level to the last; if nothing
            // matched, nothing is closed.
            if (!firstNode) {
                printClosingTags(bookmarksBuilder, firstLevel, prevLevel);
            }
        }
        return result;
    }

    /**
     * Appends one closing tag per level from deepLevel to shallowLevel inclusive, so 1 and 3 give
     * three; when deepLevel exceeds shallowLevel the range is empty and nothing is appended.
     */
    private void printClosingTags(StringBuilder bookmarksBuilder, int deepLevel, int shallowLevel) {
        IntStream.rangeClosed(deepLevel, shallowLevel)
            .forEach(level -> bookmarksBuilder.append(HtmlTagBuilder.tagClose("bookmark")));
    }

    /**
     * Only the opening tag is built; callers add the closing tag. The href points at the
     * in-document anchor of the same name.
     */
    private String printBookmarkTag(String bookmarkName) {
        return HtmlTagBuilder.tag("bookmark").attribute("name", bookmarkName)
            .href("#" + bookmarkName).toString();
    }

    @Override
    public void addFrontCover(final ConfluencePage frontCoverPage, final String title, TagNode rootNode)
        throws ContentExporterException {
        // The cover and its tree must be set before addContent, whose head content asks
        // getBookmarksForPage for this tree; convert later puts this cover first.
        this.frontCoverPage = frontCoverPage;
        tocOfFrontCover = getTocOfFrontCover(formatting.getTocLevel());

        addContent(frontCoverPage, title, rootNode, "cover-page", "front-cover");
    }

    @Override
    public void addBackCover(final ConfluencePage backCoverPage, final String title, TagNode rootNode)
        throws ContentExporterException {
        // Same order as the front cover: the tree exists before addContent needs it, and convert
        // appends this cover last.
        this.backCoverPage = backCoverPage;
        tocOfBackCover = getTocOfBackCover(formatting.getTocLevel());

        addContent(backCoverPage, title, rootNode, "cover-page", "back-cover");
    }

    @Override
    public void addPage(final ConfluencePage content, final String title, TagNode rootNode) throws ContentExporterException {
        addContent(content, title, rootNode, "page", "wiki-page");
    }

    /**
     * Only positive target ids get their bookmark page numbers recorded, so only those files can
     * resolve page numbers in the table of contents.
     */
    private void addContent(ConfluencePage content, String title, TagNode rootNode, String... extraClasses)
            throws ContentExporterException {
        File htmlFile = writeHtmlFile(content, title, rootNode, extraClasses);
        File pdfFile = getFileByName(getPdfFileName(content.getTargetId()));
        File finalOutputFile = convertHtmlToPdf(htmlFile, formatting, pdfFile);
        if (content.getTargetId() > 0) {
            addBookmarkPageNumbers(finalOutputFile);
        }
    }

    /**
     * Loads with temp-file buffering and stores the bookmark map under the file name, replacing
     * any earlier map for that name.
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
     * The body is looked up recursively, and list labelling and header classes are applied to it
     * before the content is written; extraClasses go on the wrapping div.
     */
    private File writeHtmlFile(ConfluencePage content, final String title, TagNode rootNode, String... extraClasses)
        throws ContentExporterException {
        try {
            File intermediateHtmlContentFile = getIntermediateHtmlContentFile(content);
            try (BufferedFileWriter intermediateHtmlWriter = new BufferedFileWriter(intermediateHtmlContentFile)) {
                // HTML part
                intermediateHtmlWriter.println(getPageHeadContent(headContent, content.getTargetId()));
                if (null != headersFooters) {
                    intermediateHtmlWriter.println(headersFooters);
                }
                intermediateHtmlWriter.println(HtmlTagBuilder.DIV().classs(extraClasses));

                // -- contents --
                TagNode bodyNode = rootNode.findElementByName("body", true);

                HtmlUtil.labelUnorderedLists(bodyNode, 0);

                addCssClassToHeaders(bodyNode, content);

                write(intermediateHtmlWriter, title, getBody(rootNode));

                // HTML close tags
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
     * Reuses an existing file of that name or creates it; a failed creation becomes a
     * ContentExporterException naming the path.
     */
    private File getIntermediateHtmlContentFile(String filename) throws ContentExporterException {
        try {
            File intermediateHtmlContentFile = new File(exportContext.getWorkingDirectory(), filename);
            if (!intermediateHtmlContentFile.exists() && !intermediateHtmlContentFile.createNewFile()) {
                throw new ContentExporterException(String.format("Could not create file %s", intermediateHtmlContentFile.getAbsolutePath()));
            }
            return intermediateHtmlContentFile;
        } catch (IOException ioe) {
            throw new ContentExporterException(ioe);
        }
    }

    private File getIntermediateHtmlContentFile(ConfluencePage content) throws ContentExporterException {
        return getIntermediateHtmlContentFile(getHtmlFileName(content.getTargetId()));
    }

    @Override
    public File convert(File sourceFile) throws ContentExporterException {
        // The actual convert process started here
        List<InputStream> sources = new ArrayList<>();
        File outputFile = createOutputFile(sourceFile, "pdf");
        try {
            if (frontCoverPage != null) {
                sources.add(createFileInputStream(frontCoverPage));
            }
            if (isTableOfContents) {
                // The flag must be set before addTableOfContents, so that the saved page count is
                // restored and getTargetPageNumber returns real numbers.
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

            //Merge PDFs into one file and copy to file given as an output argument
            FileUtils.copyInputStreamToFile(merge(sources), outputFile);
            // Runs on the saved output file, because the links and bookmarks it rewrites span all
            // merged documents.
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
     * Rewrites inner links with the merge format's prefix, drops the bookmarks that isDeleteAble
     * accepts, retitles the rest from their page titles, and saves over the same file.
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
     * documentTitle and creatorFullName must be present, since toString is called on what get
     * returns; the title also serves as subject. The merged PDF is held fully in memory and
     * returned as a byte stream, and the sources are closed here whatever the outcome.
     */
    private InputStream merge(List<InputStream> sources) throws IOException {
        Metadata metadata = exportContext.getMetadata();
        String title = metadata.get("documentTitle").toString();
        String creator = metadata.get("creatorFullName").toString();
        String subject = metadata.get("documentTitle").toString();

        try (COSStream cosStream = new COSStream();
             ByteArrayOutputStream mergedPDFOutputStream = new ByteArrayOutputStream()) {
            // Instantiating PDFMergerUtility class
            PDFMergerUtility pdfMerger = createPDFMergerUtility(sources, mergedPDFOutputStream);

            // Create a document information object
            PDDocumentInformation pdfDocumentInfo = createPDFDocumentInfo(title, creator, subject);

            // Create an XMP Metadata object
            PDMetadata xmpMetadata = createXMPMetadata(cosStream, title, creator, subject);

            pdfMerger.setDestinationDocumentInformation(pdfDocumentInfo);
            pdfMerger.setDestinationMetadata(xmpMetadata);

            // Merge sources into one document
            logger.info("Merging " + sources.size() + " source documents into one PDF");
            // Merging must happen inside this block, because the XMP metadata reads the COSStream,
            // which is closed when the block ends.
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
     * Declares PDF/A-1b identification and Dublin Core title, creator and description. One
     * timestamp is shared by the creation, modification and metadata dates, and the creator name
     * also fills the creator tool field.
     */
    private PDMetadata createXMPMetadata(COSStream cosStream, String title, String creator, String subject)
        throws BadFieldValueException, TransformerException, IOException {

        logger.info("Setting XMP metadata (title, author, subject) for merged PDF");
        XMPMetadata xmpMetadata = XMPMetadata.createXMPMetadata();
        PDFAIdentificationSchema pdfaSchema = xmpMetadata.createAndAddPFAIdentificationSchema();
        pdfaSchema.setPart(1);
        pdfaSchema.setConformance("B");
        DublinCoreSchema dublinCoreSchema = xmpMetadata.createAndAddDublinCoreSchema();
        dublinCoreSchema.setTitle(title);
        dublinCoreSchema.addCreator(creator);
        dublinCoreSchema.setDescription(subject);

        // create and add XMP data
        XMPBasicSchema basicSchema = xmpMetadata.createAndAddXMPBasicSchema();
        Calendar creationDate = Calendar.getInstance();
        basicSchema.setCreateDate(creationDate);
        basicSchema.setModifyDate(creationDate);
        basicSchema.setMetadataDate(creationDate);
        basicSchema.setCreatorTool(creator);

        // The XMP packet is serialized to bytes first and then copied into the COSStream, whose
        // output stream is closed on leaving this block, before the merge uses the returned
        // metadata.
        try (ByteArrayOutputStream xmpOutputStream = new ByteArrayOutputStream();
             OutputStream cosXMPStream = cosStream.createOutputStream()){
            new XmpSerializer().serialize(xmpMetadata, xmpOutputStream, true);
            cosXMPStream.write(xmpOutputStream.toByteArray());
            return new PDMetadata(cosStream);
        }
    }
}
