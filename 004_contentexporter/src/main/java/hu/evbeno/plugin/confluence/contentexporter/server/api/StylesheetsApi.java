/*
 * JAX-RS contract for /stylesheets: list all, create from a validated CreateStylesheetDto, and
 * read, replace or delete one stylesheet by numeric id, all answering JSON.
 */
package hu.evbeno.plugin.confluence.contentexporter.server.api;

import hu.evbeno.plugin.confluence.contentexporter.model.CreateStylesheetDto;
import hu.evbeno.plugin.confluence.contentexporter.model.UpdateStylesheetDto;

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

@Path("/stylesheets")
public interface StylesheetsApi {

    @GET
    @Produces({ "application/json" })
    Response stylesheetsGet();

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    Response stylesheetsPost(@Valid CreateStylesheetDto createStylesheetDto);

    @DELETE
    @Path("/{stylesheetId}")
    @Produces({ "application/json" })
    Response stylesheetsStylesheetIdDelete(@PathParam("stylesheetId") Long stylesheetId);

    @GET
    @Path("/{stylesheetId}")
    @Produces({ "application/json" })
    Response stylesheetsStylesheetIdGet(@PathParam("stylesheetId") Long stylesheetId);

    @PUT
    @Path("/{stylesheetId}")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    Response stylesheetsStylesheetIdPut(@PathParam("stylesheetId") Long stylesheetId, @Valid UpdateStylesheetDto updateStylesheetDto);
}
