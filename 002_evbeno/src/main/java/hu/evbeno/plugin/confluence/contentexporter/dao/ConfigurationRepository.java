/*
 * A repository for Configuration that adds an argument-free load plus a check for a stored
 * Confluence key and a method that initializes that key.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao;

import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;

public interface ConfigurationRepository extends Repository<Configuration> {
	Configuration load();

	boolean hasConfluenceKey();

	OperationResult initConfluenceKey();
}
