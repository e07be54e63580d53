package hu.evbeno.plugin.confluence.contentexporter.server.api;

import com.atlassian.plugins.rest.api.multipart.MultipartForm;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.FormParam;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

@Path("/fonts")
public interface FontsApi {

    @GET
    @Path("/attachmentMaxSize")
    @Produces({ "application/json" })
    Response fontsAttachmentMaxSizeGet();

    @DELETE
    @Path("/{fontId}")
    @Produces({ "application/json" })
    Response fontsFontIdDelete(@PathParam("fontId") Long fontId);

    @GET
    @Produces({ "application/json" })
    Response fontsGet();

    /**
     * The form's parts are name, cssName and fileList (one to four font files). The whole form
     * is the request entity, read by the host's MultipartForm reader.
     */
    @POST
    @Path("/upload")
    @Consumes({ "multipart/form-data" })
    @Produces({ "application/json" })
    Response fontsUploadPost(@FormParam("name") String name, @FormParam("cssName") String cssName, MultipartForm fileListMultipart);
}
