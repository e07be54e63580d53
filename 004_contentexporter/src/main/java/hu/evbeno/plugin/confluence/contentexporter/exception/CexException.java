/*
 * Unchecked base exception whose message is a lookup key, optionally paired with named arguments
 * for filling that key's text.
 */
package hu.evbeno.plugin.confluence.contentexporter.exception;

import java.util.Map;

@SuppressWarnings("serial")
public class CexException extends RuntimeException {
    /**
     * Null when the exception is built from a throwable; being transient, it is left out when the
     * exception is serialized.
     */
    protected final transient Map.Entry<String, Object>[] args;

    public CexException(final String messageKey, final Throwable throwable) {
        super(messageKey, throwable);
        this.args = null;
    }

    public CexException(final Throwable throwable) {
        this("", throwable);
    }

    @SafeVarargs
    public CexException(final String messageKey, final Map.Entry<String, Object>... args) {
        super(messageKey);
        this.args = args;
    }

    public Map.Entry<String, Object>[] getArgs() {
        return args;
    }
}
