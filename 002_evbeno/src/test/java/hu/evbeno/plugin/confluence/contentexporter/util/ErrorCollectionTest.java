/*
 * Describes ErrorCollection. It holds one global message with optional arguments, messages keyed
 * by field with their own argument lists, and global details that count as no error. Merging
 * copies another collection's messages and arguments but leaves its details behind.
 */
package hu.evbeno.plugin.confluence.contentexporter.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ErrorCollectionTest {

    @Test
    void globalAndKeyedMessagesWithArguments() {
        ErrorCollection errors = new ErrorCollection("first");
        // The constructor's "first" is replaced rather than kept beside the new message, so only
        // "second" is reported.
        errors.addGlobalErrorMessage("second", List.of(1));
        errors.addErrorMessage("name", "required");

        assertEquals("second", errors.getGlobalErrorMessage());
        assertEquals(List.of(1), errors.getGlobalErrorArguments());
        assertEquals("required", errors.getErrorMessage("name"));
        // A message added without arguments reports an empty list, not null.
        assertEquals(Collections.emptyList(), errors.getErrorArguments("name"));
        // The count of 2 covers the global message and the one keyed under name.
        assertEquals(2, errors.getErrorMessages().size());
    }

    @Test
    void detailsAloneAreNoErrors() {
        ErrorCollection errors = new ErrorCollection();
        errors.addGlobalErrorDetails("stack", List.of("x"));
        assertFalse(errors.hasAnyErrorMessages());
        assertEquals("stack", errors.getGlobalErrorDetails());
    }

    @Test
    void mergeCopiesMessagesAndArgumentsButNotDetails() {
        ErrorCollection other = new ErrorCollection("global");
        other.addErrorMessage("css", "invalid", List.of("line 3"));
        other.addGlobalErrorDetails("details");
        ErrorCollection errors = new ErrorCollection();
        errors.addErrorMessage("name", "required");

        errors.merge(other);

        assertTrue(errors.hasAnyErrorMessages());
        assertEquals("global", errors.getGlobalErrorMessage());
        assertEquals(Collections.emptyList(), errors.getGlobalErrorArguments());
        assertEquals(List.of("line 3"), errors.getErrorArguments("css"));
        assertEquals("required", errors.getErrorMessage("name"));
        // The other collection's details are not copied, and this one had none, so the result
        // stays null.
        assertNull(errors.getGlobalErrorDetails());
    }
}
