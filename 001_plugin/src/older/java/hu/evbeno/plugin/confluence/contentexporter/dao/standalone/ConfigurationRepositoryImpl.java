/*
 * Keeps the plugin's single Configuration as JSON in the global plugin settings and exposes checks
 * and setup of the trusted-application key. load and doSave share one settings key and the same
 * ObjectMapper, and doSave runs only after the read-only check in save. The ID-based and list
 * methods fall back to load, and delete is unsupported. Key setup reports failures through an
 * OperationResult instead of throwing.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.confluence.security.trust.KeyPairInitialiser;
import com.atlassian.confluence.security.trust.TrustedApplicationsManager;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.security.auth.trustedapps.CurrentApplication;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.EntityPersistenceException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationRepositoryImpl extends AbstractRepositoryImpl<Configuration>
        implements ConfigurationRepository {

    private static final Logger logger = Logger.getLogger(ConfigurationRepositoryImpl.class);

    /**
     * Global settings key under which the configuration is stored as a JSON string.
     */
    private static final String PROPERTY_KEY = "Configuration";

    private final ObjectMapper objectMapper = new ObjectMapper();

    private final PluginSettingsFactory psf;
    private final TrustedApplicationsManager trustedApplicationsManager;
    private final KeyPairInitialiser keyPairInitialiser;

    public ConfigurationRepositoryImpl(PluginSettingsFactory psf, TrustedApplicationsManager trustedApplicationsManager, KeyPairInitialiser keyPairInitialiser) {
        this.psf = psf;
        this.trustedApplicationsManager = trustedApplicationsManager;
        this.keyPairInitialiser = keyPairInitialiser;
    }

    @Override
    public Configuration load() {
        // A missing value or JSON that cannot be parsed gives a new default Configuration instead
        // of an error; only the parse failure is logged as an error.
        PluginSettings globalSettings = psf.createGlobalSettings();
        Object property = globalSettings.get(PROPERTY_KEY);
        Configuration configuration;
        if (property != null) {
            String configurationJson = (String) property;
            try {
                configuration = objectMapper.readValue(configurationJson, Configuration.class);
            } catch (IOException e) {
                logger.error("Could not parse invalid configuration: {}. Returning default one.", configurationJson, e);
                configuration = new Configuration();
            }
        } else {
            logger.debug("No Configuration exists. Returning a default one.");
            configuration = new Configuration();
        }
        return configuration;
    }

    @Override
    public Configuration doSave(Configuration configuration) {
        PluginSettings globalSettings = psf.createGlobalSettings();
        try {
            // Serializes the whole configuration and overwrites the stored value; a serialization
            // failure is logged and rethrown as EntityPersistenceException.
            globalSettings.put(PROPERTY_KEY, objectMapper.writeValueAsString(configuration));
            return configuration;
        } catch (JsonProcessingException e) {
            logger.error("Could not save configuration.", e);
            throw new EntityPersistenceException("Could not save configuration. Please refer log files.");
        }
    }
    @Override
    public boolean hasConfluenceKey() {
        // True when the trusted-applications manager reports a current application.
        CurrentApplication currentApplication = trustedApplicationsManager.getCurrentApplication();
        return currentApplication != null;
    }

    @Override
    public OperationResult initConfluenceKey()  {
        // On success the result carries no errors; on a provider or algorithm failure it gets a
        // message key and the exception text, and nothing is thrown.
        OperationResult result = new OperationResult();
        try {
            keyPairInitialiser.initConfluenceKey();
        } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            logger.error("Error initializing confluence key", e);
            result.addGlobalError("hu.evbeno.plugin.confluence.contentexporter.error.init-confluence-key");
            result.addGlobalErrorDetails(e.getMessage());
        }
        return result;
    }

    /**
     * There is only one configuration, so the ID is ignored and load's result is returned.
     */
    @Override
    public Configuration getById(long id) {
        return load();
    }

    /**
     * Always a one-element list holding the result of load.
     */
    @Override
    public List<Configuration> findAll() {
        List<Configuration> result = new ArrayList<>();
        result.add(load());
        return result;
    }

    @Override
    public void delete(Configuration entity) {
        throw new UnsupportedOperationException();
    }
}
