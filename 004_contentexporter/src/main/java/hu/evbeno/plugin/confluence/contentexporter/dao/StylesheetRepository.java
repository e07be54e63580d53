package hu.evbeno.plugin.confluence.contentexporter.dao;

import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;

/**
 * The interface Stylesheet repository.
 */
public interface StylesheetRepository extends Repository<Stylesheet> {

}
