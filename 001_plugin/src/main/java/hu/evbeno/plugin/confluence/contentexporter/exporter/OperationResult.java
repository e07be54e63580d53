/*
 * Carries an optional result value together with an ErrorCollection, so a call can return data,
 * errors or both. Success is judged only by the error collection. A result that holds data but has
 * any error message counts as failed, and one with no data and no errors counts as succeeded. The
 * error-adding methods delegate to the collection and keep keyed messages apart from global
 * messages and their details.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import hu.evbeno.plugin.confluence.contentexporter.util.ErrorCollection;

import java.util.Collections;
import java.util.List;

public class OperationResult<T> {

    private T data;
    private ErrorCollection errors = new ErrorCollection();

    public OperationResult() {
    }

    public OperationResult(T data) {
        this.data = data;
    }

    /**
     * Uses the given collection itself instead of a new empty one, so later addError calls also
     * change the caller's collection object.
     */
    public OperationResult(ErrorCollection errorCollection) {
        this.errors = errorCollection;
    }

    /**
     * Starts out as a failed result, because the keyed error is recorded during construction.
     */
    public OperationResult(String key, String message, List<Object> parameters) {
        addError(key, message, parameters);
    }

    public OperationResult(String key, String message) {
        addError(key, message);
    }

    public boolean isSuccess() {
        return !errors.hasAnyErrorMessages();
    }

    public void addError(String key, String message) {
        errors.addErrorMessage(key, message);
    }

    public void addError(String key, String message, List<Object> arguments) {
        errors.addErrorMessage(key, message, arguments);
    }

    public void addGlobalError(String message) {
        errors.addGlobalErrorMessage(message);
    }

    public void addGlobalError(String message, List<Object> arguments) {
        errors.addGlobalErrorMessage(message, arguments);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public ErrorCollection getErrors() {
        return errors;
    }

    public void addGlobalErrorDetails(String details, List<?> arguments) {
        // The arguments are passed on as an unmodifiable view, so they cannot be changed through
        // it. A null list throws NullPointerException here.
        errors.addGlobalErrorDetails(details, Collections.unmodifiableList(arguments));
    }

    public void addGlobalErrorDetails(String details) {
        errors.addGlobalErrorDetails(details);
    }

    public String getGlobalError() {
        return errors.getGlobalErrorMessage();
    }

    public String getGlobalErrorDetails() {
        return errors.getGlobalErrorDetails();
    }
}
