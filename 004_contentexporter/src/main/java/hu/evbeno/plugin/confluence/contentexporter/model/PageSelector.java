/*
 * Page selection modes; ALL is the only constant defined.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public enum PageSelector {
    ALL
}
