/*
 * JAX-RS contract for /userContext: one GET for the current request alone and one for a given
 * numeric page id, both answering JSON.
 */
package hu.evbeno.plugin.confluence.contentexporter.server.api;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

@Path("/userContext")
public interface UserContextApi {

    @GET
    @Produces({ "application/json" })
    Response userContextGet();

    @GET
    @Path("/{pageId}")
    @Produces({ "application/json" })
    Response userContextPageIdGet(@PathParam("pageId") Long pageId);
}
