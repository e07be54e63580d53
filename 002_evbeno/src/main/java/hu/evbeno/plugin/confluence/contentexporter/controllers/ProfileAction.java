/*
 * Serves the administration screens and JSON endpoints for export profiles that are created with
 * no space key. Repositories and services arrive through setters after construction, and every
 * action method assumes they are set. list and dialog fill fields that the view reads through the
 * getters. newGlobalProfile, load, save and delete write a JSON body themselves through
 * ActionUtil. save and delete return NONE, so the framework adds no result of its own after that
 * body.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.plugin.osgi.bridge.external.PluginRetrievalService;
import com.atlassian.xwork.ParameterSafe;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileAction extends ConfluenceActionSupport {

  private static final Logger logger = LoggerFactory.getLogger(ProfileAction.class);

  private final ObjectMapper objectMapper = new ObjectMapper();

  private transient ExportProfileRepository profileRepository;

  private transient StylesheetRepository stylesheetRepository;

  private transient ExportProfileService exportProfileService;

  private transient FontService fontService;

  private transient DataCenterHelper dataCenterHelper;

  private transient ConfigurationRepository configurationRepository;

  /**
   * profiles is set only by list, and stylesheets and fonts only by loadAllStylesheetsAndFonts;
   * each stays null on actions that skip those calls.
   */
  private transient List<ExportProfile> profiles;
  private transient List<Stylesheet> stylesheets;
  private transient List<Font> fonts;

  /**
   * Request parameter holding a serialized ExportProfile for save; newGlobalProfile also
   * overwrites it with the blank profile it sends.
   */
  private String profileJson;

  /**
   * Request parameter naming the profile that load and delete act on; it is 0 when not sent.
   */
  private long id;

  private String pluginKey;

  private final transient GlobalSettingsManager settingsManager;

  private boolean globalCoversSpaceMissing;

  public ProfileAction(final GlobalSettingsManager settingsManager) {
    this.settingsManager = settingsManager;
  }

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

  public String list() {
    // Stored inverted so the view can react when isGlobalCoversSpaceExists reports false.
    globalCoversSpaceMissing = !exportProfileService.isGlobalCoversSpaceExists();
    profiles = profileRepository.findGlobals();
    return SUCCESS;
  }

  public String newGlobalProfile() throws IOException {
    String result = SUCCESS;

    loadAllStylesheetsAndFonts();

    try {
      // The cast selects the String constructor and passes a null space key, unlike
      // SpaceProfileAction, which passes the current space's key.
      profileJson = objectMapper.writeValueAsString(new ExportProfile((String) null));
      ActionUtil.sendJsonResponse(profileJson);
    } catch (JsonProcessingException e) {
      logger.error("error creating new profile", e);
      // A serialization failure is logged and reported as ERROR; the stylesheets and fonts loaded
      // above are still set.
      result = ERROR;
    }
    return result;
  }

  private void loadAllStylesheetsAndFonts() {
    stylesheets = stylesheetRepository.findAll();
    fonts = fontService.loadAll();
  }

  public String dialog() {
    loadAllStylesheetsAndFonts();
    return SUCCESS;
  }

  public String editDialog() {
    return dialog();
  }

  public String load() throws IOException {
    final ExportProfile profile = profileRepository.getById(id);
    ActionUtil.sendJsonResponse(objectMapper.writeValueAsString(profile));
    return SUCCESS;
  }

  public String save() throws IOException {
    // Malformed JSON throws out of save as an IOException before the service is called, so no
    // status body is written.
    final ExportProfile profile = objectMapper.readValue(profileJson, ExportProfile.class);
    final ObjectNode result = objectMapper.createObjectNode();

    try {
      exportProfileService.saveProfile(profile);
      result.put("status", "success");
    } catch (final ValidationException ex) {
      result.put("status", "invalid-data");
      // Validation errors become a JSON "errors" field, with each message text resolved through
      // MessageResolver against the action's i18n bean.
      result.set("errors", new ErrorToJsonConverter(new MessageResolver(getI18n())).toJson(ex.getErrorCollection()));
    }

    ActionUtil.sendJsonResponse(result);

    // NONE, because the response body has already been written.
    return NONE;
  }

  public String delete() throws IOException {
    // The profile is looked up by id first because the repository deletes an entity, not an id; an
    // empty JSON object signals completion.
    profileRepository.delete(profileRepository.getById(id));
    ActionUtil.sendJsonResponse(objectMapper.createObjectNode());
    return NONE;
  }

  public boolean isDataCenter() {
    return dataCenterHelper.isDataCenter();
  }

  /**
   * Reads the stored configuration on every call rather than caching it.
   */
  public boolean isPageBreakOptionEnabled() {
    return configurationRepository.load().isPageBreakOptionEnabled();

  }

  public String getBaseUrl() {
    return settingsManager.getGlobalSettings().getBaseUrl();
  }

  @SuppressWarnings("unused")
  public void setPluginRetrievalService(final PluginRetrievalService pluginRetrievalService) {
    // Runs at injection time, so pluginKey stays fixed for the lifetime of this action instance.
    pluginKey = pluginRetrievalService.getPlugin().getKey();
  }

  public String getPluginKey() {
    return pluginKey;
  }

  public String getProfileJson() {
    return profileJson;
  }

  @ParameterSafe
  public void setProfileJson(String profileJson) {
    this.profileJson = profileJson;
  }

  public List<ExportProfile> getProfiles() {
    return profiles;
  }

  public long getId() {
    return id;
  }

  @ParameterSafe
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
   * Exposes every enum constant so the view can build its option lists.
   */
  public PageNumbersAreaTo[] getPageNumbersAreaToValues() {
    return PageNumbersAreaTo.values();
  }

  public PageNumbersAreaFrom[] getPageNumbersAreaFromValues() {
    return PageNumbersAreaFrom.values();
  }
}
