/*
 * Unchecked CexException subclass with no behaviour of its own; it carries a message key and named
 * arguments, as its parent does.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.util.Map;

@SuppressWarnings("serial")
public class NotLicensedException extends CexException {
    @SafeVarargs
    public NotLicensedException(final String messageKey, final Map.Entry<String, Object>... args) {
        super(messageKey, args);
    }
}
