/*
 * Unchecked exception that carries a message together with its underlying cause.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader;

public class TrustedKeyMissingException extends RuntimeException {
    public TrustedKeyMissingException(String message, Throwable e) {
        super(message, e);
    }
}
