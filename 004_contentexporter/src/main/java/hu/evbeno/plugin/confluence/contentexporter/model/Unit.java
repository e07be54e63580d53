/*
 * Measurement units MM, CM and IN, given as choices.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public enum Unit {
    MM, CM, IN
}
