/*
 * Unchecked exception for a forbidden action that, unlike the other CexException subclasses,
 * writes an error log entry as soon as it is constructed.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class ForbiddenException extends CexException {
    @SafeVarargs
    public ForbiddenException(final String messageKey, final Map.Entry<String, Object>... args) {
        super(messageKey, args);
        Logger logger = LoggerFactory.getLogger(ForbiddenException.class);
        // The logged cause is a new CexException with the same key and arguments, so the log shows
        // a stack trace taken inside this constructor.
        logger.atError().setMessage("ForbiddenException: {}").addArgument(messageKey).setCause(new CexException(messageKey, args)).log();
    }
}
