/*
 * Declares an empty public class with no fields or methods of its own.
 */
package hu.evbeno.plugin.confluence.contentexporter.common;

public class Placeholder {
}
