/*
 * JAX-RS contract for /coverPage. It covers a lookup by numeric id, a search by optional term and
 * spaceKey query parameters (null when absent), a fixed globalCoversPage listing, and a POST with
 * no body, all answering JSON.
 */
package hu.evbeno.plugin.confluence.contentexporter.server.api;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

@Path("/coverPage")
public interface CoverPageApi {

    @GET
    @Path("/{coverPageId}")
    @Produces({ "application/json" })
    Response coverPageCoverPageIdGet(@PathParam("coverPageId") Long coverPageId);

    @GET
    @Produces({ "application/json" })
    Response coverPageGet(@QueryParam("term") String term, @QueryParam("spaceKey") String spaceKey);

    /**
     * JAX-RS prefers the template with more literal characters, so /coverPage/globalCoversPage
     * reaches this method, never the {coverPageId} one.
     */
    @GET
    @Path("/globalCoversPage")
    @Produces({ "application/json" })
    Response coverPageGlobalCoversPageGet();

    @POST
    @Produces({ "application/json" })
    Response coverPagePost();
}
