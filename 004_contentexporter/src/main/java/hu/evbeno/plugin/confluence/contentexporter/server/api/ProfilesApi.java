/*
 * JAX-RS contract for /profiles. It lists global profiles, lists the profiles of one space by key,
 * and offers create, read, update and delete by numeric profile id. All answer JSON. Create and
 * update bodies are marked @Valid, so CreateProfileDto's and UpdateProfileDto's constraints are
 * checked on them.
 */
package hu.evbeno.plugin.confluence.contentexporter.server.api;

import hu.evbeno.plugin.confluence.contentexporter.model.CreateProfileDto;
import hu.evbeno.plugin.confluence.contentexporter.model.UpdateProfileDto;

import jakarta.validation.Valid;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

@Path("/profiles")
public interface ProfilesApi {

    @GET
    @Path("/global")
    @Produces({ "application/json" })
    Response profilesGlobalGet();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    Response profilesPost(@Valid CreateProfileDto createProfileDto);

    @DELETE
    @Path("/{profileId}")
    @Produces({ "application/json" })
    Response profilesProfileIdDelete(@PathParam("profileId") Long profileId);

    @GET
    @Path("/{profileId}")
    @Produces({ "application/json" })
    Response profilesProfileIdGet(@PathParam("profileId") Long profileId);

    @PUT
    @Path("/{profileId}")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    Response profilesProfileIdPut(@PathParam("profileId") Long profileId, @Valid UpdateProfileDto updateProfileDto);

    @GET
    @Path("/space/{spaceKey}")
    @Produces({ "application/json" })
    Response profilesSpaceSpaceKeyGet(@PathParam("spaceKey") String spaceKey);
}
