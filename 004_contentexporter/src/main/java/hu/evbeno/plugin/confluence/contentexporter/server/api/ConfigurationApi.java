/*
 * JAX-RS contract for /configuration. GET returns the configuration as JSON, and PUT takes a
 * ConfigurationDto JSON body, marked @Valid so its constraints are checked, and answers with JSON.
 */
package hu.evbeno.plugin.confluence.contentexporter.server.api;

import hu.evbeno.plugin.confluence.contentexporter.model.ConfigurationDto;

import jakarta.validation.Valid;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

@Path("/configuration")
public interface ConfigurationApi {

    @GET
    @Produces({ "application/json" })
    Response configurationGet();

    @PUT
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    Response configurationPut(@Valid ConfigurationDto configurationDto);
}
