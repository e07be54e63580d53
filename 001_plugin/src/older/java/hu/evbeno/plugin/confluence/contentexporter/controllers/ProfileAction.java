/*
 * Confluence web action that backs the export profile screens: it lists global profiles, hands out
 * a blank profile as JSON, loads one by id, saves one with validation and deletes one.
 * Collaborators arrive through the setter methods before any action method runs. Each action
 * method fills fields such as profiles, stylesheets, fonts or globalCoversSpaceMissing, which the
 * view then reads through the getters. The JSON-oriented methods write their payload through
 * ActionUtil.sendJsonResponse and return NONE, so no view is rendered for them.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ValidationException;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersAreaFrom;
import hu.evbeno.plugin.confluence.contentexporter.model.PageNumbersAreaTo;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportProfileService;
import hu.evbeno.plugin.confluence.contentexporter.service.FontService;
import hu.evbeno.plugin.util.DataCenterHelper;

import java.io.IOException;
import java.util.List;

/**
 *This action class is responsible for operations done on Profiles.
 *
 */
public class ProfileAction extends ConfluenceActionSupport {

    private static final Logger logger = Logger.getLogger(ProfileAction.class);
    /**
     * One mapper per action instance, used both to serialize profiles for responses and to parse
     * the posted profileJson in save.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Transient, so these injected services and loaded lists are left out if the action itself is
     * ever Java-serialized.
     */
    private transient ExportProfileRepository profileRepository;
    private transient StylesheetRepository stylesheetRepository;
    private transient ExportProfileService exportProfileService;
    private transient FontService fontService;
    private transient DataCenterHelper dataCenterHelper;
    private transient ConfigurationRepository configurationRepository;
    private transient List<ExportProfile> profiles;
    private transient List<Stylesheet> stylesheets;
    private transient List<Font> fonts;

    /**
     * Holds the posted profile in save and the generated blank profile in newGlobalProfile.
     */
    private String profileJson;
    /**
     * Primitive, so it stays 0 when the request carries no id parameter.
     */
    private long id;
    private String pluginKey;
    private boolean globalCoversSpaceMissing;

    public void setProfileRepository(ExportProfileRepository profileRepository) {
        this.profileRepository = profileRepository;
    }

    public void setStylesheetRepository(StylesheetRepository stylesheetRepository) {
        this.stylesheetRepository = stylesheetRepository;
    }

    public void setExportProfileService(ExportProfileService exportProfileService) {
        this.exportProfileService = exportProfileService;
    }

    public void setFontService(FontService fontService) {
        this.fontService = fontService;
    }

    public void setDataCenterHelper(DataCenterHelper dataCenterHelper) {
        this.dataCenterHelper = dataCenterHelper;
    }

    public void setConfigurationRepository(ConfigurationRepository configurationRepository) {
        this.configurationRepository = configurationRepository;
    }

    /**
     * List all Profile, which created as global.
     * @return with success result.
     */
    public String list() {
        // Negated so the view gets a flag that is true exactly when the service reports no global
        // covers space.
        globalCoversSpaceMissing = !exportProfileService.isGlobalCoversSpaceExists();
        profiles = this.profileRepository.findGlobals();

        return SUCCESS;
    }

    /**
     * Create a new global profile.
     * @return with success or error result, depending on the JSON convert.
     * @throws IOException IO exception occured.
     */
    public String newGlobalProfile() throws IOException {
        // Stays SUCCESS unless serialization fails, in which case ERROR is returned.
        String result = SUCCESS;
        loadAllStylesheetsAndFonts();
        try {

            // A profile built with a null argument serves as the empty template the client starts
            // editing from.
            profileJson = objectMapper.writeValueAsString(new ExportProfile(null));
            ActionUtil.sendJsonResponse(profileJson);

        } catch (JsonProcessingException e) {
            logger.error("error creating new profile", e);
            result = ERROR;
        }

        return result;
    }

    private void loadAllStylesheetsAndFonts() {
        stylesheets = stylesheetRepository.findAll();
        fonts = fontService.loadAll();
    }

    /**
     * Load the dialog with all stylesheets and fonts.
     * 
     * @return with success result.
     */
    public String dialog() {
        loadAllStylesheetsAndFonts();
        return SUCCESS;
    }

    /**
     * Presents the edit dialog.
     *
     * @return with success result.
     */
    public String editDialog() {
        // Shares the dialog data, so the edit dialog gets the same stylesheet and font lists as
        // the new dialog.
        return dialog();
    }

    public String load() throws IOException {
        // The profile found for the current id is serialized as a whole, so every Jackson-visible
        // property reaches the client.
        final ExportProfile profile = profileRepository.getById(id);
        final String customProfileJson = objectMapper.writeValueAsString(profile);
        ActionUtil.sendJsonResponse(customProfileJson);

        return SUCCESS;
    }

    /**
     * Responsible for save a profile.
     * @return with none result; the status is sent in the JSON response.
     * @throws IOException error occured while reading the profile or sending JSON response
     */
    public String save() throws IOException {
        // Parsing happens before the try block, so malformed JSON surfaces as an IOException from
        // this method rather than as an invalid-data response.
        ExportProfile profile = objectMapper.readValue(profileJson, ExportProfile.class);
        ObjectNode result = objectMapper.createObjectNode();

        try {
            // On success the response is {"status":"success"}. A ValidationException instead
            // yields status invalid-data plus an errors node.
            exportProfileService.saveProfile(profile);
            result.put("status", "success");
        } catch (ValidationException e) {
            result.put("status", "invalid-data");
            // Error messages are resolved through the action's i18n bean, so they come back in the
            // user's locale.
            result.set("errors", new ErrorToJsonConverter(new MessageResolver(getI18n())).toJson(e.getErrorCollection()));
        }
        ActionUtil.sendJsonResponse(result);
        return NONE;
    }

    /**
     * Remove an item from the database.
     *
     * @return with none result.
     * @throws IOException error occured while sending JSON response
     */
    public String delete() throws IOException {
        final ExportProfile profile = profileRepository.getById(id);
        // Fetches by id first so the repository receives the entity itself rather than the raw id.
        profileRepository.delete(profile);

        final ObjectNode result = objectMapper.createObjectNode();
        // An empty JSON object ({}) is sent as the acknowledgement, since delete has no result
        // data.
        ActionUtil.sendJsonResponse(result);
        return NONE;
    }

    public boolean isDataCenter() {
        return dataCenterHelper.isDataCenter();
    }

    public boolean isPageBreakOptionEnabled() {
        // Reads the current configuration on each call, so a changed setting shows on the next
        // page render.
        return configurationRepository.load().isPageBreakOptionEnabled();
    }

    /**
     * Configured base url.
     * @return with base url
     */
    public String getBaseUrl() {
        // settingsManager is inherited from ConfluenceActionSupport.
        return settingsManager.getGlobalSettings().getBaseUrl();
    }

    public void setPluginRetrievalService(final PluginRetrievalService pluginRetrievalService) {
        // Only the plugin key is kept; the retrieval service itself is not stored.
        pluginKey = pluginRetrievalService.getPlugin().getKey();
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public String getProfileJson() {
        return profileJson;
    }

    public void setProfileJson(String profileJson) {
        this.profileJson = profileJson;
    }

    public List<ExportProfile> getProfiles() {
        return profiles;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Stylesheet> getStylesheets() {
        return stylesheets;
    }

    public boolean isGlobalCoversSpaceMissing() {
        return globalCoversSpaceMissing;
    }

    public List<Font> getFonts() {
        return fonts;
    }

    /**
     * Returns every enum constant in declaration order, giving the view the full set of allowed
     * values.
     */
    public PageNumbersAreaTo[] getPageNumbersAreaToValues() {
        return PageNumbersAreaTo.values();
    }

    public PageNumbersAreaFrom[] getPageNumbersAreaFromValues() {
        return PageNumbersAreaFrom.values();
    }

}
