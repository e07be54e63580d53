/*
 * Unchecked exception for a bad request that adds nothing of its own: it passes the message key
 * and named arguments to CexException.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.util.Map;

public class BadRequestException extends CexException {
    @SafeVarargs
    public BadRequestException(final String messageKey, final Map.Entry<String, Object>... args) {
        super(messageKey, args);
    }
}
