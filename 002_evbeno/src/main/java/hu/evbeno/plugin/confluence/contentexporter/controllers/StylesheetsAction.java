/*
 * Handles creating, editing, listing and deleting CSS stylesheets used by export profiles, with
 * form fields bound through the annotated setters. validate checks the name and the CSS and
 * records field errors, and save returns INPUT instead of storing when any error is recorded.
 * delete first detaches the stylesheet from every export profile that findAll returns and that
 * points to it, and only then removes the stylesheet itself.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.xwork.ParameterSafe;

import hu.evbeno.plugin.confluence.contentexporter.css.CssValidator;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StylesheetsAction extends ConfluenceActionSupport {

    private static final Logger logger = LoggerFactory.getLogger(StylesheetsAction.class);

    private transient StylesheetRepository stylesheetRepository;

    /**
     * Filled by loadAll for the listing view; it can also be set directly.
     */
    private transient List<Stylesheet> stylesheets;

    /**
     * id, name, description and css hold the form values: load copies them from the stored
     * stylesheet, and save builds a new Stylesheet from them.
     */
    private long id;
    private String name;
    private String description;
    private String css;

    private ExportProfileRepository exportProfileRepository;

    public void setStylesheetRepository(StylesheetRepository stylesheetRepository) {
        this.stylesheetRepository = stylesheetRepository;
    }

    public void setExportProfileRepository(ExportProfileRepository exportProfileRepository) {
        this.exportProfileRepository = exportProfileRepository;
    }

    public void setStylesheets(List<Stylesheet> stylesheets) {
        this.stylesheets = stylesheets;
    }

    public String loadAll() {
        stylesheets = stylesheetRepository.findAll();
        return "success";
    }

    public String create() {
        return "success";
    }

    /**
     * Both checks always run, so a blank name and bad CSS yield two field errors at once; the
     * messages are fixed English text, not i18n keys.
     */
    public void validate() {
        logger.debug("validate called");
        if (StringUtils.isBlank(name)) {
            addFieldError("name", "Name is required!");
        }
        if (!isValidCss()) {
            addFieldError("css", "CSS is invalid!");
        }
    }

    public String save() {
        logger.debug("save called");
        // hasErrors reports the field errors that validate added; if any are present, nothing is
        // saved.
        if (hasErrors()) {
            logger.debug("save has errors");
            return INPUT;
        }
        final Stylesheet stylesheet = new Stylesheet();
        stylesheet.setId(id);
        stylesheet.setName(name);
        stylesheet.setDescription(description);
        stylesheet.setCss(css);
        stylesheetRepository.save(stylesheet);
        return "success";
    }

    public String load() {
        final Stylesheet stylesheet = stylesheetRepository.getById(id);
        name = stylesheet.getName();
        description = stylesheet.getDescription();
        css = stylesheet.getCss();
        return "success";
    }

    public String delete() {
        final Stylesheet stylesheet = new Stylesheet();
        stylesheet.setId(id);
        // Profiles are updated before the stylesheet is removed, so if a profile save throws part
        // way, the stylesheet is not deleted.
        deleteStylesheetFromExportProfiles();
        stylesheetRepository.delete(stylesheet);
        return "success";
    }

    private void deleteStylesheetFromExportProfiles() {
        final List<ExportProfile> exportProfiles = exportProfileRepository.findAll();
        // Each matching profile has its stylesheet id reset to 0L and is saved one at a time;
        // profiles using another stylesheet are left untouched.
        exportProfiles.stream().filter(profile -> profile.getFormatting().getStylesheetId() == id).forEach(profile -> {
            profile.getFormatting().setStylesheetId(0L);
            exportProfileRepository.save(profile);
        });
    }

    public List<Stylesheet> getStylesheets() {
        return stylesheets;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCss() {
        return css;
    }

    @ParameterSafe
    public void setId(long id) {
        this.id = id;
    }

    @ParameterSafe
    public void setName(String name) {
        this.name = name;
    }

    @ParameterSafe
    public void setDescription(String description) {
        this.description = description;
    }

    @ParameterSafe
    public void setCss(String css) {
        this.css = css;
    }

    private boolean isValidCss() {
        final CssValidator cssValidator = new CssValidator();
        return cssValidator.validate(css);
    }
}
