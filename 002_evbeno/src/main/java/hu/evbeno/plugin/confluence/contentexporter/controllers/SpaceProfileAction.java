/*
 * Serves the per-space counterpart of profile administration: it lists the export profiles of the
 * current space and sends a blank profile bound to that space as JSON. Space resolution is
 * inherited from SpaceAdminAction, and getSpaceKey supplies the space for both actions.
 * Repositories and the profile service are injected through setters before any action method runs.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.spaces.actions.SpaceAdminAction;
import com.atlassian.xwork.ParameterSafe;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportProfileService;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpaceProfileAction extends SpaceAdminAction {

  private static final Logger logger = LoggerFactory.getLogger(SpaceProfileAction.class);

  private final ObjectMapper objectMapper = new ObjectMapper();

  private transient ExportProfileService profileService;

  private transient ExportProfileRepository profileRepository;

  private transient StylesheetRepository stylesheetRepository;

  private transient List<ExportProfile> profiles;
  private transient List<Stylesheet> stylesheets;

  /**
   * Carries the serialized blank profile after newSpaceProfile; it can also be set as a request
   * parameter.
   */
  private String profileJson;

  private boolean globalCoversSpaceMissing;

  public void setProfileService(ExportProfileService profileService) {
    this.profileService = profileService;
  }

  public void setProfileRepository(ExportProfileRepository profileRepository) {
    this.profileRepository = profileRepository;
  }

  public void setStylesheetRepository(StylesheetRepository stylesheetRepository) {
    this.stylesheetRepository = stylesheetRepository;
  }

  public String list() {
    // The view reads this through isGlobalCoversSpaceMissing; it holds the negation of the
    // service's check.
    globalCoversSpaceMissing = !profileService.isGlobalCoversSpaceExists();
    profiles = profileRepository.findAllInSpace(getSpaceKey());
    return SUCCESS;
  }

  public String newSpaceProfile() throws IOException {

    // Loaded before serialization, so the stylesheet list is set even when the JSON step fails.
    stylesheets = stylesheetRepository.findAll();

    try {
      // Unlike the global action, the new profile carries the current space key; for example, a
      // space with key DOC yields a profile constructed with "DOC".
      profileJson = objectMapper.writeValueAsString(new ExportProfile(getSpaceKey()));
      ActionUtil.sendJsonResponse(profileJson);
      return SUCCESS;
    } catch (JsonProcessingException e) {
      logger.error("error creating new profile", e);
      return ERROR;
    }
  }

  public List<ExportProfile> getProfiles() {
    return profiles;
  }

  public List<Stylesheet> getStylesheets() {
    return stylesheets;
  }

  public String getProfileJson() {
    return profileJson;
  }

  @ParameterSafe
  public void setProfileJson(String profileJson) {
    this.profileJson = profileJson;
  }

  public boolean isGlobalCoversSpaceMissing() {
    return globalCoversSpaceMissing;
  }
}
