/*
 * Exports a set of selected Confluence pages into one output file. extract() runs first: it
 * fetches each selected page and optional cover pages, saves each body as a fragment in the
 * working directory and records the closest selected ancestor. export() then builds the CSS files
 * and the output writer, and streams a header, headers and footers, covers, a table of contents
 * and every page through a list of page processors into an intermediate file. That pass runs again
 * when the writer asks for a second round, and the writer then converts the result. Errors are
 * collected in the shared status, which gates each later step.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.exception.CexException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.css.CssBuilder;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.ContentStore;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriterFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.AttachmentPageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.ColorStyleProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.CustomFieldPageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.FontResizingTablePageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.LabelsListProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.LinkProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PageProcessorAction;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.PanelProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.StyleExtractorProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.SvgPageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.UserProfileMacroProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.WordBreakingTablePageProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor.cloud.DecisionNodeMacroProcessor;
import hu.evbeno.plugin.confluence.contentexporter.exporter.velocity.VelocityTemplate;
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
import hu.evbeno.plugin.confluence.contentexporter.util.Escaper;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ContentExporter {

	private static final Logger logger = LoggerFactory.getLogger(ContentExporter.class);

	public static final String COMBINED_CSS_FILENAME = "combined.css";
	public static final String CUSTOM_CSS_FILE_NAME = "custom.css";
	
	private static final String OUTPUT_FILENAME_DATE_FORMAT = "yyyyMMdd_HHmmss";
	/**
	 * Shared by every instance; supplies the random half of each export id.
	 */
	private static final SecureRandom secureRandom = new SecureRandom();
	/**
	 * Properties of a separate cleaner instance, used only to HTML-escape page titles when
	 * bookmarks are generated.
	 */
	private static final CleanerProperties cleanerProperties = HtmlCleanerFactory.getHtmlCleaner().getProperties();
	static final String WORKING_DIRECTORY_PREFIX = "exp_";
	
	/**
	 * Counts every constructed exporter in this JVM; it is changed only inside the synchronized id
	 * method, so concurrent constructions each see their own value.
	 */
	private static int downloadCounter = 0;

	private final HtmlCleaner htmlCleaner = HtmlCleanerFactory.getHtmlCleaner();
	private final DateFormatter dateFormatter = new DateFormatter();
	private final Escaper escaper = new Escaper();
	private final StylesheetRepository stylesheetRepository;
	private final MetadataVelocityConverter metadataVelocityConverter = new MetadataVelocityConverter();

	/**
	 * Accumulates global errors and finally holds the output file; extract, export and the round
	 * loop check isSuccess() and skip their work once any error is recorded.
	 */
	private final OperationResult<File> status = new OperationResult<>();
	private final Progress progress = new Progress();

	/**
	 * Filled by extractContent in selection order; index 0 is the first page, used for metadata
	 * and the output filename.
	 */
	private final List<ConfluencePage> pageList = new ArrayList<>();

	protected File tempDirectory;
	protected ContentFetcher contentFetcher;
	private final AddonInfo addonInfo;
	protected ImageFetcher imageFetcher;
	protected ResourceLoader resourceLoader;

	protected ExportParameters exportParameters;

	private FragmentUtils fragmentUtils;

	private final String exportId;
	/**
	 * A fresh temp directory under tempDirectory, created by init; fragments, combined.css and
	 * custom.css are written here and cleanup() deletes it.
	 */
	private File workingDirectory = null;
	private OutputWriter outputWriter;

	private Date exportTime;
	private String outputFilename;
	private OutputFormat outputFormat;

	protected List<PageProcessor> pageProcessors;

	private Bookmarks bookmarks;
	private Images images;

	private final Statistics statistics;

	private final ExportProfileRepository profileRepository;

	private final OutputWriterFactory outputWriterFactory;

	protected String baseUrl;

	private ConfluencePage backCoverPage;

	private ConfluencePage frontCoverPage;

	private final ExportUserInfo exportUserInfo;

	private ExportContext exportContext;

	private ContentStore contentStore = new ContentStore();

	/**
	 * Named values for the boolean passed to createProcessorsAndExportContent; SECOND_ROUND is
	 * false.
	 */
	private final static boolean FIRST_ROUND = true;
	private final static boolean SECOND_ROUND = false;

	protected ContentExporter(ExportParameters exportParameters, ExportProfileRepository profileRepository,
							  StylesheetRepository stylesheetRepository, ContentFetcher contentFetcher,	OutputWriterFactory outputWriterFactory,
							  ResourceLoader resourceLoader, File tempDirectory,
							  AddonInfo addonInfo, ImageFetcher imageFetcher, String baseUrl, String userId, String hostKey) {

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

		// Set before init() so the start log line can include the export id.
		exportId = incrementDownloadCounterAndCreateUniqueExportId();

		statistics = new Statistics();

		exportUserInfo = ImmutableExportUserInfo.builder().userId(userId).hostKey(hostKey).build();

		// Runs from the constructor, so a temp or working directory failure surfaces as a
		// CexException from construction, with the reason already in status.
		init();
	}

	/**
	 * Each call creates a new working directory and content folder and replaces processors,
	 * bookmarks and images; pageList and the cover pages are kept.
	 */
	public void init() {
		try {
			createTempDirectory();
			workingDirectory = createWorkingDirectory();
			contentStore.createContentFolder(workingDirectory);
			fragmentUtils = new FragmentUtils(workingDirectory, contentStore);
			exportTime = new Date();
			outputFormat = exportParameters.getOutputFormat();
	
			pageProcessors = new ArrayList<>();
			bookmarks = new Bookmarks();
			images = new Images();
	
			logger.info("Export {} started in {}", exportId, contentStore.getContentFolder().getAbsolutePath());
	
		} catch (ContentExporterException e) {
			throw new CexException(e);
		}
	}

	private void createTempDirectory() throws ContentExporterException {
		logger.debug("Temp directory: {}", tempDirectory);

		// mkdir creates only the last path element, so a missing parent directory fails here and
		// is reported as a global error.
		if (!tempDirectory.exists() && !tempDirectory.mkdir()) {
			status.addGlobalError("Cannot create temp directory: " + tempDirectory.getAbsolutePath());
			throw new ContentExporterException();
		}
	}

	private File createWorkingDirectory() throws ContentExporterException {
		Path result;

		try {
			// The "exp_" prefix plus a generated suffix lets several exports share one temp
			// directory without clashing.
			result = Files.createTempDirectory(Paths.get(tempDirectory.toURI()), WORKING_DIRECTORY_PREFIX);

		} catch (IOException e) {
			status.addGlobalError("Could not create working directory: " + e.getMessage());
			throw new ContentExporterException(e);
		}

		return result.toFile();
	}

	/**
	 * Extract content from given Confluence pages
	 */
	public void extract() {
		// Does nothing if construction or an earlier call already recorded an error; exceptions
		// are not rethrown but stored in status.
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

		// The selected id list is read by index and also searched by findClosestParent.
		int totalPageCount = exportParameters.getSelectedContentIdList().size();

		for (int pageIndex = 0; pageIndex < totalPageCount; ++pageIndex) {
			long id = exportParameters.getSelectedContentIdList().get(pageIndex);
			
			// The phase after fetching is passed as the target, the same pattern exportPages
			// follows through getNextPhase.
			progress.calculateProgressValue(ProgressData.ProgressPhase.GENERATING_PAGES, pageIndex, totalPageCount);

			ConfluencePage page = fetchPage(id);
			if (page == null) {
				// A page that cannot be fetched aborts the whole extraction; extract() turns this
				// into a global error.
				throw new IllegalArgumentException("Cannot extract content for page: " + id);
			}
			findClosestParent(page);

			pageList.add(page);
		}

		final Formatting formatting = getEffectiveFormatting();

		// Cover pages are optional: if a cover cannot be fetched it stays null and later steps
		// skip it, unlike selected pages; the target id marks it as front or back cover for
		// bookmark lookup.
		if (formatting.isFrontCover()) {
			ConfluencePage frontCover = fetchPage(formatting.getFrontCover()); 
			this.frontCoverPage = frontCover != null ? frontCover.setTargetId(ConfluencePage.FRONT_COVER_PAGE_ID) : frontCover;
		}

		if (formatting.isBackCover()) {
			ConfluencePage backCover = fetchPage(formatting.getBackCover());
			this.backCoverPage = backCover != null ? backCover.setTargetId(ConfluencePage.BACK_COVER_PAGE_ID) : backCover;
		}

		// Checked after the covers, so with an empty selection the covers are still fetched before
		// this error is raised.
		if (pageList.isEmpty()) {
			throw new IllegalArgumentException("Export content is empty!");
		}
	}

	private ConfluencePage fetchPage(long id) throws IOException {
		final EnumSet<Fetch> fetchOptions = EnumSet.of(Fetch.BODY_IN_EXPORT_VIEW, Fetch.PARENT_HIERARCHY);
		// Version info is requested only while pageList is empty, that is for the first selected
		// page, whose version goes into the output filename; cover pages are fetched later without
		// it.
		if (pageList.isEmpty()) {
			fetchOptions.add(Fetch.VERSION_INFO);
		}
		final ConfluencePage page = contentFetcher.getPage(id, fetchOptions, statistics);

		if (page != null) {
			// The body is written to a fragment file and then dropped from the page object;
			// process() and bookmark generation reload it through fragmentUtils.getPageNode.
			fragmentUtils.saveFragment(id, page);
			page.setBody(null);

		} else {
			logger.debug("Cannot extract content for page: {}", id);
		}
		
		return page;
	}

	/**
	 * Takes the first id in getParentHierarchy order that is also selected; null when no ancestor
	 * was selected. With hierarchy [7, 3] and selection containing 3 and 7, the result is 7.
	 */
	private void findClosestParent(ConfluencePage page) {
		Long result = null;

		for (Long parentId : page.getParentHierarchy()) {
			if (exportParameters.getSelectedContentIdList().contains(parentId)) {
				result = parentId;
				break;
			}
		}
		
		page.setClosestParentId(result);
	}

	/**
	 * Make the export operation
	 */
	public void export() {

		// Requires extract() to have succeeded: createExportContext reads getFirstPage, which
		// fails on an empty pageList. The context must exist before the writer is initialised and
		// before combined.css is built, since both receive it.
		if (status.isSuccess()) {
			try {
				createExportContext();
				createOutputWriter();

				buildCombinedCssFile();
				saveCustomCssFile();

				logger.debug("Export content started first round.");
				File contentFile = createProcessorsAndExportContent(FIRST_ROUND);
				logger.debug("Export content finished first round.");
				
				// The first round's writer decides whether a second pass is needed; its page count
				// is reset so the second pass counts again, and the second pass's intermediate
				// file replaces the first.
				if (outputWriter.doWeNeedSecondRound()) {
					outputWriter.resetTotalPageCount();
					logger.debug("Export content started second round.");
					contentFile = createProcessorsAndExportContent(SECOND_ROUND);
					logger.debug("Export content finished second round.");
				}
				
				// Conversion failures are logged and recorded here rather than propagated to the
				// outer catch.
				convertPages(contentFile);
				
			} catch (Exception e) {
				logger.error("Export '{}' failed in directory {}. Export parameters: {}; Export context: {}", exportId, workingDirectory, ToStringBuilder.reflectionToString(exportParameters), ToStringBuilder.reflectionToString(exportContext), e);
				handleException(e);
			}
		}
	}

	private void convertPages(File contentFile) {

		try {
			progress.setData(new ProgressData(ProgressData.ProgressPhase.CONVERTING_PAGES));

			final File outputFile = outputWriter.convert(contentFile);
			status.setData(outputFile);
			logger.info("Exported file: {}", outputFile);
			
		} catch (Exception e) {
			logger.error("Convert of export '{}' failed in directory {}.", exportId, workingDirectory, e);
			handleException(e);
		}
	}

	private void createOutputWriter() throws IOException {
		// The writer receives the effective formatting, bookmarks, root content id, page list and
		// covers once; later template rendering relies on it through getBookmarks and
		// customizeDocumentPrefix.
		outputWriter = outputWriterFactory.getInstance(outputFormat,	contentFetcher, getEffectiveFormatting(), bookmarks,
				exportParameters.getRootContentId(), pageList, frontCoverPage, backCoverPage);
		outputWriter.init(exportContext);
	}

	private void createExportContext() {

		exportContext = new ExportContext(baseUrl, tempDirectory, workingDirectory, contentFetcher, imageFetcher,
				resourceLoader, bookmarks, images, new Metadata(getFirstPage(), exportTime, outputFormat), outputFormat);
	}

	private void saveCustomCssFile() throws IOException {
		// custom.css is always created, empty if no stylesheet applies, so the file exists
		// whatever the formatting.
		final File customCssFile = new File(workingDirectory, CUSTOM_CSS_FILE_NAME);
		if (!customCssFile.exists() && !customCssFile.createNewFile()) {
			throw new IOException("Could not create " + CUSTOM_CSS_FILE_NAME);
		}

		final long stylesheetId = getEffectiveFormatting().getStylesheetId();

		// A stylesheet id of 0 means no custom stylesheet; an id that the repository does not find
		// also leaves the file empty.
		if (stylesheetId != 0) {
			final Stylesheet stylesheet = stylesheetRepository.getById(stylesheetId);
			
			if (stylesheet != null) {
				FileUtils.write(customCssFile, stylesheet.getCss());
			}
		}
	}

	private void buildCombinedCssFile() throws IOException {
		CssBuilder cssBuilder = new CssBuilder(exportParameters, exportContext, profileRepository);
		cssBuilder.buildCss(new File(workingDirectory, COMBINED_CSS_FILENAME));
	}

	/**
	 * Records both the message and the full stack trace in status; the exception itself is not
	 * rethrown.
	 */
	private void handleException(Exception e) {
		status.addGlobalError(e.getMessage());
		status.addGlobalErrorDetails(ExceptionUtils.getStackTrace(e), Collections.<String> emptyList());
	}

	/**
	 * @param isFirstRun if {@code true} then we do it before page number generation
	 * @return file of the processed intermediate html page content
	 */
	private File createProcessorsAndExportContent(boolean isFirstRun) throws IOException, ContentExporterException {
		// Processors are rebuilt on every round, so view-format flags set in the first round do
		// not carry into the second.
		createPageProcessors();

		if (status.isSuccess()) {
			exportContent(isFirstRun);
		}

		return outputWriter.getIntermediateFile();
	}

	private void exportContent(boolean isFirstRun) throws IOException, ContentExporterException {
		
		final XmlSerializer serializer = HtmlCleanerFactory.getXmlSerializer();

		final ConfluencePage firstPage = getInitializedFirstPage();

		final Formatting formatting = getEffectiveFormatting();

		// Bookmarks are generated only in the first round; generateBookmarksForPage also escapes
		// titles, so running it again would escape them twice.
		if (isFirstRun) {
			generateBookmarksForFirstRound(formatting);
		}

		try {
		
			exportContent(isFirstRun, formatting, serializer, firstPage);
			
		} catch (ContentExporterException e) {
			
			// Already-typed exceptions pass through unchanged; anything else is wrapped. The
			// writer is cleaned up in every case.
			throw e;
		} catch (Exception e) {
			throw new ContentExporterException(e);
		} finally {
			
			outputWriter.cleanUp();
		}
	}

	private ConfluencePage getInitializedFirstPage() {

		final ConfluencePage result = getFirstPage();
		// Sets the output filename as a side effect, on every round, from the first page's title
		// and version and the fixed export time.
		initOutputFilename(result);
		
		return result;
	}

	private void exportContent(boolean isFirstRun, final Formatting formatting, final XmlSerializer serializer, final ConfluencePage firstPage)
			throws ContentExporterException, IOException {
		// The header template is chosen per output format, e.g. HTML gives
		// "html/master-header.vm".
		final String headTemplate = outputFormat.name().toLowerCase() + "/master-header.vm";
		final String headContent = processTemplateWithMetadata(exportContext.getMetadata(), headTemplate, formatting);
		
		outputWriter.start(headContent);

		final String headersFooters = processHeadersFooters(serializer, firstPage);

		outputWriter.addHeadersFooters(headersFooters);

		// Page numbering can start before the front cover, before the table of contents or before
		// the first exported page; each check opens a numbering section at that point in the
		// sequence.
		if (PageNumbersAreaFrom.COVER_PAGE.isStart(formatting)) {
			outputWriter.addPageNumbersStartFromSection();
		}

		if (formatting.isFrontCover() && frontCoverPage != null) {
			exportFrontCoverPage(exportContext);
		}

		if (PageNumbersAreaFrom.TABLE_OF_CONTENTS.isStart(formatting)) {
			outputWriter.addPageNumbersStartFromSection();
		}

		// HTML output always gets a table of contents, even when the formatting turns it off.
		if (formatting.isTableOfContents() || OutputFormat.HTML.equals(outputFormat)) {
			outputWriter.addTableOfContents();
			outputWriter.addSectionBreak("table-of-contents");
		}

		if (PageNumbersAreaFrom.FIRST_EXPORTED_PAGE.isStart(formatting)) {
			outputWriter.addPageNumbersStartFromSection();
		}

		progress.setData(new ProgressData(isFirstRun ? ProgressData.ProgressPhase.GENERATING_PAGES : ProgressData.ProgressPhase.GENERATING_PAGES_WITH_FULL_PAGE_NUMBERS));
		exportPages(exportContext, isFirstRun, formatting);
		
		// When numbering ends at the last exported page, the current section is closed and a new
		// one opened, so the back cover falls outside the numbered range.
		if (PageNumbersAreaTo.LAST_EXPORTED_PAGE.isEnd(formatting)) {
			outputWriter.closePageNumbersStartFromSection();
			outputWriter.addPageNumbersStartFromSection();
		}
		
		if (formatting.isBackCover() && backCoverPage != null) {
			exportBackCoverPage(exportContext);
		}

		outputWriter.closePageNumbersStartFromSection();
		outputWriter.saveInlineStyles();
		outputWriter.finish();
		// Stores the count from this round in the context, where a second round can read it.
		exportContext.setTotalPageCount(outputWriter.getTotalPageCount());
	}

	private void exportBackCoverPage(ExportContext exportContext) throws IOException, ContentExporterException {
		// The back cover gets a section break before it, mirroring the break the front cover gets
		// after it.
		outputWriter.addSectionBreak("cover-page back-cover");
		final TagNode rootNode = buildCssAndProcess(backCoverPage, exportContext);
		// Covers are looked up in bookmarks by their target id set in extractContent, while normal
		// pages use their page id.
		final String title = outputWriter.getPageTitle(bookmarks.getBookmarkByPageId(backCoverPage.getTargetId()), backCoverPage.getTitle(), backCoverPage.getPageHierarchicLevel());
		outputWriter.addBackCover(backCoverPage, title, rootNode);
	}

	private void exportPages(ExportContext exportContext, final boolean isFirstRun, final Formatting formatting) throws IOException, ContentExporterException {
		
		boolean isFirstPage = true;
		int totalPageCount = pageList.size();
		
		for (int pageIndex = 0; pageIndex < totalPageCount; ++pageIndex) {
			final ConfluencePage page = pageList.get(pageIndex);

			// With separate pages enabled, a break goes between pages but never before the first
			// one.
			if (!isFirstPage && formatting.isSeparatePage()) {
				outputWriter.addPageBreak("wiki-page");
			}

			isFirstPage = false;
			progress.calculateProgressValue(getNextPhase(isFirstRun), pageIndex, totalPageCount);
			final TagNode rootNode = buildCssAndProcess(page, exportContext);

			final String title = outputWriter.getPageTitle(bookmarks.getBookmarkByPageId(page.getId()), page.getTitle(), page.getPageHierarchicLevel());
			outputWriter.addPage(page, title, rootNode);
		}
	}

	private void exportFrontCoverPage(ExportContext exportContext) throws IOException, ContentExporterException {
		final TagNode rootNode = buildCssAndProcess(frontCoverPage, exportContext);
		final String title = outputWriter.getPageTitle(bookmarks.getBookmarkByPageId(frontCoverPage.getTargetId()), frontCoverPage.getTitle(), frontCoverPage.getPageHierarchicLevel());
		
		outputWriter.addFrontCover(frontCoverPage, title, rootNode);
		outputWriter.addSectionBreak("cover-page front-cover");
	}

	private void generateBookmarksForFirstRound(final Formatting formatting) throws IOException {
		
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

	private ProgressData.ProgressPhase getNextPhase(boolean isFirstRun) {
		// In the first round this reports the second generating phase when another round follows,
		// otherwise conversion; in the second round it is always conversion.
		return !isFirstRun || !outputWriter.doWeNeedSecondRound() ? ProgressData.ProgressPhase.CONVERTING_PAGES : ProgressData.ProgressPhase.GENERATING_PAGES_WITH_FULL_PAGE_NUMBERS;
	}

	private void generateBookmarksForEveryPage() throws IOException {
		
		for (ConfluencePage page : pageList) {
			generateBookmarksForPage(page);
		}
	}

	private void generateBookmarksForPage(ConfluencePage content) throws IOException {
		bookmarks.generateBookmarks(content, fragmentUtils.getPageNode(content.getId()));
		// Runs after bookmark generation, so bookmarks are built from the unescaped title and
		// later output uses the escaped one.
		content.setTitle(Utils.escapeHtml(content.getTitle(), cleanerProperties));
	}

	private void generateBookmarksForFrontCover() throws IOException {
		generateBookmarksForPage(frontCoverPage);
	}

	private void generateBookmarksForBackCover() throws IOException {
		generateBookmarksForPage(backCoverPage);
	}
	
	private void generateBookmarkForTableOfContents(Formatting formatting) {
		// Builds a synthetic page with the reserved TOC id so the table of contents gets a
		// bookmark like any page; a bare TagNode created from the title is passed as its body.
		final ConfluencePage tocPage = new ConfluencePage(ConfluencePage.TABLE_OF_CONTENTS_PAGE_ID, formatting.getTocTitle(), "http://tableofcontents/");
		bookmarks.generateBookmarks(tocPage, new TagNode(tocPage.getTitle()));
	}

	private String processHeadersFooters(XmlSerializer serializer, ConfluenceContent page) throws ContentExporterException {
		// The header and footer are rendered from a template, not from a fetched page, so they
		// pass through the same active processors as page content.
		final String headerFooterTemplate = "header-footer-content.vm";
		final String headerFooterContent = processTemplateWithMetadata(exportContext.getMetadata(), headerFooterTemplate, getEffectiveFormatting());
		final TagNode headerFooterNode = htmlCleaner.clean(headerFooterContent);

		final List<PageProcessor> activePageProcessors = getActivePageProcessors(headerFooterNode);

		TagNode viewNode = null;

		if (isViewFormatNeeded(activePageProcessors)) {
			// No separate view rendering exists for the template, so the same HTML is cleaned a
			// second time to give processors an independent view tree.
			viewNode = htmlCleaner.clean(headerFooterContent);
		}

		for (PageProcessor pageProcessor : activePageProcessors) {
			pageProcessor.process(page, headerFooterNode, viewNode, exportContext, statistics);
		}

		// Returns only the first div directly under body; findElementByName with false does not
		// search deeper.
		return serializer.getAsString(headerFooterNode.findElementByName("body", true).findElementByName("div", false));
	}

	/**
	 * Exposes formatting, metadata, helpers, the addon version and the writer's bookmarks to the
	 * template; the writer may add its own values before merge. Needs outputWriter to be
	 * initialised.
	 */
	private String processTemplateWithMetadata(Metadata metadata, String templateName, Formatting formatting) throws ContentExporterException {
		
		try {
			VelocityTemplate template = resourceLoader.resolveTemplate(templateName);
			template.put("formatting", formatting);
			template.put("metadataConverter", metadataVelocityConverter);
			template.put("meta", metadata);
			template.put("dateFormatter", dateFormatter);
			template.put("esc", escaper);
			template.put("pluginVersion", addonInfo.getVersion());
			template.put("bookmarks", outputWriter.getBookmarks());
			outputWriter.customizeDocumentPrefix(template);

			return template.merge();
			
		} catch (IOException e) {
			throw new ContentExporterException(e);
		}
	}

	private TagNode buildCssAndProcess(ConfluenceContent page, ExportContext exportContext) throws IOException {
		// combined.css is rewritten before each page is processed, so it is built from the export
		// context as it stands at that moment.
		buildCombinedCssFile();
		return process(page, exportContext);
	}

	private TagNode process(ConfluenceContent page, ExportContext exportContext) throws IOException {
		final long pageId = page.getId();
		final TagNode rootNode = fragmentUtils.getPageNode(pageId);

		TagNode viewNode = null;

		final List<PageProcessor> activePageProcessors = getActivePageProcessors(rootNode);

		// The view-format body is fetched from Confluence only when at least one active processor
		// asked for it, which costs one extra fetch per page.
		if (isViewFormatNeeded(activePageProcessors)) {
			final ConfluencePage pageView = contentFetcher.getPage(pageId, EnumSet.of(Fetch.BODY_IN_VIEW), statistics);
			viewNode = htmlCleaner.clean(pageView.getBody());
		}

		// Processors run in list order on the same tree, so later ones see the changes made by
		// earlier ones.
		for (PageProcessor pageProcessor : activePageProcessors) {
			pageProcessor.process(page, rootNode, viewNode, exportContext, statistics);
		}

		return rootNode;
	}

	/**
	 * A profile id that resolves to a stored profile overrides the formatting in the parameters;
	 * if it is absent or not found, the parameters' formatting is used. Each call queries the
	 * repository again.
	 */
	private Formatting getEffectiveFormatting() {
		final Formatting formatting;

		formatting = exportParameters.getFormatting();

		if (exportParameters.getProfileId() != null) {
			ExportProfile profile = profileRepository.getById(exportParameters.getProfileId());

			if (profile != null) {
				return profile.getFormatting();
			}
		}

		return formatting;
	}

	private ConfluencePage getFirstPage() {
		// Throws if pageList is empty, so only valid after a successful extract().
		return pageList.get(0);
	}

	private List<PageProcessor> getActivePageProcessors(TagNode rootNode) {
		final List<PageProcessor> result = new ArrayList<>();

		for (PageProcessor pageProcessor : pageProcessors) {
			// SKIP-like actions drop the processor for this tree; PROCESS_WITH_VIEW_FORMAT also
			// marks it as needing the view body.
			final PageProcessorAction action = pageProcessor.shouldProcess(rootNode);

			if (action == PageProcessorAction.PROCESS || action == PageProcessorAction.PROCESS_WITH_VIEW_FORMAT) {
			
				if (action == PageProcessorAction.PROCESS_WITH_VIEW_FORMAT) {
					// This only sets the flag and never clears it, so within one round the flag
					// stays set for later pages.
					pageProcessor.setViewFormatNeeded(true);
				}
				
				result.add(pageProcessor);
			}
		}

		return result;
	}

	private static boolean isViewFormatNeeded(List<PageProcessor> pageProcessors) {
		for (PageProcessor pageProcessor : pageProcessors) {
			if (pageProcessor.isViewFormatNeeded())
				return true;
		}

		return false;
	}

	/**
	 * Order matters because all processors work on the same tree: format-specific processors come
	 * after the generic macro ones, and optional table processors run only when font resizing or
	 * word breaking is on.
	 */
	protected void createPageProcessors() {

		final Formatting formatting = getEffectiveFormatting();

		pageProcessors.clear();
		
		pageProcessors.add(new DecisionNodeMacroProcessor());
		pageProcessors.add(new PanelProcessor());
		pageProcessors.add(new AttachmentPageProcessor());
		pageProcessors.add(new UserProfileMacroProcessor());
		pageProcessors.addAll(outputFormat.getProcessors(imageFetcher));
		pageProcessors.add(new SvgPageProcessor(imageFetcher));
		
		if (formatting.isFontResize()) {
			pageProcessors.add(new FontResizingTablePageProcessor());
		}
		
		if (formatting.isBreakWord()) {
			pageProcessors.add(new WordBreakingTablePageProcessor());
		}

		pageProcessors.add(new LinkProcessor(outputFormat));
		pageProcessors.add(new StyleExtractorProcessor());
		pageProcessors.add(new CustomFieldPageProcessor(dateFormatter, resourceLoader));
		pageProcessors.add(new ColorStyleProcessor());
		pageProcessors.add(new LabelsListProcessor());

		pageProcessors.add(new ColorStyleProcessor());
	}

	/**
	 * Matches control characters 0x00 to 0x1F plus backslash, slash, pipe, colon, question mark,
	 * asterisk, double quote, angle brackets and ampersand.
	 */
	private static final String OUTPUT_FILENAME_DISABLED_CHARACTERS_REGEXP = "[\\x00-\\x1F\\\\/|:?\\*\"<>&]";
	private static final String OUTPUT_FILENAME_TEMPLATE = "%s-v%d-%s.%s";

	private void initOutputFilename(ConfluencePage firstPage) {
		final String filenameExtension = exportParameters.getOutputFormat().getExtension();
		final String formattedName = String.format(OUTPUT_FILENAME_TEMPLATE, firstPage.getTitle(), firstPage.getVersion(),
				new SimpleDateFormat(OUTPUT_FILENAME_DATE_FORMAT).format(exportTime), filenameExtension);

		// Each disallowed character becomes an underscore and runs of underscores collapse to one;
		// e.g. a title "A/:B" gives "A__B" and then "A_B".
		outputFilename = formattedName.replaceAll(OUTPUT_FILENAME_DISABLED_CHARACTERS_REGEXP, "_").replaceAll("__+", "_");
	}

	public OperationResult<File> getStatus() {
		return status;
	}

	public Progress getProgress() {
		return progress;
	}

	public String getExportId() {
		return exportId;
	}

	public String getOutputFilename() {
		// Null until export reaches the first round, because only getInitializedFirstPage sets it.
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

	public ExportUserInfo getExportUserInfo() {
		return exportUserInfo;
	}

	/**
	 * Synchronized on the class so the increment and the read of downloadCounter during mixing
	 * happen together.
	 */
	private static synchronized String incrementDownloadCounterAndCreateUniqueExportId() {
		downloadCounter++;
		return Long.toHexString(mixBitsFromDownloadCounterAndSecureRandom());
	}

	private static long mixBitsFromDownloadCounterAndSecureRandom() {

		// Interleaves bits of two ints into a long: one bit from evenBits, then one from oddBits,
		// 32 times, lowest bits first.
		class BitMixer {

			int evenBits;
			int oddBits;
			long result = 0L;

			public BitMixer(int evenBits, int oddBits) {
				this.evenBits = evenBits;
				this.oddBits = oddBits;
			}

			public long mixAllBitsFromEvenAndOdd() {
				for (int i = 0; i < 32; i++) {
					mixOneBitFromEvenAndOdd();
				}
				return result;
			}

			private void mixOneBitFromEvenAndOdd() {
				mixOneBitFromEven();
				mixOneBitFromOdd();
			}

			private void mixOneBitFromEven() {
				// Each bit is ORed into the lowest position and result is then shifted left, so
				// bits taken earlier move towards the high end.
				result |= evenBits & 1;
				// An arithmetic shift on an int, so a set sign bit keeps supplying ones.
				evenBits >>= 1;
				result <<= 1;
			}

			private void mixOneBitFromOdd() {
				result |= oddBits & 1;
				oddBits >>= 1;
				result <<= 1;
			}
		}

		// The counter feeds the even slots and a fresh random int feeds the odd slots.
		return new BitMixer(downloadCounter, secureRandom.nextInt()).mixAllBitsFromEvenAndOdd();
	}

	public void cleanup() {
		try {
			logger.debug("Cleanup single working directory: {}", workingDirectory);
			// Deletes the working directory recursively; a failure is only logged, and
			// tempDirectory itself is left in place.
			FileUtils.deleteDirectory(workingDirectory);
		} catch (IOException e) {
			logger.error("Can't delete working directory: {}", workingDirectory, e);
		}
	}

}
