/*
 * Unchecked exception that carries an ErrorCollection out of validation. It sets no message, so
 * getMessage returns null and the errors are read through getErrorCollection.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.plugin.confluence.contentexporter.util.ErrorCollection;

public class ValidationException extends RuntimeException {
    private final ErrorCollection errorCollection;

    public ValidationException(ErrorCollection errorCollection) {
        this.errorCollection = errorCollection;
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }
}
