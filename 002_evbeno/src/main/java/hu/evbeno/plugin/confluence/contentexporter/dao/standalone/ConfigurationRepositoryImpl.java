/*
 * Stores one Configuration object as a JSON string under a single global plugin-settings key, so
 * the lookup methods return that same object whatever id is asked for. load falls back to a new
 * default Configuration when the key is absent or its JSON cannot be parsed. save, guarded by the
 * base class, overwrites the key with the serialized object. The class also reports and creates
 * the Confluence trusted-application key pair, turning initialization failures into an
 * OperationResult instead of an exception.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.security.trust.KeyPairInitialiser;
import com.atlassian.confluence.security.trust.TrustedApplicationsManager;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.EntityPersistenceException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationRepositoryImpl extends AbstractRepositoryImpl<Configuration> implements ConfigurationRepository {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationRepositoryImpl.class);
    /**
     * The single plugin-settings key that holds the whole configuration JSON.
     */
    private static final String PROPERTY_KEY = "Configuration";
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final PluginSettingsFactory psf;
    private final TrustedApplicationsManager trustedApplicationsManager;
    private final KeyPairInitialiser keyPairInitialiser;
    
    public ConfigurationRepositoryImpl(PluginSettingsFactory psf, AccessModeService accessModeService,
                                       TrustedApplicationsManager trustedApplicationsManager, KeyPairInitialiser keyPairInitialiser) {
    	super(accessModeService);
        this.psf = psf;
        this.trustedApplicationsManager = trustedApplicationsManager;
        this.keyPairInitialiser = keyPairInitialiser;
    }
    
    @Override
    public Configuration load() {
        PluginSettings globalSettings = psf.createGlobalSettings();
        // Reads global settings, not per-space settings; the stored value is expected to be the
        // String that doSave writes.
        Object property = globalSettings.get(PROPERTY_KEY);
        Configuration configuration;
        if (property != null){
            String configurationJson = (String) property;
            try {
                configuration = objectMapper.readValue(configurationJson, Configuration.class);
            } catch (IOException e) {
                // A corrupt stored value is not overwritten here; it stays until the next save
                // replaces it.
                logger.error("Could not parse invalid configuration: {}. Returning default one.", configurationJson, e);
                configuration = new Configuration();
            }
        } else {
            logger.debug("No Configuration exists. Returning a default one.");
            configuration = new Configuration();
        }
        // The page break option is always turned off on load
        configuration.setPageBreakOptionEnabled(false);
        return configuration;
    }
    
    @Override
    public Configuration doSave(Configuration configuration){
        // Replaces the whole stored JSON. A serialization failure becomes an
        // EntityPersistenceException, and nothing is written.
        PluginSettings globalSettings = psf.createGlobalSettings();
        try {
            globalSettings.put(PROPERTY_KEY, objectMapper.writeValueAsString(configuration));
        }catch (JsonProcessingException e) {
            throw new EntityPersistenceException("Could not save configuration. Please refer log files.", e); 
        }
        return configuration;
    }

    @Override
    public boolean hasConfluenceKey() {
        // A key counts as present when the trusted applications manager returns a current
        // application.
        return trustedApplicationsManager.getCurrentApplication() != null;
    }

    @Override
    public OperationResult initConfluenceKey()  {
        // A result with no errors means success. On failure it holds an error message key plus the
        // exception text.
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

    @Override
    public Configuration getById(long id) {
        return load();
    }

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
