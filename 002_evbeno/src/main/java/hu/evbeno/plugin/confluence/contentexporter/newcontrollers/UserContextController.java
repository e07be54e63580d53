/*
 * Serves /userContext, which returns information about the current user from UserContextService,
 * mapped to DTOs through UserContextMapper. It has one endpoint for the general context and one
 * for the user's space export permission, looked up by page id.
 */
package hu.evbeno.plugin.confluence.contentexporter.newcontrollers;

import hu.evbeno.plugin.confluence.contentexporter.mapper.UserContextMapper;
import hu.evbeno.plugin.confluence.contentexporter.server.api.UserContextApi;
import hu.evbeno.plugin.confluence.contentexporter.service.UserContextService;

import jakarta.inject.Inject;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;

import org.springframework.stereotype.Component;

@Component
@Path("/userContext")
public class UserContextController implements UserContextApi {

    private final UserContextService userContextService;

    @Inject
    public UserContextController(UserContextService userContextService) {
        this.userContextService = userContextService;
    }

    @Override
    public Response userContextGet() {
        return Response.ok(UserContextMapper.INSTANCE.userContextToUserContextDto(userContextService.getCurrentUsersContext())).build();
    }

    @Override
    public Response userContextPageIdGet(Long pageId) {
        // The service resolves the export permission from the page id, and the mapper turns it
        // into its DTO.
        return Response.ok(UserContextMapper.INSTANCE.spaceExportPermissionToSpaceExportPermissionDto(userContextService.getCurrentUsersSpaceExportPermission(pageId))).build();
    }
}
