/*
 * JAX-RS contract for /export. Three GETs identify their target by a hash query parameter:
 * download, poll, and the per-page GET. The per-page routes under /{pageId} return export
 * parameters, a page tree, or take a validated ExportParametersDto as a POST to init. All answer
 * JSON except download, which may also answer with raw bytes.
 */
package hu.evbeno.plugin.confluence.contentexporter.server.api;

import hu.evbeno.plugin.confluence.contentexporter.model.ExportParametersDto;

import jakarta.validation.Valid;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

@Path("/export")
public interface ExportApi {

    @GET
    @Path("/download")
    @Produces({ "application/octet-stream", "application/json" })
    Response exportDownloadGet(@QueryParam("hash") String hash);

    @GET
    @Path("/{pageId}/exportParameters")
    @Produces({ "application/json" })
    Response exportPageIdExportParametersGet(@PathParam("pageId") Long pageId);

    /**
     * The literal "download" and "poll" segments outrank this {pageId} template under JAX-RS
     * matching, so they never reach here. A non-numeric segment cannot convert to Long and is
     * answered with 404.
     */
    @GET
    @Path("/{pageId}")
    @Produces({ "application/json" })
    Response exportPageIdGet(@PathParam("pageId") Long pageId, @QueryParam("hash") String hash);

    @POST
    @Path("/{pageId}/init")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    Response exportPageIdInitPost(@PathParam("pageId") Long pageId, @Valid ExportParametersDto exportParametersDto);

    @GET
    @Path("/{pageId}/pageTree")
    @Produces({ "application/json" })
    Response exportPageIdPageTreeGet(@PathParam("pageId") Long pageId);

    @GET
    @Path("/poll")
    @Produces({ "application/json" })
    Response exportPollGet(@QueryParam("hash") String hash);
}
