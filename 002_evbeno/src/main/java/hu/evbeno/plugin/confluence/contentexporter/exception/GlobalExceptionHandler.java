/*
 * Handles every RuntimeException that leaves a JAX-RS resource. It logs the exception with its
 * stack trace, then lets the ExceptionType chosen by the exception's exact class build the JSON
 * error response. Checked exceptions do not reach this mapper.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class GlobalExceptionHandler implements ExceptionMapper<RuntimeException> {
    private static final Logger logger = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @Override
    public Response toResponse(RuntimeException e) {
        logger.error("Exception occurred", e);
        var exceptionType = ExceptionType.valueOfException(e.getClass());
        return exceptionType.createApiError(e);
    }
}
