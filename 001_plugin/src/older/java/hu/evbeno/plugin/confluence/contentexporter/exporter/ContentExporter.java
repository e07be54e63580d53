/*
 * Exports a selection of wiki pages into one document: extract fetches each selected page and
 * saves its body into a per-export working directory, and export then feeds those pages through
 * page processors and an OutputWriter before converting the result. The constructor creates the
 * working directory and the per-export state. Callers must run extract before export, because
 * export reads the first page and the bookmark fragments that extract saved. Failures in any phase
 * are recorded in the shared OperationResult, and each later phase checks it before doing work.
 * Progress and Statistics are updated along the way so callers can poll them, and cleanup removes
 * the working directory once the output has been used.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.css.CssBuilder;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriterFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.CustomFieldPageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.FontResizingTablePageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.LinkProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessorAction;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.StyleExtractorProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.SvgPageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.WordBreakingTablePageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.TrustedKeyMissingException;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.Metadata;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersAreaFrom;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersAreaTo;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;
import hu.evbeno.plugin.util.Escaper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.Utils;
import org.htmlcleaner.XmlSerializer;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * Subclasses supply the fetchers, loaders and parameters through the constructor, and they may
 * override createPageProcessors. The export flow itself is driven by the public methods extract,
 * export and cleanup.
 */
public abstract class ContentExporter {
    private static final Logger logger = Logger.getLogger(ContentExporter.class);
    public static final String COMBINED_CSS_FILENAME = "combined.css";

    private static final String OUTPUT_FILENAME_DATE_FORMAT = "yyyyMMdd_HHmmss";

    /**
     * This is shared by all exporters and only read inside the synchronized createUniqueExportId,
     * together with downloadCounter.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * These are the cleaner properties used by generateBookmarksForPage when it HTML-escapes page
     * titles.
     */
    private static final CleanerProperties cleanerProperties = HtmlCleanerFactory.getHtmlCleaner().getProperties();
    static final String WORKING_DIRECTORY_PREFIX = "exp_";

    /**
     * This static counter is shared by every exporter in the JVM and incremented once per
     * constructed exporter. It is mixed into the export id so that exporters built in the same
     * process get different id bits.
     */
    private static int downloadCounter = 0;

    private final HtmlCleaner htmlCleaner = HtmlCleanerFactory.getHtmlCleaner();
    private final DateFormatter dateFormatter = new DateFormatter();
    private final Escaper escaper = new Escaper();
    private final StylesheetRepository stylesheetRepository;
    private final MetadataVelocityConverter metadataVelocityConverter = new MetadataVelocityConverter();
    /**
     * This collects the global errors from every phase. extract and export skip their work unless
     * isSuccess() reports true, and callers read it through getStatus.
     */
    private final OperationResult status = new OperationResult();
    private final Progress progress = new Progress();
    /**
     * Holds the selected pages in the order of the selected id list. It is filled by
     * extractContent, and index 0 serves as the first page for metadata, the output filename and
     * version info.
     */
    private final List<ConfluencePage> pageList = new ArrayList<>();
    protected File tempDirectory = null;
    protected ContentFetcher contentFetcher;
    private final AddonInfo addonInfo;
    protected ImageFetcher imageFetcher;
    protected ResourceLoader resourceLoader;
    protected ExportParameters exportParameters;

    private FragmentUtils fragmentUtils;
    private String exportId;
    private File workingDirectory = null;
    private OutputWriter outputWriter;
    private Date exportTime;
    private String outputFilename;
    private OutputFormat outputFormat;
    protected List<PageProcessor> pageProcessors;
    private Bookmarks bookmarks;
    private Images images;
    private Statistics statistics;
    private final ExportProfileRepository profileRepository;
    private final OutputWriterFactory outputWriterFactory;
    protected String baseUrl;
    /**
     * The cover pages stay null unless the effective formatting enables them and extractContent
     * has fetched them. Every later use checks both the formatting flag and null.
     */
    private ConfluencePage backCoverPage;
    private ConfluencePage frontCoverPage;

    protected ContentExporter(ExportParameters exportParameters, ExportProfileRepository profileRepository,
                              StylesheetRepository stylesheetRepository, ContentFetcher contentFetcher,
                              OutputWriterFactory outputWriterFactory, ResourceLoader resourceLoader,
                              File tempDirectory, AddonInfo addonInfo, ImageFetcher imageFetcher,
                              String baseUrl) {
        this.exportParameters = exportParameters;
        this.profileRepository = profileRepository;
        this.stylesheetRepository = stylesheetRepository;
        this.contentFetcher = contentFetcher;
        this.outputWriterFactory = outputWriterFactory;
        this.resourceLoader = resourceLoader;
        this.tempDirectory = tempDirectory;
        this.addonInfo = addonInfo;
        this.imageFetcher = imageFetcher;
        this.baseUrl = baseUrl;
        // The id is created before init so that the log line in init can name the export.
        exportId = createUniqueExportId();
        statistics = new Statistics();
        // init runs last because it needs tempDirectory and exportParameters to be assigned
        // already.
        init();
    }

    /**
     * When the temp or working directory cannot be created, the helper has already added a global
     * error to status and thrown. The exception is swallowed here, which leaves fragmentUtils,
     * pageProcessors and the other fields null, and the status check in extract and export then
     * keeps them from being used.
     */
    private void init() {
        try {
            createTempDirectory();
            workingDirectory = createWorkingDirectory();
            fragmentUtils = new FragmentUtils(workingDirectory);
            exportTime = new Date();
            outputFormat = exportParameters.getOutputFormat();
            pageProcessors = new ArrayList<>();
            bookmarks = new Bookmarks();
            images = new Images();
            logger.info("Export {} started in {}", exportId, workingDirectory.getAbsolutePath());
        } catch (ContentExporterException ignored) {
        }
    }

    private void createTempDirectory() throws ContentExporterException {
        logger.debug("Temp directory: {}", tempDirectory);
        // The short-circuit means mkdir is only attempted when the directory is missing. Only a
        // single level is created, so the parent of tempDirectory must already exist.
        if (!tempDirectory.exists() && !tempDirectory.mkdir()) {
            status.addGlobalError("Can not create temp directory: " +tempDirectory.getAbsolutePath());
            throw new ContentExporterException();
        }
    }

    private File createWorkingDirectory() throws ContentExporterException {
        Path result = null;
        try {
            // Files.createTempDirectory makes a new, uniquely named "exp_…" directory inside
            // tempDirectory for each exporter. This keeps concurrent exports from sharing
            // fragments or output files.
            result = Files.createTempDirectory(Paths.get(tempDirectory.toURI()), WORKING_DIRECTORY_PREFIX);
        } catch (IOException e) {
            status.addGlobalError("Could not create working directory: " + e.getMessage());
            throw new ContentExporterException();
        }
        return result.toFile();
    }

    /**
     * Any exception from extraction, including the empty-selection IllegalArgumentException, ends
     * up as a global error in status instead of being thrown to the caller.
     */
    public void extract() {
        if (status.isSuccess()) {
            try {
                extractContent();
            } catch (Exception e) {
                handleException(e);
            }
        }
    }

    private void extractContent() throws IOException {
        progress.setData(new ProgressData(ProgressData.ProgressPhase.FETCHING_PAGES));
        int totalPageCount = exportParameters.getSelectedContentIdList().size();
        for (int pageIndex = 0; pageIndex < totalPageCount; pageIndex++) {
            long id = exportParameters.getSelectedContentIdList().get(pageIndex);
            // The progress is reported under the GENERATING_PAGES phase with the current index,
            // even though this loop only fetches pages. For example, index 2 of 10 is passed as 2
            // and 10.
            progress.calculateProgressValue(ProgressData.ProgressPhase.GENERATING_PAGES, pageIndex, totalPageCount);
            ConfluencePage page = fetchPage(id);
            findClosestParent(page);
            pageList.add(page);
        }
        // The cover pages are fetched after the selected pages, so they are never part of
        // pageList. They receive fixed target ids that separate their bookmarks from those of real
        // pages.
        Formatting formatting = getEffectiveFormatting();
        if (formatting.isFrontCover()) {
            frontCoverPage = fetchPage(formatting.getFrontCover()).setTargetId(ConfluencePage.FRONT_COVER_PAGE_ID);
        }
        if (formatting.isBackCover()) {
            backCoverPage = fetchPage(formatting.getBackCover()).setTargetId(ConfluencePage.BACK_COVER_PAGE_ID);
        }
        // This check comes after the cover fetches. With an empty selection the covers are still
        // fetched, and the front cover then receives the version info, before this exception ends
        // extraction.
        if (pageList.isEmpty()) {
            throw new IllegalArgumentException("Export content is empty!");
        }
    }

    private ConfluencePage fetchPage(long id) throws IOException {
        EnumSet<Fetch> fetchOptions = EnumSet.of(Fetch.BODY_IN_EXPORT_VIEW, Fetch.PARENT_HIERARCHY);
        // pageList is still empty only while the first selected page is fetched. That page
        // supplies the version used in the output filename.
        if (pageList.isEmpty()) {
            // version info is only fetched for the first page
            fetchOptions.add(Fetch.VERSION_INFO);
        }
        ConfluencePage page = contentFetcher.getPage(id, fetchOptions, statistics);
        if (page != null) {
            // The body is saved as a fragment in the working directory and then removed from the
            // page object. Later steps read the markup back through fragmentUtils.getPageNode.
            fragmentUtils.saveFragment(id, page);
            page.setBody(null);
        } else {
            logger.debug("Can not extract content for page: {}", id);
            // When the fetcher returns null, a bare page with only the id is used so that the page
            // still takes its slot in pageList. No fragment is saved for it.
            page = new ConfluencePage(id);
        }
        return page;
    }

    /**
     * Takes the first ancestor, in the iteration order of getParentHierarchy, that is itself part
     * of the selection. The result is null when no ancestor was selected, as for the top page of
     * an exported tree.
     */
    private void findClosestParent(ConfluencePage page) {
        Long result = null;
        for (Long ancestorId : page.getParentHierarchy()) {
            if (exportParameters.getSelectedContentIdList().contains(ancestorId)) {
                result = ancestorId;
                break;
            }
        }
        page.setClosestParentId(result);
    }

    /**
     * This method expects extract to have filled pageList, because getFirstPage reads index 0 when
     * building the metadata.
     */
    public void export() {
        File contentFile = null;
        if (status.isSuccess()) {
            ExportContext exportContext = new ExportContext(baseUrl, tempDirectory, workingDirectory, contentFetcher,
                imageFetcher, resourceLoader, bookmarks, images,
                new Metadata(getFirstPage(), exportTime, outputFormat), outputFormat);
            try {
                // The writer has to exist before exportContent runs, because
                // processTemplateWithMetadata reads its bookmarks and lets it customize the
                // template.
                outputWriter = outputWriterFactory.getInstance(
                    outputFormat, contentFetcher, getEffectiveFormatting(),
                    bookmarks, exportParameters.getRootContentId(), pageList,
                    frontCoverPage, backCoverPage);
                outputWriter.init(exportContext);
                buildCombinedCssFile(exportContext);
                logger.debug("Export content started first round.");
                contentFile = exportContent(exportContext, FIRST_ROUND);
                logger.debug("Export content finished first round.");
                // Some output writers need the total page count that only a complete first pass
                // produces. In that case the whole document is generated again and replaces the
                // first round's content file.
                if (outputWriter.doWeNeedSecondRound()) {
                    outputWriter.resetTotalPageCount();
                    logger.debug("Export content started second round.");
                    contentFile = exportContent(exportContext, SECOND_ROUND);
                    logger.debug("Export content finished second round.");
                }
                // The conversion has its own catch so that a conversion failure is logged with a
                // conversion-specific message. The error is still recorded in status.
                try {
                    progress.setData(new ProgressData(ProgressData.ProgressPhase.CONVERTING_PAGES));
                    File outputFile = outputWriter.convert(contentFile);
                    status.setData(outputFile);
                    logger.info("Exported file: {}", outputFile);
                } catch (Exception e) {
                    logger.error("Convert of export '{}' failed in directory {}.", exportId, workingDirectory, e);
                    handleException(e);
                }
            } catch (TrustedKeyMissingException e) {
                logger.error("Confluence application key missing", e);
                status.addGlobalError("hu.evbeno.plugin.confluence.contentexporter.error.confluence-key.missing");
                status.addGlobalErrorDetails("hu.evbeno.plugin.confluence.contentexporter.error.confluence-key.missing.details");
            } catch (Exception e) {
                logger.error("Export '{}' failed in directory {}. Export parameters: {}; Export context: {}",
                    exportId, workingDirectory, ToStringBuilder.reflectionToString(exportParameters),
                    ToStringBuilder.reflectionToString(exportContext), e);
                handleException(e);
            }
        }
    }

    private void buildCombinedCssFile(ExportContext exportContext) throws IOException {
        CssBuilder cssBuilder = new CssBuilder(exportParameters, exportContext, profileRepository);
        cssBuilder.buildCss(new File(workingDirectory, COMBINED_CSS_FILENAME));
    }

    /**
     * Records the exception message together with the full stack trace as the error details. A
     * null message is passed through as it is.
     */
    private void handleException(Exception e) {
        status.addGlobalError(e.getMessage());
        status.addGlobalErrorDetails(ExceptionUtils.getStackTrace(e), Collections.emptyList());
    }

    /**
     * These are readable names for the boolean firstRound argument of exportContent.
     */
    private static final boolean FIRST_ROUND = true;
    private static final boolean SECOND_ROUND = false;

    private File exportContent(ExportContext exportContext, boolean firstRound)
        throws IOException, ContentExporterException {
        // The processor list is rebuilt on every round from the current effective formatting, so
        // each round starts from a fresh list.
        createPageProcessors();
        if (status.isSuccess()) {
            XmlSerializer serializer = HtmlCleanerFactory.getXmlSerializer();
            ConfluencePage firstPage = getFirstPage();
            // The filename comes from the first page's title, and it is recomputed on each round.
            initOutputFilename(firstPage);
            Formatting formatting = getEffectiveFormatting();
            // Bookmarks are generated only in the first round. generateBookmarksForPage also
            // HTML-escapes titles in place, so repeating it in the second round would escape them
            // again.
            if (firstRound) {
                generateBookmarksForEveryPage();
                if (formatting.isFrontCover() && frontCoverPage != null) {
                    generateBookmarksForFrontCover();
                }
                if (formatting.isTableOfContents()) {
                    generateBookmarkForTableOfContents(formatting);
                }
                if (formatting.isBackCover() && backCoverPage != null) {
                    generateBookmarksForBackCover();
                }
            }
            try {
                // The header template is chosen per output format, for example
                // "html/master-header.vm" for HTML.
                String headTemplate = outputFormat.name().toLowerCase() + "/master-header.vm";
                String headContent = processTemplateWithMetadata(exportContext.getMetadata(), headTemplate, formatting);
                outputWriter.start(headContent);
                // these actions add headers and footers to the generated document, if needed
                String headersFooters = processHeadersFooters(exportContext, serializer, firstPage);
                outputWriter.addHeadersFooters(headersFooters);
                // Page numbering can start at the cover, the table of contents or the first
                // exported page. Each option opens the numbering section at a different point in
                // the sequence below.
                if (PageNumbersAreaFrom.COVER_PAGE.isStart(formatting)) {
                    // this section start should start on cover page
                    outputWriter.addPageNumbersStartFromSection();
                }
                if (formatting.isFrontCover() && frontCoverPage != null) {
                    TagNode rootNode = buildCssAndProcess(frontCoverPage, exportContext);
                    String title = outputWriter.getPageTitle(bookmarks.getBookmarkByPageId(frontCoverPage.getTargetId()),
                        frontCoverPage.getTitle(), frontCoverPage.getPageHierarchicLevel());
                    outputWriter.addFrontCover(frontCoverPage, title, rootNode);
                    outputWriter.addSectionBreak("cover-page front-cover");
                }
                if (PageNumbersAreaFrom.TABLE_OF_CONTENTS.isStart(formatting)) {
                    // this section start should start on ToC
                    outputWriter.addPageNumbersStartFromSection();
                }
                // create TOC if needed before the main content
                if (formatting.isTableOfContents() || OutputFormat.HTML.equals(outputFormat)) {
                    outputWriter.addTableOfContents();
                    outputWriter.addSectionBreak("table-of-contents");
                }
                if (PageNumbersAreaFrom.FIRST_EXPORTED_PAGE.isStart(formatting)) {
                    // this section start should start on first exported page
                    outputWriter.addPageNumbersStartFromSection();
                }
                // loop through the pages, and add their contents to the document
                progress.setData(new ProgressData(
                    firstRound ? ProgressData.ProgressPhase.GENERATING_PAGES
                        : ProgressData.ProgressPhase.GENERATING_PAGES_WITH_FULL_PAGE_NUMBERS
                ));
                boolean isFirstPage = true;
                int totalPageCount = pageList.size();
                for (int pageIndex = 0; pageIndex < totalPageCount; pageIndex++) {
                    ConfluencePage page = pageList.get(pageIndex);
                    // When separate pages are requested, a page break goes before every page
                    // except the first, so the document never starts with an empty page.
                    if (!isFirstPage && formatting.isSeparatePage()) {
                        outputWriter.addPageBreak("wiki-page");
                    }
                    isFirstPage = false;
                    progress.calculateProgressValue(getNextPhase(firstRound), pageIndex, totalPageCount);
                    TagNode rootNode = buildCssAndProcess(page, exportContext);
                    String title = outputWriter.getPageTitle(bookmarks.getBookmarkByPageId(page.getId()),
                        page.getTitle(), page.getPageHierarchicLevel());
                    outputWriter.addPage(page, title, rootNode);
                }
                // When numbering ends at the last exported page, the numbered section is closed
                // here and a new, unnumbered section is opened for the back cover. The final close
                // further down ends that section.
                if (PageNumbersAreaTo.LAST_EXPORTED_PAGE.isEnd(formatting)) {
                    // this section restarted from last exported page
                    outputWriter.closePageNumbersStartFromSection();
                    outputWriter.addPageNumbersStartFromSection(); // and a new section started
                }
                if (formatting.isBackCover() && backCoverPage != null) {
                    outputWriter.addSectionBreak("cover-page back-cover");
                    TagNode rootNode = buildCssAndProcess(backCoverPage, exportContext);
                    String title = outputWriter.getPageTitle(bookmarks.getBookmarkByPageId(backCoverPage.getTargetId()),
                        backCoverPage.getTitle(), backCoverPage.getPageHierarchicLevel());
                    outputWriter.addBackCover(backCoverPage, title, rootNode);
                }
                // close last section
                outputWriter.closePageNumbersStartFromSection();
                outputWriter.saveInlineStyles();
                outputWriter.finish();
                // The page count reported by the writer is stored in the context so that a second
                // round can use the full page numbers.
                exportContext.setTotalPageCount(outputWriter.getTotalPageCount());
            } finally {
                outputWriter.cleanUp(); // outputWriter should be cleanup however the conversion went
            }
        }
        // The intermediate file is returned even when the status check skipped generation. export
        // then passes it to convert.
        return outputWriter.getIntermediateFile();
    }

    /**
     * Chooses the phase passed to calculateProgressValue for each page. It is the
     * full-page-numbers phase only during a first round that will be followed by a second round,
     * and CONVERTING_PAGES otherwise.
     */
    private ProgressData.ProgressPhase getNextPhase(boolean firstRound) {
        return firstRound && outputWriter.doWeNeedSecondRound() ?
                ProgressData.ProgressPhase.GENERATING_PAGES_WITH_FULL_PAGE_NUMBERS :
                ProgressData.ProgressPhase.CONVERTING_PAGES;
    }

    private void generateBookmarksForEveryPage() throws IOException {
        for (ConfluencePage page : pageList) {
            generateBookmarksForPage(page);
        }
    }

    /**
     * Builds the bookmarks from the saved fragment of the page. It then replaces the page title
     * with its HTML-escaped form, which every later read of the title sees, including the output
     * filename in the second round.
     */
    private void generateBookmarksForPage(ConfluencePage content) throws IOException {
        bookmarks.generateBookmarks(content, fragmentUtils.getPageNode(content.getId()));
        content.setTitle(Utils.escapeHtml(content.getTitle(), cleanerProperties));
    }

    private void generateBookmarksForFrontCover() throws IOException {
        generateBookmarksForPage(frontCoverPage);
    }

    private void generateBookmarksForBackCover() throws IOException {
        generateBookmarksForPage(backCoverPage);
    }

    /**
     * The table of contents has no fragment, so a synthetic page with a reserved id and the
     * configured ToC title is bookmarked using a node named after that title.
     */
    private void generateBookmarkForTableOfContents(Formatting formatting) throws IOException {
        ConfluencePage tocPage = new ConfluencePage(ConfluencePage.TABLE_OF_CONTENTS_PAGE_ID, formatting.getTocTitle(), "http://tableofcontents/");
        bookmarks.generateBookmarks(tocPage, new TagNode(tocPage.getTitle()));
    }

    private String processHeadersFooters(ExportContext exportContext, XmlSerializer serializer,
                                         ConfluenceContent page) throws ContentExporterException {
        // get the HTML text for the headers and footers
        String headerFooterTemplate = "header-footer-content.vm";
        String headerFooterContent =
            processTemplateWithMetadata(exportContext.getMetadata(), headerFooterTemplate, getEffectiveFormatting());
        // turn it into tag nodes
        TagNode headerFooterNode = htmlCleaner.clean(headerFooterContent);
        List<PageProcessor> activePageProcessors = getActivePageProcessors(headerFooterNode);

        TagNode viewNode = null;
        if (isViewFormatNeeded(activePageProcessors)) {
            viewNode = htmlCleaner.clean(headerFooterContent);
        }

        // run the active page processors on the headers and footers
        for (PageProcessor pageProcessor : activePageProcessors) {
            pageProcessor.process(page, headerFooterNode, viewNode, exportContext, statistics);
        }
        // get the HTML body children's content. This is let's say the head and foot of every page
        return serializer.getAsString(headerFooterNode.findElementByName("body", true)
            .findElementByName("div", false));
    }

    /**
     * This depends on outputWriter already being created, because it reads the writer's bookmarks
     * and lets the writer customize the template before merging.
     */
    private String processTemplateWithMetadata(Metadata metadata, String templateName, Formatting formatting)
        throws ContentExporterException {
        String result;
        try {
            VelocityTemplate velocity = resourceLoader.resolveTemplate(templateName);
            Stylesheet stylesheet = stylesheetRepository.getById(formatting.getStylesheetId());
            // Safelist.none() strips every HTML tag from the custom stylesheet and leaves only its
            // text. Without a configured stylesheet an empty string is passed to the template.
            String cleanedCustomCss = stylesheet != null ? Jsoup.clean(stylesheet.getCss(), Safelist.none()) : "";
            velocity.put("customStylesheet", cleanedCustomCss);
            velocity.put("formatting", formatting);
            velocity.put("metadataConverter", metadataVelocityConverter);
            velocity.put("meta", metadata);
            velocity.put("dateFormatter", dateFormatter);
            velocity.put("esc", escaper);
            velocity.put("pluginVersion", addonInfo.getVersion());
            velocity.put("bookmarks", outputWriter.getBookmarks());
            outputWriter.customizeDocumentPrefix(velocity);
            result = velocity.merge();
        } catch (IOException e) {
            throw new ContentExporterException(e);
        }
        return result;
    }

    /**
     * The combined CSS file is rewritten before every page, cover pages included, in addition to
     * the build in export before the first round.
     */
    private TagNode buildCssAndProcess(ConfluenceContent page, ExportContext exportContext) throws IOException {
        buildCombinedCssFile(exportContext);
        return process(page, exportContext);
    }

    /**
     * The stored fragment is modified in place by the processors and then returned. The
     * view-format body is fetched from the fetcher again only when at least one active processor
     * needs it.
     */
    private TagNode process(ConfluenceContent page, ExportContext exportContext) throws IOException {
        long pageId = page.getId();
        TagNode rootNode = fragmentUtils.getPageNode(pageId);

        TagNode viewNode = null;
        List<PageProcessor> activePageProcessors = getActivePageProcessors(rootNode);
        if (isViewFormatNeeded(activePageProcessors)) {
            ConfluencePage pageView = contentFetcher.getPage(pageId, EnumSet.of(Fetch.BODY_IN_VIEW), statistics);
            viewNode = htmlCleaner.clean(pageView.getBody());
        }

        for (PageProcessor pageProcessor : activePageProcessors) {
            pageProcessor.process(page, rootNode, viewNode, exportContext, statistics);
        }

        return rootNode;
    }

    /**
     * A profile, when its id is set and it is found, replaces the whole formatting from the
     * parameters. An unknown profile id falls back to the parameters' formatting.
     */
    private Formatting getEffectiveFormatting() {
        Formatting formatting = exportParameters.getFormatting();
        if (exportParameters.getProfileId() != null) {
            ExportProfile profile = profileRepository.getById(exportParameters.getProfileId());
            if (profile != null) {
                formatting = profile.getFormatting();
            }
        }
        return formatting;
    }

    /**
     * This throws IndexOutOfBoundsException when pageList is empty, which extractContent prevents
     * by rejecting empty selections.
     */
    private ConfluencePage getFirstPage() {
        return pageList.get(0);
    }

    /**
     * Keeps, in list order, the processors that answer PROCESS or PROCESS_WITH_VIEW_FORMAT for
     * this node. This method sets the view-format flag but never clears it, so a processor keeps
     * it set for later pages of the same round.
     */
    private List<PageProcessor> getActivePageProcessors(TagNode rootNode) {
        List<PageProcessor> result = new ArrayList<>();
        for (PageProcessor pageProcessor : pageProcessors) {
            PageProcessorAction action = pageProcessor.shouldProcess(rootNode);
            if (action == PageProcessorAction.PROCESS || action == PageProcessorAction.PROCESS_WITH_VIEW_FORMAT) {
                if (action == PageProcessorAction.PROCESS_WITH_VIEW_FORMAT) {
                    pageProcessor.setViewFormatNeeded(true);
                }
                result.add(pageProcessor);
            }
        }
        return result;
    }

    /**
     * Returns true as soon as any of the given processors has the view-format flag set. An empty
     * list returns false, so no view body is fetched.
     */
    private static boolean isViewFormatNeeded(List<PageProcessor> pageProcessors) {
        for (PageProcessor pageProcessor : pageProcessors) {
            if (pageProcessor.isViewFormatNeeded()) {
                return true;
            }
        }
        return false;
    }

    protected void createPageProcessors() {
        Formatting formatting = getEffectiveFormatting();
        // note: the order of the page processor is important!
        pageProcessors.clear();
        // The order is SVG handling first, then the processors of the output format, the optional
        // font-resizing and word-breaking table processors, then links, style extraction and
        // custom fields last.
        pageProcessors.add(new SvgPageProcessor());
        pageProcessors.addAll(outputFormat.getProcessors(imageFetcher));
        if (formatting.isFontResize()) {
            pageProcessors.add(new FontResizingTablePageProcessor());
        }
        if (formatting.isBreakWord()) {
            pageProcessors.add(new WordBreakingTablePageProcessor());
        }
        pageProcessors.add(new LinkProcessor(outputFormat));
        pageProcessors.add(new StyleExtractorProcessor());
        pageProcessors.add(new CustomFieldPageProcessor(dateFormatter, resourceLoader));
    }

    private void initOutputFilename(ConfluencePage firstPage) {
        final String filenameExtension = exportParameters.getOutputFormat().getExtension();
        // The name follows the pattern title-vVERSION-TIMESTAMP.EXTENSION, with the timestamp in
        // yyyyMMdd_HHmmss form taken from the export start time.
        final String formattedName = String.format(OUTPUT_FILENAME_TEMPLATE,
            firstPage.getTitle(),
            firstPage.getVersion(),
            new SimpleDateFormat(OUTPUT_FILENAME_DATE_FORMAT).format(exportTime),
            filenameExtension);

        // Control characters and \ / | : ? * " < > & each become "_", and runs of underscores are
        // then collapsed. For example, "a/:b" first becomes "a__b" and then "a_b".
        outputFilename = formattedName.replaceAll(OUTPUT_FILENAME_DISABLED_CHARACTERS_REGEXP, "_")
            .replaceAll("__+", "_"); // potentially clean up consecutive replacements
    }

    public OperationResult getStatus() {
        return status;
    }

    public Progress getProgress() {
        return progress;
    }

    public String getExportId() {
        return exportId;
    }

    /**
     * This stays null until exportContent has run at least once.
     */
    public String getOutputFilename() {
        return outputFilename;
    }

    public String getOutputContentType() {
        return outputFormat.getContentType();
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * Interleaves the bits of the counter and a random int, taking each pair from the lowest bits
     * upward and shifting twice after each pair. For example, id 1 with random 0 leaves only the
     * id's lowest bit, shifted 63 places up, so the result is "8000000000000000".
     */
    private static synchronized String createUniqueExportId() {
        int id = downloadCounter++;
        int random = secureRandom.nextInt();
        long result = 0;
        for (int i = 0; i < 32; i++) {
            result |= random & 0x1;
            result <<= 1;
            result |= id & 0x1;
            result <<= 1;
            // Both shifts are arithmetic, so a negative value keeps feeding its sign bit into the
            // later pairs.
            random >>= 1;
            id >>= 1;
        }
        return Long.toHexString(result);
    }

    /**
     * Recursively deletes this export's working directory, including its fragments and
     * intermediate files. A failure is only logged, so the caller is not interrupted.
     */
    public void cleanup() {
        try {
            logger.debug("Cleanup single working directory: {}", workingDirectory);
            FileUtils.deleteDirectory(workingDirectory);
        } catch (IOException e) {
            logger.error("Can't delete working directory: {}", workingDirectory, e);
        }
    }

    private static final String OUTPUT_FILENAME_TEMPLATE = "%s-v%d-%s.%s";
    /**
     * The character class covers control characters 0x00–0x1F, backslash, slash, pipe, colon,
     * question mark, asterisk, double quote, angle brackets and ampersand.
     */
    private static final String OUTPUT_FILENAME_DISABLED_CHARACTERS_REGEXP = "[\\x00-\\x1F\\\\/|:?\\*\"<>&]";
}
