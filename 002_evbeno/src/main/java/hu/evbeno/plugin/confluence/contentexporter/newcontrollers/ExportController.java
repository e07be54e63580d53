/*
 * Serves the REST resource under /export that runs a page export as a background job. A client
 * first posts parameters to the init endpoint, which builds a content exporter, queues it and
 * returns its export id as the hash. The start endpoint then extracts content and, on success,
 * hands that hash to the executor to run. The poll endpoint reports progress or the final outcome,
 * and the download endpoint returns the finished file's bytes. Every call after init finds its job
 * through exportExecutorService.getExportFuture(hash), so the hash is the only state shared
 * between calls, and each endpoint runs a page, license or permission check before touching the
 * executor or repositories.
 */
package hu.evbeno.plugin.confluence.contentexporter.newcontrollers;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.core.ConfluenceSystemProperties;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.controllers.ContentExporterFactory;
import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportParametersRepository;
import hu.evbeno.plugin.confluence.contentexporter.exception.BadRequestException;
import hu.evbeno.plugin.confluence.contentexporter.exception.CexException;
import hu.evbeno.plugin.confluence.contentexporter.exception.NotFoundException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;
import hu.evbeno.plugin.confluence.contentexporter.mapper.ConfluencePageTreeMapper;
import hu.evbeno.plugin.confluence.contentexporter.mapper.ExportParametersMapper;
import hu.evbeno.plugin.confluence.contentexporter.mapper.ProgressDataMapper;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePageTreeDto;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportDetailsDto;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParametersDto;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProgressDto;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportTypeDto;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.ProgressDataDto;
import hu.evbeno.plugin.confluence.contentexporter.server.api.ExportApi;
import hu.evbeno.plugin.confluence.contentexporter.service.ConfluenceContentService;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportExecutorService;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportFutureTask;
import hu.evbeno.plugin.confluence.contentexporter.service.PermissionService;
import hu.evbeno.plugin.confluence.contentexporter.util.DtoValidatorHelper;
import hu.evbeno.plugin.confluence.contentexporter.util.ErrorExtractor;
import hu.evbeno.plugin.confluence.contentexporter.util.ResponseHandler;
import hu.evbeno.plugin.confluence.contentexporter.util.ValidatorHelper;
import hu.evbeno.plugin.util.DataCenterHelper;

import jakarta.inject.Inject;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Path("/export")
public class ExportController implements ExportApi {

    /**
     * Query parameter name used both in blank-hash validation messages and as the argument key of
     * not-found errors.
     */
    private static final String HASH_PARAMETER_NAME = "hash";
    private static final Logger logger = LoggerFactory.getLogger(ExportController.class);
    private final ExportParametersRepository exportParametersRepository;
    /**
     * Jobs are looked up here by hash in every endpoint after init; each caller turns a null
     * lookup into a not-found error.
     */
    private final ExportExecutorService exportExecutorService;
    private final PageService pageService;
    private final ConfigurationRepository configurationRepository;
    /**
     * Consulted only by setFinalOutputFormat, where a Data Center instance forces merged PDF
     * output.
     */
    private final DataCenterHelper dataCenterHelper;
    private final ConfluenceContentService confluenceContentService;
    private final ContentExporterFactory contentExporterFactory;
    /**
     * Passed unchanged to the exporter factory for each new export.
     */
    private final Renderer renderer;
    private final PermissionService permissionService;
    private final AccessModeService accessModeService;

    @Inject
    public ExportController(ExportParametersRepository exportParametersRepository, ExportExecutorService exportExecutorService, PageService pageService, ConfigurationRepository configurationRepository, DataCenterHelper dataCenterHelper, ConfluenceContentService confluenceContentService, ContentExporterFactory contentExporterFactory, Renderer renderer, PermissionService permissionService, AccessModeService accessModeService) {
        this.exportParametersRepository = exportParametersRepository;
        this.exportExecutorService = exportExecutorService;
        this.pageService = pageService;
        this.configurationRepository = configurationRepository;
        this.dataCenterHelper = dataCenterHelper;
        this.confluenceContentService = confluenceContentService;
        this.contentExporterFactory = contentExporterFactory;
        this.renderer = renderer;
        this.permissionService = permissionService;
        this.accessModeService = accessModeService;
    }

    /**
     * Only the license is checked here; the check that the caller is the export's user runs inside
     * getFileDownloadResponse, after the job is known to be done.
     */
    @Override
    public Response exportDownloadGet(String hash) {
        permissionService.checkLicense();
        ValidatorHelper.validateNotBlank(hash, HASH_PARAMETER_NAME);
        return getFileDownloadResponse(hash);
    }

    /**
     * Returns the last saved export parameters for the page. It accepts space export or page view
     * permission and makes no license check, unlike the endpoints that create or run exports.
     */
    @Override
    public Response exportPageIdExportParametersGet(Long pageId) {
        checkIfPageIsNull(pageId);
        permissionService.checkCurrentUserHasSpaceExportOrPageViewPermission(pageId);
        ExportParameters exportParameters = exportParametersRepository.loadLastExportParameters(pageId);
        ExportParametersDto response = ExportParametersMapper.INSTANCE.exportParametersToExportParametersDto(exportParameters);
        return Response.ok(response).build();
    }

    /**
     * Starts a job that init has already queued. extract() runs synchronously inside this request,
     * and only when its status is successful is the hash passed to execute. A
     * ContentExporterException from extraction is wrapped as a generic export error.
     */
    @Override
    public Response exportPageIdGet(Long pageId, String hash) {
        checkIfPageIsNull(pageId);
        permissionService.checkLicense();
        permissionService.checkCurrentUserHasSpaceExportPermission(pageId);
        ValidatorHelper.validateNotBlank(hash, HASH_PARAMETER_NAME);
        try {
            ExportFutureTask future = exportExecutorService.getExportFuture(hash);
            if (future != null) {
                ContentExporter contentExporter = future.getContentExporter();
                contentExporter.extract();
                OperationResult<File> operationResult = contentExporter.getStatus();
                if (operationResult.isSuccess()) {
                    exportExecutorService.execute(hash);
                } else {
                    // On a failed status the errors are turned into an exception here, and execute
                    // is skipped for this hash.
                    ErrorExtractor.throwExceptionIfOperationResultHasErrors(operationResult, new CexException("cex.export.error"));
                }
            } else {
                throw new NotFoundException("cex.export.job.error.notFound", Map.entry(HASH_PARAMETER_NAME, hash));
            }
        } catch (ContentExporterException e) {
            throw new CexException("cex.export.error", e);
        }
        // The response carries no body; the job's progress is read through the poll endpoint with
        // the same hash.
        return ResponseHandler.NO_CONTENT_RESPONSE;
    }

    /**
     * Validates the DTO and requires its root content id to equal the path's page id;
     * Objects.equals treats a null on either side as a mismatch. A TREE export also needs a
     * non-empty selection.
     */
    @Override
    public Response exportPageIdInitPost(Long pageId, ExportParametersDto exportParametersDto) {
        checkIfPageIsNull(pageId);
        permissionService.checkLicense();
        permissionService.checkCurrentUserHasSpaceExportPermission(pageId);
        DtoValidatorHelper.validate(exportParametersDto);
        if (!Objects.equals(pageId, exportParametersDto.getRootContentId())) {
            throw new BadRequestException("cex.export.error.invalid");
        }

        if (ExportTypeDto.TREE.equals(exportParametersDto.getExportType()) && (exportParametersDto.getSelectedContentIdList() == null
                || exportParametersDto.getSelectedContentIdList().isEmpty())) {
            throw new BadRequestException("cex.export.error.invalid");
        }

        // The DTO is copied onto a fresh entity, so no previously saved parameter values carry
        // over.
        ExportParameters exportParameters = new ExportParameters();
        ExportParametersMapper.INSTANCE.updateExportParametersFromDto(exportParametersDto, exportParameters);
        setFinalOutputFormat(exportParameters);
        // Normalises the selection by export type. PAGE keeps only the root page, ALL_CHILD
        // replaces the list with the root and all of its descendants, and TREE or any other type
        // keeps the list exactly as the user sent it.
        switch (exportParameters.getExportType()) {
            case PAGE:
                exportParameters.getSelectedContentIdList().clear();
                exportParameters.getSelectedContentIdList().add(pageId);
                break;
            case ALL_CHILD:
                exportParameters.getSelectedContentIdList().clear();
                // The page exists here because checkIfPageIsNull already passed for this id.
                Page page = pageService.getIdPageLocator(pageId).getPage();
                ConfluencePage rootPage = confluenceContentService.getPageTree(page);
                getChildrenPages(rootPage, exportParameters.getSelectedContentIdList());
                break;
            default:
                break;
        }
        // The exporter is queued under the current user before the parameters are saved, so
        // skipping the save (no user, or read-only mode) does not stop the export.
        ContentExporter contentExporter = contentExporterFactory.createContentExporter(exportParameters, renderer);
        exportExecutorService.queueExport(contentExporter, AuthenticatedUserThreadLocal.get());
        saveExportParameters(exportParameters);
        ExportDetailsDto result = new ExportDetailsDto();
        // This export id is the hash that the start, poll and download endpoints look up.
        result.setHash(contentExporter.getExportId());
        return Response.ok(result).build();
    }

    /**
     * Returns the page and its descendants as a tree DTO. Existence is checked first, then space
     * export permission; there is no license check.
     */
    @Override
    public Response exportPageIdPageTreeGet(Long pageId) {
        Page page = checkIfPageIsNull(pageId);
        permissionService.checkCurrentUserHasSpaceExportPermission(pageId);
        ConfluencePageTreeDto result = ConfluencePageTreeMapper.INSTANCE.confluencePageToConfluencePageTreeDto(confluenceContentService.getPageTree(page));
        return Response.ok(result).build();
    }

    /**
     * The exporter's stored user info must match the caller before anything is returned. While the
     * job runs, the body has done=false plus progress data. Once it is done, success gives
     * done=true with no progress data, and failure becomes an exception carrying the global error
     * message and the flattened details.
     */
    @Override
    public Response exportPollGet(String hash) {
        permissionService.checkLicense();
        ValidatorHelper.validateNotBlank(hash, "hash");
        logger.debug("Calling poll for: {}", hash);
        ExportFutureTask future = exportExecutorService.getExportFuture(hash);

        if (future != null) {
            ContentExporter exporter = future.getContentExporter();
            permissionService.validateExportUser(exporter.getExportUserInfo());
            ExportProgressDto result = new ExportProgressDto();
            final boolean done = future.isDone();
            result.setDone(done);
            if (done) {
                try {
                    OperationResult operationResult = future.getResult();
                    final boolean success = operationResult.isSuccess();
                    if (!success) {
                        if (operationResult.getErrors().hasAnyErrorMessages()) {
                            String errorMessage = operationResult.getErrors().getGlobalErrorMessage();
                            String stacktrace = operationResult.getErrors().getGlobalErrorDetails();
                            throw new CexException("cex.export.error",
                                    Map.entry("errorMessage", errorMessage),
                                    Map.entry("reason", replaceLineBreak(stacktrace)));
                        } else {
                            throw new CexException("cex.export.poll.error");
                        }
                    }
                } catch (CexException e) {
                    // CexExceptions thrown above are rethrown unchanged, so the generic handler
                    // below does not replace their message and arguments.
                    throw e;
                } catch (Exception e) {
                    // Any other failure from getResult is logged and reported only as a generic
                    // poll error.
                    logger.error("Exception during poll", e);
                    throw new CexException("cex.export.poll.error");
                }
            } else {
                // Progress is mapped only while the job is running; finished jobs report no
                // progress data.
                ProgressDataDto progressData = ProgressDataMapper.INSTANCE.progressDataToProgressDataDto(future.getContentExporter().getProgress().getData());
                result.setProgressData(progressData);
            }
            return Response.ok(result).build();
        } else {
            throw new NotFoundException("cex.export.job.error.notFound", Map.entry(HASH_PARAMETER_NAME, hash));
        }
    }

    /**
     * PDF is switched to PDF_MERGE when any of three conditions holds: the instance is Data
     * Center, the global page-break option is off, or the formatting's separatePage flag is set.
     * Example: a PDF export on a non-Data Center instance with page breaks enabled and
     * separatePage false stays PDF, but setting separatePage makes it PDF_MERGE. Other formats are
     * never changed, and on Data Center the configuration is not loaded at all.
     */
    private void setFinalOutputFormat(ExportParameters exportParameters) {
        if (OutputFormat.PDF.equals(exportParameters.getOutputFormat()) && (dataCenterHelper.isDataCenter()
                || !configurationRepository.load().isPageBreakOptionEnabled() || exportParameters.getFormatting().isSeparatePage())) {
            exportParameters.setOutputFormat(OutputFormat.PDF_MERGE);
            logger.debug("PDF MERGE output format has been set.");
        }
    }

    /**
     * Rejects an unknown hash as not found, and an unfinished job as a bad request rather than
     * waiting for it. It then reads the exporter from the completed future and checks that the
     * caller is the export's user before reading any status or file.
     */
    private Response getFileDownloadResponse(String hash) {
        ValidatorHelper.validateNotBlank(hash, HASH_PARAMETER_NAME);
        logger.debug("Start download for hash: {}", hash);
        ExportFutureTask future = exportExecutorService.getExportFuture(hash);
        if (future == null) {
            logger.debug("Job not found for hash: {}", hash);
            throw new NotFoundException("cex.export.job.error.notFound", Map.entry(HASH_PARAMETER_NAME, hash));
        }

        if (!future.isDone()) {
            logger.debug("Job is not ready for hash: {}", hash);
            throw new BadRequestException("cex.export.job.error.notReady", Map.entry(HASH_PARAMETER_NAME, hash));
        }

        try {
            // get() returns without waiting because isDone was checked above; a failure inside the
            // task surfaces as an ExecutionException.
            ContentExporter exporter = future.get();
            permissionService.validateExportUser(exporter.getExportUserInfo());
            // Errors recorded on the status take priority over the file: the message and flattened
            // details go back in an exception instead of a download.
            if (exporter.getStatus().getErrors().hasAnyErrorMessages()) {
                String errorMessage = exporter.getStatus().getErrors().getGlobalErrorMessage();
                String stacktrace = exporter.getStatus().getErrors().getGlobalErrorDetails();
                throw new CexException("cex.export.error",
                        Map.entry("errorMessage", errorMessage),
                        Map.entry("reason", replaceLineBreak(stacktrace)));
            }
            File outputFile = exporter.getStatus().getData();
            // The status can point at a file that no longer exists; that case gets its own error
            // code naming the absolute path.
            if (!outputFile.exists()) {
                logger.debug("Exported file not found: {}", outputFile);
                throw new CexException("cex.export.file.error.notFound", Map.entry("filePath", outputFile.getAbsolutePath()));
            }
            // The builder reads the file's bytes into memory, so the response no longer depends on
            // the file when cleanup runs next.
            Response.ResponseBuilder response = getFileDownloadResponseBuilderWithHeaders(exporter.getOutputFilename(), outputFile, hash)
                    .type("application/octet-stream");
            cleanup(exporter);
            return response.build();
        } catch (ExecutionException e) {
            // Only the cause is logged; the client gets a generic file error without the internal
            // details.
            Throwable cause = e.getCause();
            logger.error("Job failed for hash: {}", hash, cause);
            throw new CexException("cex.export.file.error");
        } catch (CexException e) {
            // Keeps the specific error codes raised above instead of collapsing them into the
            // generic file error.
            throw e;
        } catch (Exception e) {
            logger.error("Job failed for hash: {}", hash, e);
            throw new CexException("cex.export.file.error");
        }
    }

    /**
     * Holds the whole file in memory, with Content-Length taken from the byte array. The filename
     * is percent-encoded and sent in the UTF-8 filename* form of Content-Disposition, and also in
     * a File-name header. The cookie content-export-<hash>=success is set on path /, and Expires
     * carries the current time in epoch milliseconds.
     */
    private Response.ResponseBuilder getFileDownloadResponseBuilderWithHeaders(String filename, File file, String hash) throws IOException {
        filename = HttpUtil.encodeURIComponent(filename);
        byte[] fileData = Files.readAllBytes(file.toPath());
        return Response.ok(fileData)
                .header("Content-Disposition", "attachment; filename*=UTF-8''" + filename + ";")
                .header("File-name", filename)
                .header("Content-Length", fileData.length)
                .header("Set-Cookie", "content-export-" + hash + "=success; path=/")
                .header("Cache-Control", "private, must-revalidate, max-age=5")
                .header("Pragma", "")
                .header("Expires", System.currentTimeMillis());
    }

    /**
     * Depth-first pre-order walk that includes the root: each page's id is added before its
     * children's ids. For root 1 with children 2 (which has child 4) and 3, the list becomes [1,
     * 2, 4, 3].
     */
    private void getChildrenPages(ConfluencePage rootPage, List<Long> selectedContentIdList) {
        selectedContentIdList.add(Long.valueOf(rootPage.getId()));
        for (ConfluencePage child : rootPage.getChildren()) {
            getChildrenPages(child, selectedContentIdList);
        }
    }

    /**
     * Saves only when there is a logged-in user, non-null parameters with a root content id, and
     * Confluence is not in read-only mode. Otherwise it skips silently, and the already queued
     * export is unaffected.
     */
    private void saveExportParameters(ExportParameters exportParameters) {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (user != null && exportParameters != null && exportParameters.getRootContentId() != null && !accessModeService.isReadOnlyAccessModeEnabled()) {
            exportParametersRepository.save(exportParameters);
        }
    }

    /**
     * Exporter cleanup is skipped when Confluence's disable-caches system property is on.
     */
    private void cleanup(ContentExporter exporter) {
        if (!ConfluenceSystemProperties.isDisableCaches()) {
            exporter.cleanup();
        }
    }

    /**
     * Flattens error details for exception arguments; a null input gives an empty string. CR and
     * tab become LF, then two passes shorten LF runs. Example: "a\r\n\tb" becomes "a\n\n\nb" and
     * then "a\nb". Longer runs are only shortened: five LFs end as two.
     */
    private String replaceLineBreak(String stacktrace) {
        if (stacktrace == null) {
            return "";
        }
        return stacktrace.replace("\r", "\n")
                .replace("\t", "\n")
                .replace("\n\n\n", "\n")
                .replace("\n\n", "\n");
    }

    /**
     * Throws not-found with the id when no page exists; endpoints call this first, so their
     * permission checks always receive an existing page.
     */
    private Page checkIfPageIsNull(Long pageId) {
        Page page = pageService.getIdPageLocator(pageId).getPage();
        if (page == null) {
            throw new NotFoundException("cex.export.error.pageNotFound", Map.entry("id", pageId));
        }
        return page;
    }
}
