/*
 * Runs the export dialog for a single page and the asynchronous export job behind it. openDialog
 * checks permission, builds the page tree and loads stylesheets, profiles and the user's last
 * parameters for the template. init reads the dialog's JSON parameters, settles the output format
 * and the selected page IDs, queues a ContentExporter and answers with its export ID as "hash".
 * export, poll and download then find the job by that hash in exportExecutorService, which is the
 * only state that lasts between these requests. The calls must come in that order: init, export,
 * poll until ready, then download.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.core.ConfluenceSystemProperties;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.PageAware;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.confluence.status.SystemErrorInformationLogger;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;
import com.atlassian.velocity.htmlsafe.HtmlSafe;
import com.atlassian.xwork.ParameterSafe;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportParametersRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandalonePermissionUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;
import hu.evbeno.plugin.confluence.contentexporter.service.ConfluenceContentService;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportExecutorService;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportFutureTask;
import hu.evbeno.plugin.confluence.contentexporter.util.ErrorCollection;
import hu.evbeno.plugin.license.LicenseInfo;
import hu.evbeno.plugin.license.PluginLicenseManager;
import hu.evbeno.plugin.util.DataCenterHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Export dialog action.
 */
public class ExportAction extends AbstractSpaceAction implements PageAware {
    /**
     * MessageFormat pattern filled by getPageLink: {0} is the view URL and {1} is the HTML-escaped
     * page title.
     */
    private static final String                     PAGE_LINK = "<a href=\"{0}\" class=\"page-tree-label\">{1}</a>";
    /**
     * Result name that openDialog returns when the dialog data has loaded.
     */
    private static final String                     OPEN_DIALOG = "open_dialog";
    private static final Logger                     logger = LoggerFactory.getLogger(ExportAction.class);

    // params end input
    private AbstractPage                            page;

    /**
     * Services set through the setters below; marked transient so Java serialization skips them.
     */
    private transient ConfluenceContentService      confluenceContentService;
    private transient StylesheetRepository          stylesheetRepository;
    private transient ExportProfileRepository       profileRepository;
    private transient ExportExecutorService         exportExecutorService;
    private transient PluginLicenseManager          pluginLicenseManager;
    private transient ConfigurationRepository       configurationRepository;
    private transient Renderer                      renderer;
    private transient ExportParametersRepository    exportParametersRepository;
    private transient ContentExporterFactory        contentExporterFactory;
    private transient DataCenterHelper              dataCenterHelper;

    private transient PluginRetrievalService        pluginRetrievalService;

    // fields for template
    private transient ConfluencePage                rootPage;
    private transient ExportParameters              exportParameters;
    /**
     * Loaded from the plugin configuration in openDialog, and can also be set from a request
     * parameter.
     */
    private transient String                        exportPageSelection;
    private String                                  labels;
    // field for link generation
    private String                                  hash;

    /**
     * Set in openDialog from the license check and given to the template as a string by
     * getLicensed.
     */
    private boolean                                 isLicensed;
    private String                                  errorMessage;

    private transient List<Stylesheet>              stylesheets;
    /**
     * openDialog writes the parameters here for the template, and init reads the edited JSON back
     * from this request parameter.
     */
    private String                                  exportParametersJson;

    private transient List<ExportProfile>           globalProfiles;
    private transient List<ExportProfile>           spaceProfiles;
    private transient ExportProfile                 noProfile;

    /**
     * Parsed from the request key by setFormat; openDialog puts it into both new and restored
     * parameters.
     */
    private OutputFormat                           format;

    /**
     * Shared mapper used to build JSON nodes for responses.
     */
    private final ObjectMapper om = new ObjectMapper();

    private final transient GlobalSettingsManager   settingsManager;

    public ExportAction(GlobalSettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    // Requires Spring to be set for action
    public void setPluginRetrievalService(final PluginRetrievalService pluginRetrievalService) {
        this.pluginRetrievalService = pluginRetrievalService;
    }

    public void setConfluenceContentService(ConfluenceContentService confluenceContentService) {
        this.confluenceContentService = confluenceContentService;
    }

    public void setStylesheetRepository(StylesheetRepository stylesheetRepository) {
        this.stylesheetRepository = stylesheetRepository;
    }

    public void setProfileRepository(ExportProfileRepository profileRepository) {
        this.profileRepository = profileRepository;
    }

    public void setExportExecutorService(ExportExecutorService exportExecutorService) {
        this.exportExecutorService = exportExecutorService;
    }

    public void setPluginLicenseManager(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public void setConfigurationRepository(ConfigurationRepository configurationRepository) {
        this.configurationRepository = configurationRepository;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setExportParametersRepository(ExportParametersRepository exportParametersRepository) {
        this.exportParametersRepository = exportParametersRepository;
    }

    public void setContentExporterFactory(ContentExporterFactory contentExporterFactory) {
        this.contentExporterFactory = contentExporterFactory;
    }

    public void setDataCenterHelper(DataCenterHelper dataCenterHelper) {
        this.dataCenterHelper = dataCenterHelper;
    }

    public String openDialog() throws Exception {
        // The license is only recorded here for the template, so an unlicensed user still gets the
        // dialog; doExport is where the license is enforced.
        LicenseInfo license = pluginLicenseManager.getLicenseInfo();
        setIsLicensed(license != null && license.isValid());

        try {
            ConfluenceUser user = AuthenticatedUserThreadLocal.get();
            // Reset so that a null rootPage after the check stands for both a missing page and a
            // refused permission.
            rootPage = null;
            if (page != null && StandalonePermissionUtil.hasUserPermissionBasedOnConfiguration(user, page, spacePermissionManager, configurationRepository)) {
                // The tree is built only from a Page, so any other AbstractPage fails the cast and
                // ends in the catch block below as an "error" result.
                rootPage = confluenceContentService.getPageTree((Page) page);
            }
            if (rootPage == null) {
                errorMessage = "Sorry, the page is either removed or Content Exporter has no permission to access it!";
                return "error";
            }

            stylesheets = stylesheetRepository.findAll();
            globalProfiles = profileRepository.findGlobals();
            spaceProfiles = profileRepository.findAllInSpace(getSpaceKey());
            noProfile = ExportProfile.NO_PROFILE;
            // Read on every dialog open, so configuration changes take effect without any cached
            // state.
            exportPageSelection = configurationRepository.load().getExportPageSelection();

            // Gives stored parameters for this page only to logged-in users; for anonymous users
            // exportParameters stays null and new defaults are built.
            restoreExportParameters(user);
            if (exportParameters == null) {

                // Default parameters rooted at the current page, using the requested format.
                exportParameters = new ExportParameters(page.getId(), format);
            } else {
                // Restored settings are kept, but the output format always comes from the current
                // request.
                exportParameters.setOutputFormat(format);
                // reset the stylesheet if the stored one no longer exists
                if (!isStylesheetExists(exportParameters.getStylesheetId()))
                    exportParameters.setStylesheetId(0);
            }
            // The template embeds this JSON, and the dialog later posts it back to init as
            // exportParametersJson.
            exportParametersJson = new ObjectMapper().writeValueAsString(exportParameters);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Any failure, including a repository error or a failed cast, turns into the "error"
            // result with the reason shown to the user.
            errorMessage = String.format("Could not open the export dialog. Reason: %s", e.getMessage());
            return "error";
        }


        return OPEN_DIALOG;
    }

    /**
     * A stylesheet counts as present when the repository finds it by ID.
     */
    private boolean isStylesheetExists(long stylesheetId) {
        return stylesheetRepository.getById(stylesheetId) != null;
    }

    private void restoreExportParameters(ConfluenceUser user) {
        if (user != null) {
            // Parameters are stored per page ID, so every user opening the dialog on the same page
            // gets the last saved set.
            exportParameters = exportParametersRepository.loadLastExportParameters(page.getId());
        }
    }

    /**
     * Checks permission again because this is a separate request; when it is refused it returns
     * "none" and writes no response body.
     */
    public String export() throws Exception {
        if (StandalonePermissionUtil.hasUserPermissionBasedOnConfiguration(AuthenticatedUserThreadLocal.get(), page, spacePermissionManager, configurationRepository)) {
            return doExport();
        }
        return "none";
    }

    /**
     * Changes PDF to PDF_MERGE when the site is Data Center, when the page-break option is off in
     * configuration, or when the user chose separate pages. Example: a non-Data-Center site with
     * page breaks enabled and separatePage false keeps PDF. Other formats are never changed.
     */
    private void setFinalOutputFormat(ExportParameters exportParameters) {
        if (OutputFormat.PDF.equals(exportParameters.getOutputFormat())) {
            if ( // on Data Center sites page level separation is always forced
                dataCenterHelper.isDataCenter()
                || ! configurationRepository.load().isPageBreakOptionEnabled()
                || exportParameters.getFormatting().isSeparatePage()
             )
            {
                exportParameters.setOutputFormat(OutputFormat.PDF_MERGE);
                logger.debug("PDF MERGE output format has been set.");
            }
        }
    }

    /**
     * Answers with JSON. A missing or invalid license gives a bad request, an unknown hash gives a
     * ready/failed reply, a successful extract gives an empty object, and a failed extract gives
     * status 500 with message and details.
     */
    private String doExport() throws Exception {
        final LicenseInfo license = pluginLicenseManager.getLicenseInfo();
        if (license == null || !license.isValid()) {
            ActionUtil.sendBadRequest("Missing or expired license!");
            return "error";
        } else {
            final ObjectNode result = new ObjectMapper().createObjectNode();

            try {
                final ExportFutureTask future = exportExecutorService.getExportFuture(hash);
                if(future == null){
                    sendReadyFailedResponse("Job in poll was not found for hash: " + hash);
                    return "error";
                } else {
                    final ContentExporter contentExporter = future.getContentExporter();
                    // Extraction runs here in this request, before the job is handed to the
                    // executor, and its status decides whether execute is called.
                    contentExporter.extract();
                    final OperationResult operationResult = contentExporter.getStatus();
                    if (operationResult.isSuccess()) {
                        // Passes the rest of the job to the executor under the same hash; from
                        // then on the client follows it through poll.
                        exportExecutorService.execute(hash);
                    } else {
                        ActionUtil.setInternalServerError();
                        result.put("message", operationResult.getGlobalError());
                        result.put("details", operationResult.getGlobalErrorDetails());
                    }
                }
            } catch (Exception e) {
                ActionUtil.setInternalServerError();
                // Adds success=false, the exception message and the full stack trace to the
                // response body.
                result.setAll(handleException(e));
                if (logger.isErrorEnabled()) {
                    // Logs the failure with a random UUID and information from the servlet context
                    // and request, next to the stack trace.
                    logger.error(new SystemErrorInformationLogger(
                            UUID.randomUUID(),
                            ServletActionContext.getServletContext(),
                            ServletActionContext.getRequest()).toString(false), e);
                }
            }

            // Reached on both success and failure; on success the body is an empty JSON object.
            ActionUtil.sendJsonResponse(result);
            return "none";
        }
    }

    public String init() throws Exception {
        if (!StandalonePermissionUtil.hasUserPermissionBasedOnConfiguration(AuthenticatedUserThreadLocal.get(), page, spacePermissionManager, configurationRepository)) {
            return "none";
        }
        ObjectMapper objectMapper = new ObjectMapper();
        final ObjectNode result = objectMapper.createObjectNode();

        // Malformed JSON throws here and leaves init before any job is queued.
        ExportParameters exportParameters = objectMapper.readValue(exportParametersJson, ExportParameters.class);
        // The format is settled before the job is built, so the exporter receives PDF_MERGE where
        // it applies.
        setFinalOutputFormat(exportParameters);
        // PAGE replaces the selection with the current page alone, and ALL_CHILD replaces it with
        // the whole tree. Any other export type keeps the IDs the client sent, such as a list that
        // labelFilter returned.
        switch (exportParameters.getExportType()) {
            case PAGE:
                exportParameters.getSelectedContentIdList().clear();
                exportParameters.getSelectedContentIdList().add(page.getId());
                break;

            case ALL_CHILD:
                exportParameters.getSelectedContentIdList().clear();
                ConfluencePage rootPage = confluenceContentService.getPageTree((Page) page);
                getChildrenPages(rootPage, exportParameters.getSelectedContentIdList());
                break;
        }

        ContentExporter contentExporter = contentExporterFactory.createContentExporter(exportParameters, renderer);
        // The job is only queued here; it is extracted and executed later, when the client calls
        // export with the returned hash.
        exportExecutorService.queueExport(contentExporter, AuthenticatedUserThreadLocal.get());
        // Saved after queuing, so the next openDialog on this page restores these settings.
        saveExportParameters(exportParameters);

        // The exporter's ID becomes the hash that the client uses in every later call.
        result.put("hash", contentExporter.getExportId());

        ActionUtil.sendJsonResponse(result);
        return "none";
    }

    /**
     * Adds IDs depth-first, the node before its children, root included, with no check for
     * duplicates. Example: root 1 with children 2 (child 4) and 3 gives [1, 2, 4, 3].
     */
    private void getChildrenPages(ConfluencePage rootPage, List<Long> selectedContentIdList) {
        selectedContentIdList.add(rootPage.getId());
        for (ConfluencePage child : rootPage.getChildren()) {
            getChildrenPages(child, selectedContentIdList);
        }

    }

    /**
     * A blank labels value is rejected with a bad request. Otherwise the response is a JSON array
     * of the IDs of content that the service finds for this page and these labels.
     */
    public String labelFilter() throws Exception {
        if (StringUtils.isBlank(labels)) {
            ActionUtil.sendBadRequest("Invalid label filter request");
            return "none";
        }

        List<ConfluenceContent> visitedPages = confluenceContentService.getFilteredPageList(page, labels);

        ArrayNode result = new ObjectMapper().createArrayNode();
        for (ConfluenceContent content : visitedPages) {
            result.add(content.getId());
        }

        ActionUtil.sendJsonResponse(result);
        return "none";
    }

    /**
     * Checks in order for a blank hash, an unknown job and an unfinished job, each answered with a
     * bad request carrying a message and details. After that it streams the result file.
     */
    public String download() throws Exception {
        logger.debug("Start download for hash: {}", hash);
        if (StringUtils.isBlank(hash)) {
            logger.debug("Empty hash received for file download!");
            ActionUtil.sendBadRequest(invalidDownloadRequest("Empty hash received for file download!"));
            return "none";
        }

        ExportFutureTask future = exportExecutorService.getExportFuture(hash);
        if (future == null) {
            logger.debug("Job not found for hash: {}", hash);
            ActionUtil.sendBadRequest(invalidDownloadRequest(String.format("Job not found for hash: %s", hash)));
            return "none";
        }

        if (!future.isDone()) {
            logger.debug("Job is not ready for hash: {}", hash);
            ActionUtil.sendBadRequest(invalidDownloadRequest(String.format("Job is not ready for hash: %s", hash)));
            return "none";
        }

        try {
            // Does not wait, because isDone was checked above; a job that failed rethrows here as
            // ExecutionException.
            ContentExporter exporter = future.get();
            File outputFile = exporter.getStatus().getData();
            if (!outputFile.exists()) {
                logger.debug("Exported file not found: {}", outputFile);
                ActionUtil.sendBadRequest(invalidDownloadRequest(String.format("Exported file not found: %s", outputFile.getAbsolutePath())));
                return "none";
            }

            try {
                ActionUtil.sendFileResponse(exporter.getOutputFilename(), exporter.getOutputContentType(), outputFile, hash);
            } finally {
                // In a finally block so that cleanup runs even when sending the file throws.
                cleanup(exporter);
            }
        } catch (ExecutionException e) {
            // Unwraps the cause so the logged and returned message and stack trace describe the
            // job's failure, not the wrapper around it.
            Throwable cause = e.getCause();
            logger.error("Job failed for hash: {}", hash, cause);
            ActionUtil.sendInternalServerError(handleException(cause));
        } catch (Exception e) {
            logger.error("Job failed for hash: {}", hash, e);
            ActionUtil.sendInternalServerError(handleException(e));
        }

        return "none";
    }

    private void cleanup(ContentExporter exporter) {
        // exporter.cleanup() is skipped while Confluence caches are disabled.
        if (!ConfluenceSystemProperties.isDisableCaches()) {
            exporter.cleanup();
        }
    }

    /**
     * Builds the body for bad download requests: a fixed message plus the specific details.
     */
    private ObjectNode invalidDownloadRequest(final String details) {
        final ObjectNode invalidDownloadRequest = om.createObjectNode();
        invalidDownloadRequest.put("message", "Invalid download request!");
        invalidDownloadRequest.put("details", details);
        return invalidDownloadRequest;
    }


    /**
     * Possible replies: {ready:false, progress}, {ready:true, success:true}, or {ready:true,
     * success:false, exportId, message, details}. A blank or unknown hash is reported as finished
     * and failed.
     */
    public String poll() throws Exception {
        logger.debug("Calling poll for: {}", hash);
        if (StringUtils.isBlank(hash)) {
            sendReadyFailedResponse("Empty hash received for poll!");
            return "error";
        }

        final ExportFutureTask future = exportExecutorService.getExportFuture(hash);
        if (future == null) {
            sendReadyFailedResponse("Job in poll was not found for hash: " + hash);
            return "error";
        }

        final ObjectNode result = om.createObjectNode();
        final boolean done = future.isDone();
        result.put("ready", done);
        if (done) {
            try {
                final OperationResult operationResult = future.getResult();
                final boolean success = operationResult.isSuccess();
                result.put("success", success);
                if (!success) {
                    final ErrorCollection errors = operationResult.getErrors();
                    result.put("exportId", hash);
                    // Turns the stored message keys and their arguments into text in the user's
                    // locale.
                    MessageResolver messageResolver = new MessageResolver(getI18n());
                    result.put("message", messageResolver.resolve(errors.getGlobalErrorMessage(), errors.getGlobalErrorArguments()));
                    result.put("details", messageResolver.resolve(errors.getGlobalErrorDetails(), errors.getGlobalErrorDetailsArguments()));
                }
            } catch (Exception e) {
                logger.error("Exception during poll", e);
                // An exception while reading the result adds success=false, the message and the
                // stack trace to the reply, which still keeps ready=true.
                result.setAll(handleException(e));
            }
        } else {
            // Jackson serializes the exporter's progress data as a POJO while the job is still
            // running.
            result.putPOJO("progress", future.getContentExporter().getProgress().getData());
        }

        ActionUtil.sendJsonResponse(result);
        return "none";
    }

    /**
     * Reports a job as finished and failed without setting an HTTP error status, so the client
     * reads it as an ordinary poll reply.
     */
    private void sendReadyFailedResponse(final String message) throws Exception {
        logger.debug(message);
        ObjectNode result = om.createObjectNode();
        result.put("ready", true);
        result.put("success", false);
        result.put("message", message);
        ActionUtil.sendJsonResponse(result);
    }


    /**
     * Puts the full stack trace into "details" and the exception message into "message".
     */
    private ObjectNode handleException(final Throwable e) {
        final ObjectNode result = om.createObjectNode();
        result.put("success", false);
        result.put("message", e.getMessage());
        result.put("details", ExceptionUtils.getStackTrace(e));
        return result;
    }

    /**
     * Saving is skipped for anonymous users, for parameters with no root content ID, and while
     * Confluence is in read-only access mode.
     */
    private void saveExportParameters(ExportParameters exportParameters) {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (user != null && exportParameters != null
                && exportParameters.getRootContentId() != null
                && !accessModeService.isReadOnlyAccessModeEnabled()) {
            exportParametersRepository.save(exportParameters);
        }
    }


    public AbstractPage getPage() {
        return page;
    }

    public void setPage(final AbstractPage page) {
        this.page = page;
    }

    /**
     * These PageAware flags make Confluence require a resolved page, its latest version and view
     * permission before any action method runs.
     */
    @Override
    public boolean isPageRequired() {
        return true;
    }

    @Override
    public boolean isLatestVersionRequired() {
        return true;
    }

    @Override
    public boolean isViewPermissionRequired() {
        return true;
    }

// =========================================== Getters/setters ===========================================

    public ConfluencePage getRootPage() {
        return rootPage;
    }

    public ExportParameters getExportParameters() {
        return exportParameters;
    }

    public List<Stylesheet> getStylesheets() {
        return stylesheets;
    }

    @ParameterSafe
    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getHash() {
        return hash;
    }

    @ParameterSafe
    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getBaseUrl() {
        // Read from the global settings on each call, so templates always use the current base
        // URL.
        return this.settingsManager.getGlobalSettings().getBaseUrl();
    }

    public String getLicensed() {
        // Returns "true" or "false" so that templates get a string.
        return Boolean.toString(isLicensed);
    }

    public void setIsLicensed(boolean isLicensed) {
        this.isLicensed = isLicensed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getPluginKey() {
        return pluginRetrievalService.getPlugin().getKey();
    }

    public PluginLicenseManager getPluginLicenseManager() {
        return pluginLicenseManager;
    }

    @HtmlSafe
    public String getPageLink(ConfluencePage page) {
        if (page == null)
            return null;
        // The result is marked HtmlSafe, so only the title is escaped here. Example: page 42
        // titled "A&B" gives a link to {base}/pages/viewpage.action?pageId=42 with the text
        // A&amp;B.
        return MessageFormat.format(PAGE_LINK, this.getBaseUrl() + "/pages/viewpage.action?pageId=" + page.getId(), StringEscapeUtils.escapeHtml4(page.getTitle()));
    }

    public String getExportParametersJson() {
        return exportParametersJson;
    }

    @ParameterSafe
    public void setExportParametersJson(String exportParametersJson) {
        this.exportParametersJson = exportParametersJson;
    }

    public List<ExportProfile> getGlobalProfiles() {
        return globalProfiles;
    }

    public List<ExportProfile> getSpaceProfiles() {
        return spaceProfiles;
    }

    public ExportProfile getNoProfile() {
        return noProfile;
    }

    @ParameterSafe
    public void setFormat(String format) {
        // Maps the request key to an OutputFormat, which openDialog then applies.
        this.format = OutputFormat.getByKey(format);
    }

    public String getExportPageSelection() {
        return exportPageSelection;
    }

    @ParameterSafe
    public void setExportPageSelection(String exportPageSelection) {
        this.exportPageSelection = exportPageSelection;
    }
}
