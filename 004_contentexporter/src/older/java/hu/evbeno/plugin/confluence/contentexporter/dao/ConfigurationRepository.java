package hu.evbeno.plugin.confluence.contentexporter.dao;

import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;

/**
 * The interface Configuration repository.
 */
public interface ConfigurationRepository {
    /**
     * Save.
     *
     * @param configuration the configuration
     */
    void save(Configuration configuration);

    /**
     * Load configuration.
     *
     * @return the configuration
     */
    Configuration load();
}
