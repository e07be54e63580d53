/*
 * Stores error messages and optional details, each under a field key, with the null key (which
 * HashMap accepts) standing for the global, non-field error. A message's text and its argument
 * list sit in parallel maps under the same key, while details are stored only for the global
 * entry. Adding under an existing key replaces the earlier text, but the message-only overloads
 * leave previously stored arguments in place. The map getters return the live maps, so changes
 * made by callers alter this collection.
 */
package hu.evbeno.plugin.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A generic class which is ONLY a collection of error data, with no
 * dependency on JIRA.
 */
public class ErrorCollection {

	private final Map<String, String> errorMessages;
	private final Map<String, String> errorDetails;
	private final Map<String, List<Object>> errorArguments;
	private final Map<String, List<Object>> detailsArguments;

	public ErrorCollection() {
		super();
		errorMessages = new HashMap<>();
		errorDetails = new HashMap<>();
		errorArguments = new HashMap<>();
		detailsArguments = new HashMap<>();
	}

	public void addErrorMessage(String key, String errorMessage) {
		errorMessages.put(key, errorMessage);
	}

	public void addErrorMessage(String key, String errorMessage, List<Object> arguments) {
		errorMessages.put(key, errorMessage);
		errorArguments.put(key, arguments);
	}

	public void addGlobalErrorMessage(String errorMessage) {
		errorMessages.put(null, errorMessage);
	}

	public void addGlobalErrorMessage(String errorMessage, List<Object> arguments) {
		errorMessages.put(null, errorMessage);
		errorArguments.put(null, arguments);
	}

	public Map<String, String> getErrorMessages() {
		return errorMessages;
	}
	
	/**
	 * A global message counts too, since it is stored in the same map under the null key.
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

	public List<Object> getErrorArguments(String key) {
		List<Object> arguments;
		// A key without stored arguments yields an immutable empty list rather than null, so
		// callers can iterate the result without a null check.
		if(errorArguments.containsKey(key)) {
			arguments = errorArguments.get(key);
		} else {
			arguments = Collections.emptyList();
		}
		return arguments;
	}

	public List<Object> getGlobalErrorArguments() {
		// Unlike the keyed lookup, this returns null when no global arguments were stored.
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

}
