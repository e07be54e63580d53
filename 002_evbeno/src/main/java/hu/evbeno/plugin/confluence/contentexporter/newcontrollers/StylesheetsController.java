/*
 * Serves the /stylesheets REST resource. Anyone who reaches the endpoint can list and read
 * stylesheets, but create, update and delete require Confluence admin. Each write checks
 * permission, then validates the DTO, then maps through StylesheetMapper and saves via
 * StylesheetRepository. Deleting a stylesheet first clears its id from every export profile that
 * references it, then removes the stylesheet itself. Unknown ids raise NotFoundException, and a
 * mismatched update id raises BadRequestException.
 */
package hu.evbeno.plugin.confluence.contentexporter.newcontrollers;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.exception.BadRequestException;
import hu.evbeno.plugin.confluence.contentexporter.exception.NotFoundException;
import hu.evbeno.plugin.confluence.contentexporter.mapper.StylesheetMapper;
import hu.evbeno.plugin.confluence.contentexporter.model.CreateStylesheetDto;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;
import hu.evbeno.plugin.confluence.contentexporter.model.StylesheetDto;
import hu.evbeno.plugin.confluence.contentexporter.model.UpdateStylesheetDto;
import hu.evbeno.plugin.confluence.contentexporter.server.api.StylesheetsApi;
import hu.evbeno.plugin.confluence.contentexporter.service.PermissionService;
import hu.evbeno.plugin.confluence.contentexporter.util.DtoValidatorHelper;
import hu.evbeno.plugin.confluence.contentexporter.util.ResponseHandler;

import jakarta.inject.Inject;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
@Path("/stylesheets")
public class StylesheetsController implements StylesheetsApi {

    private final StylesheetRepository stylesheetRepository;
    private final ExportProfileRepository exportProfileRepository;
    private final PermissionService permissionService;

    @Inject
    public StylesheetsController(StylesheetRepository stylesheetRepository, ExportProfileRepository exportProfileRepository, PermissionService permissionService) {
        this.stylesheetRepository = stylesheetRepository;
        this.exportProfileRepository = exportProfileRepository;
        this.permissionService = permissionService;
    }

    @Override
    public Response stylesheetsGet() {
        // Returns every stored stylesheet as DTOs with no filtering.
        List<Stylesheet> stylesheets = this.stylesheetRepository.findAll();
        List<StylesheetDto> response = StylesheetMapper.INSTANCE.stylesheetListToStylesheetDtoList(stylesheets);
        return Response.ok().entity(response).build();
    }

    @Override
    public Response stylesheetsPost(CreateStylesheetDto createStylesheetDto) {
        permissionService.checkCurrentUserHasConfluenceAdminPermission();
        DtoValidatorHelper.validate(createStylesheetDto);
        Stylesheet stylesheet = StylesheetMapper.INSTANCE.createStylesheetDtoToStylesheet(createStylesheetDto);
        // Sets the id to 0 whatever the mapping produced. The response is then built from the
        // entity save returns.
        stylesheet.setId(0L);
        StylesheetDto response = StylesheetMapper.INSTANCE.stylesheetToStylesheetDto(stylesheetRepository.save(stylesheet));
        return Response.ok(response).build();
    }

    @Override
    public Response stylesheetsStylesheetIdDelete(Long stylesheetId) {
        permissionService.checkCurrentUserHasConfluenceAdminPermission();
        Stylesheet stylesheet = stylesheetRepository.getById(stylesheetId);

        if (stylesheet == null) {
            throw new NotFoundException("cex.stylesheet.error.notFound", Map.entry("id", stylesheetId));
        }

        // Profile references are cleared before the stylesheet is deleted. If clearing throws, the
        // delete below never runs.
        deleteStylesheetFromExportProfiles(stylesheetId);
        stylesheetRepository.delete(stylesheet);

        return ResponseHandler.NO_CONTENT_RESPONSE;
    }

    @Override
    public Response stylesheetsStylesheetIdGet(Long stylesheetId) {
        Stylesheet stylesheet = stylesheetRepository.getById(stylesheetId);

        if (stylesheet == null) {
            throw new NotFoundException("cex.stylesheet.error.notFound", Map.entry("id", stylesheetId));
        }

        StylesheetDto response = StylesheetMapper.INSTANCE.stylesheetToStylesheetDto(stylesheet);
        return Response.ok(response).build();
    }

    @Override
    public Response stylesheetsStylesheetIdPut(Long stylesheetId, UpdateStylesheetDto updateStylesheetDto) {
        permissionService.checkCurrentUserHasConfluenceAdminPermission();
        DtoValidatorHelper.validate(updateStylesheetDto);

        // The path id and body id must be equal. For example, PUT /stylesheets/3 with a body id of
        // 4 is rejected before any lookup.
        if (!Objects.equals(stylesheetId, updateStylesheetDto.getId())) {
            throw new BadRequestException("cex.stylesheet.error.invalid");
        }

        Stylesheet stylesheet = stylesheetRepository.getById(stylesheetId);

        if (stylesheet == null) {
            throw new NotFoundException("cex.stylesheet.error.notFound", Map.entry("id", stylesheetId));
        }

        // Copies the DTO's values onto the loaded entity so that the save updates this existing
        // stylesheet.
        StylesheetMapper.INSTANCE.updateStylesheetFromDto(updateStylesheetDto, stylesheet);
        StylesheetDto response = StylesheetMapper.INSTANCE.stylesheetToStylesheetDto(stylesheetRepository.save(stylesheet));
        return Response.ok(response).build();
    }

    /**
     * Loads every export profile and compares each profile's formatting stylesheet id with the
     * given id. Each profile that matches is saved on its own, so the cost grows with the total
     * number of profiles.
     */
    private void deleteStylesheetFromExportProfiles(long id) {
        List<ExportProfile> exportProfiles = exportProfileRepository.findAll();
        exportProfiles
                .stream()
                .filter(profile -> profile.getFormatting().getStylesheetId() == id)
                .forEach(profile -> {
                    // Sets the stylesheet reference to 0 on the profile's formatting before that
                    // profile is saved back.
                    profile.getFormatting().setStylesheetId(0L);
                    exportProfileRepository.save(profile);
                });
    }
}
