/*
 * Collects error messages, their format arguments and optional details in maps keyed by field
 * name, with the null key (which HashMap allows) holding the single global entry. Messages and
 * their arguments live in separate maps, so each add call overwrites only the entries it touches.
 * merge copies another collection's messages and arguments into this one.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorCollection {
    /**
     * Any key, including null for the global message, holds one message; adding again under the
     * same key replaces it.
     */
    private Map<String, String> errorMessages;
    private Map<String, String> errorDetails;
    private Map<String, List<Object>> errorArguments;
    private Map<String, List<Object>> detailsArguments;

    public ErrorCollection(String errorMessage) {
        errorMessages = new HashMap<>();
        errorDetails = new HashMap<>();
        errorArguments = new HashMap<>();
        detailsArguments = new HashMap<>();

        addGlobalErrorMessage(errorMessage);
    }

    public ErrorCollection() {
        errorMessages = new HashMap<>();
        errorDetails = new HashMap<>();
        errorArguments = new HashMap<>();
        detailsArguments = new HashMap<>();
    }


    public void addGlobalErrorMessage(String errorMessage) {
        errorMessages.put(null, errorMessage);
    }

    public void addGlobalErrorMessage(String errorMessage, List<Object> arguments) {
        errorMessages.put(null, errorMessage);
        errorArguments.put(null, arguments);
    }

    /**
     * Leaves in place any arguments stored earlier for the key.
     */
    public void addErrorMessage(String key, String errorMessage) {
        errorMessages.put(key, errorMessage);
    }

    public void addErrorMessage(String key, String errorMessage, List<Object> arguments) {
        errorMessages.put(key, errorMessage);
        errorArguments.put(key, arguments);
    }

    /**
     * Returns the live map, so changes made by the caller affect this collection.
     */
    public Map<String, String> getErrorMessages() {
        return errorMessages;
    }

    /**
     * Only messages count; details alone do not make this true.
     */
    public boolean hasAnyErrorMessages() {
        return !errorMessages.isEmpty();
    }

    public String getGlobalErrorMessage() {
        return errorMessages.get(null);
    }

    public String getErrorMessage(String key) {
        return errorMessages.get(key);
    }

    public Map<String, List<Object>> getErrorArguments() {
        return errorArguments;
    }

    /**
     * Unlike getGlobalErrorArguments, an absent key yields an empty list instead of null; a key
     * stored with a null list still returns null.
     */
    public List<Object> getErrorArguments(String key) {
        List<Object> arguments;

        if (errorArguments.containsKey(key)) {
            arguments = errorArguments.get(key);
        } else {
            arguments = Collections.emptyList();
        }

        return arguments;
    }

    public List<Object> getGlobalErrorArguments() {
        return errorArguments.get(null);
    }

    public void addGlobalErrorDetails(String details, List<Object> arguments) {
        errorDetails.put(null, details);
        detailsArguments.put(null, arguments);
    }

    public String getGlobalErrorDetails() {
        return errorDetails.get(null);
    }

    public List<Object> getGlobalErrorDetailsArguments() {
        return detailsArguments.get(null);
    }

    public void addGlobalErrorDetails(String details) {
        errorDetails.put(null, details);
    }

    /**
     * Entries from errors overwrite same-key entries here, and keys without arguments get an empty
     * list. Details and their arguments are not copied.
     */
    public void merge(ErrorCollection errors) {
        for (Map.Entry<String, String> message : errors.getErrorMessages().entrySet()) {
            errorMessages.put(message.getKey(), message.getValue());
            errorArguments.put(message.getKey(), errors.getErrorArguments(message.getKey()));
        }
    }
}
