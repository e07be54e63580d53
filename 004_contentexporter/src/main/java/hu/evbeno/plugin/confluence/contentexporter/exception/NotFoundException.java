package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.util.Map;

/**
 * The type Not found exception.
 */
@SuppressWarnings("serial")
public class NotFoundException extends CexException {
    /**
     * Instantiates a new Not found exception.
     *
     * @param messageKey the message key
     * @param args       the args
     */
    @SafeVarargs
    public NotFoundException(final String messageKey, final Map.Entry<String, Object>... args) {
        // Stores only the message key and arguments. No cause is attached to this exception.
        super(messageKey, args);
    }
}
