/*
 * Handles the /fonts REST resource for custom fonts: listing them, reporting the attachment size
 * limit, and uploading or deleting fonts for Confluence administrators. Upload turns a multipart
 * form into a Font with one FontFile per uploaded part, passes it to FontService.save, and maps a
 * failed save to a bad-request or generic error. On success it returns the saved font with an
 * empty file list. Only delete and upload check admin permission.
 */
package hu.evbeno.plugin.confluence.contentexporter.newcontrollers;

import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.plugins.rest.api.multipart.FilePart;
import com.atlassian.plugins.rest.api.multipart.MultipartForm;

import hu.evbeno.plugin.confluence.contentexporter.dao.FontRepository;
import hu.evbeno.plugin.confluence.contentexporter.exception.BadRequestException;
import hu.evbeno.plugin.confluence.contentexporter.exception.CexException;
import hu.evbeno.plugin.confluence.contentexporter.exception.NotFoundException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.mapper.FontMapper;
import hu.evbeno.plugin.confluence.contentexporter.model.AttachmentDto;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontDto;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;
import hu.evbeno.plugin.confluence.contentexporter.resource.AppConsts;
import hu.evbeno.plugin.confluence.contentexporter.server.api.FontsApi;
import hu.evbeno.plugin.confluence.contentexporter.service.FontService;
import hu.evbeno.plugin.confluence.contentexporter.service.PermissionService;
import hu.evbeno.plugin.confluence.contentexporter.util.ErrorCollection;
import hu.evbeno.plugin.confluence.contentexporter.util.ResponseHandler;
import hu.evbeno.plugin.confluence.contentexporter.util.ValidatorHelper;

import jakarta.inject.Inject;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Component;

@Component
@Path("/fonts")
public class FontsController implements FontsApi {
    /**
     * Name of both the multipart part and the request argument that carry the font's CSS name;
     * also used as the field name in validation messages.
     */
    private static final String CSS_NAME_PARAM = "cssName";
    private final FontService fontService;
    private final FontRepository fontRepository;
    private final GlobalSettingsManager settingsManager;
    private final PermissionService permissionService;

    @Inject
    public FontsController(FontService fontService, FontRepository fontRepository,
                           GlobalSettingsManager settingsManager, PermissionService permissionService) {
        this.fontService = fontService;
        this.fontRepository = fontRepository;
        this.settingsManager = settingsManager;
        this.permissionService = permissionService;
    }

    @Override
    public Response fontsAttachmentMaxSizeGet() {
        AttachmentDto result = new AttachmentDto();
        // Integer division truncates to whole megabytes: 15,728,640 bytes gives 15, and anything
        // under 1,048,576 bytes gives 0.
        final long attachmentMaxSize = settingsManager.getGlobalSettings().getAttachmentMaxSize() / 1024 / 1024;
        result.setAttachmentMaxSize(attachmentMaxSize);
        return Response.ok(result).build();
    }

    /**
     * Admin only; an unknown font id gives a not-found error before the service is asked to delete
     * it.
     */
    @Override
    public Response fontsFontIdDelete(Long fontId) {
        permissionService.checkCurrentUserHasConfluenceAdminPermission();
        if (fontRepository.getById(fontId) == null) {
            throw new NotFoundException("cex.fonts.error.notFound", Map.entry("id", fontId));
        }
        if (fontRepository.getById(fontId) == null) {
            throw new NotFoundException("cex.fonts.error.notFound", Map.entry("id", fontId));
        }
        fontService.delete(fontId);
        return ResponseHandler.NO_CONTENT_RESPONSE;
    }

    /**
     * Lists every stored font; no permission or license check is made.
     */
    @Override
    public Response fontsGet() {
        List<Font> fonts = fontService.loadAll();
        List<FontDto> response = FontMapper.INSTANCE.fontListToFontDtoList(fonts);
        return Response.ok(response).build();
    }

    @Override
    public Response fontsUploadPost(String name, String cssName, MultipartForm fileListMultipart) {
        permissionService.checkCurrentUserHasConfluenceAdminPermission();

        // The "name" and cssName multipart parts override their arguments only when present;
        // otherwise the argument stays.
        if (fileListMultipart.getFilePart("name") != null) {
            name = fileListMultipart.getFilePart("name").getValue();
        }
        ValidatorHelper.validateNotBlank(name, "name");

        if (fileListMultipart.getFilePart(CSS_NAME_PARAM) != null) {
            cssName = fileListMultipart.getFilePart(CSS_NAME_PARAM).getValue();
        }
        ValidatorHelper.validateNotBlank(cssName, CSS_NAME_PARAM);

        Font newFont = new Font();
        newFont.setName(name);
        newFont.setCssName(cssName);

        // All parts named fileList are taken. There must be at least one and at most
        // AppConsts.MAX_FONT_FILES_NUMBER, and both limits are checked before any file is read.
        LinkedList<FilePart> files = new LinkedList<>(fileListMultipart.getFileParts("fileList"));
        if (files.isEmpty()) {
            throw new BadRequestException("cex.fonts.save.error.noFiles");
        }
        if (files.size() > AppConsts.MAX_FONT_FILES_NUMBER) {
            throw new BadRequestException("cex.fonts.save.error.tooManyFiles");
        }


        // Each part is read fully into memory using its declared size. An IOException aborts the
        // request with a save error, and because save runs only after this loop, nothing is stored
        // in that case.
        files.forEach(filePart -> {
            FontFile fontFile = new FontFile();
            fontFile.setFileName(filePart.getName());
            try (InputStream input = filePart.getInputStream()) {
                fontFile.setFontData(IOUtils.toByteArray(input, filePart.getSize()));
            } catch (IOException e) {
                throw new CexException("cex.fonts.save.error", e);
            }
            newFont.addFile(fontFile);
        });

        // A failed save is mapped in order. A field error whose message equals the
        // invalid-extension key becomes a bad request, and any other field errors become a generic
        // save error. With no field errors, a non-null global message is appended to the error
        // key.
        OperationResult saveResult = fontService.save(newFont);
        if (!saveResult.isSuccess()) {
            ErrorCollection errors = saveResult.getErrors();
            if (!errors.getErrorMessages().isEmpty()) {
                Optional<Map.Entry<String, String>> extensionError = errors.getErrorMessages().entrySet().stream()
                        .filter(entry -> entry.getValue().equals("hu.evbeno.plugin.confluence.contentexporter.invalid-extension")).findFirst();
                if (extensionError.isPresent()) {
                    throw new BadRequestException("cex.fonts.save.error.invalidExtension");
                }
                throw new CexException("cex.fonts.save.error");
            } else {
                String globalErrorMessage = errors.getGlobalErrorMessage();
                if (globalErrorMessage != null) {
                    throw new CexException(String.format("%s: %s", "cex.fonts.save.error", globalErrorMessage));
                }
            }
        }
        // The file list is emptied before returning, so the response includes no font file data.
        FontDto response = FontMapper.INSTANCE.fontToFontDto((Font) saveResult.getData());
        response.setFiles(Collections.emptyList());
        return Response.ok(response).build();
    }
}
