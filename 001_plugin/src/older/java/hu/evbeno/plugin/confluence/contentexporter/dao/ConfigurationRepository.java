/*
 * Repository for the plugin configuration that adds a plain load call, a check of the Confluence
 * key and its setup, reported as an OperationResult.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao;

import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;

public interface ConfigurationRepository extends Repository<Configuration> {
    Configuration load();

    boolean hasConfluenceKey();

    OperationResult initConfluenceKey();
}
