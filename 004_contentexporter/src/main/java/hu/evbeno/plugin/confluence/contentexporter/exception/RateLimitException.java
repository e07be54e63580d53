/*
 * Unchecked CexException subclass with no behaviour of its own; it carries a message key and named
 * arguments, as its parent does.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.util.Map;

@SuppressWarnings("serial")
public class RateLimitException extends CexException {
    @SafeVarargs
    public RateLimitException(final String messageKey, final Map.Entry<String, Object>... args) {
        super(messageKey, args);
    }
}
