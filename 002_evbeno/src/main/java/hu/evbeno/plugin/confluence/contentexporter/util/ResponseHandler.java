/*
 * Holds one prebuilt 204 No Content response shared by every caller.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import jakarta.ws.rs.core.Response;

public class ResponseHandler {

    public static final Response NO_CONTENT_RESPONSE = Response.noContent().build();

    private ResponseHandler() { }

}
