/*
 * Generic getter and setter pair for an identifier of type T.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public interface IdAware<T> {

    T getId();

    void setId(T id);

}
