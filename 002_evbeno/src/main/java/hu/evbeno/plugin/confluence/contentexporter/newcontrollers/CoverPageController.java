/*
 * REST resource at /coverPage that serves cover pages and the global covers space through
 * ExportProfileService. Results are mapped to DTOs with CoverPageMapper. A single lookup returns a
 * not-found error for an unknown id. The list lookup passes its filters straight to the service.
 * The remaining endpoints report whether the global covers space exists and create it.
 */
package hu.evbeno.plugin.confluence.contentexporter.newcontrollers;

import hu.evbeno.plugin.confluence.contentexporter.exception.NotFoundException;
import hu.evbeno.plugin.confluence.contentexporter.mapper.CoverPageMapper;
import hu.evbeno.plugin.confluence.contentexporter.model.CoverPage;
import hu.evbeno.plugin.confluence.contentexporter.model.CoverPageDto;
import hu.evbeno.plugin.confluence.contentexporter.model.GlobalCoversSpaceDto;
import hu.evbeno.plugin.confluence.contentexporter.server.api.CoverPageApi;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportProfileService;
import hu.evbeno.plugin.confluence.contentexporter.util.ResponseHandler;

import jakarta.inject.Inject;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
@Path("/coverPage")
public class CoverPageController implements CoverPageApi {

    private final ExportProfileService exportProfileService;

    @Inject
    public CoverPageController(ExportProfileService exportProfileService) {
        this.exportProfileService = exportProfileService;
    }

    @Override
    public Response coverPageCoverPageIdGet(Long coverPageId) {
        CoverPage coverPage = this.exportProfileService.getCoverPage(coverPageId);
        // An unknown id becomes a NotFoundException carrying a message key and the requested id as
        // a named argument.
        if (coverPage == null) {
            throw new NotFoundException("cex.coverPage.error.notFound", Map.entry("id", coverPageId));
        }

        CoverPageDto response = CoverPageMapper.INSTANCE.coverPageToCoverPageDto(this.exportProfileService.getCoverPage(coverPageId));
        return Response.ok(response).build();
    }

    @Override
    public Response coverPageGet(String term, String spaceKey) {
        // term and spaceKey are passed through unchanged; any filtering, or handling of null
        // values, is left to the service.
        List<CoverPage> coverPages = this.exportProfileService.getCoverPages(term, spaceKey);
        List<CoverPageDto> response = CoverPageMapper.INSTANCE.coverPageListToCoverPageDtoList(coverPages);
        return Response.ok(response).build();
    }

    @Override
    public Response coverPageGlobalCoversPageGet() {
        // The boolean is wrapped in a DTO so the endpoint returns an object rather than a bare
        // value.
        boolean globalCoversPageExists = this.exportProfileService.isGlobalCoversSpaceExists();
        GlobalCoversSpaceDto result = new GlobalCoversSpaceDto();
        result.setExists(globalCoversPageExists);
        return Response.ok(result).build();
    }

    @Override
    public Response coverPagePost() {
        this.exportProfileService.createGlobalCoversSpace();
        // The call returns nothing, so the endpoint answers with the shared no-content response.
        return ResponseHandler.NO_CONTENT_RESPONSE;
    }
}
