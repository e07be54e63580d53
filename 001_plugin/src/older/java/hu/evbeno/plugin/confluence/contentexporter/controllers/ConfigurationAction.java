/*
 * Backs the admin configuration screen: load copies the stored Configuration into this action's
 * fields for display, save rebuilds a Configuration from those fields and stores it, and
 * initConfluenceKey answers with JSON instead of a view. The repository and DataCenterHelper
 * arrive through setters and must be set before load, save or setPageBreakOptionEnabled run. On
 * Data Center the page-break option is forced to false in both its getter and setter, so it can
 * never be read or saved as true there.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;
import hu.evbeno.plugin.util.DataCenterHelper;

import java.io.IOException;

public class ConfigurationAction extends ConfluenceActionSupport {

    private static final Logger logger = Logger.getLogger(ConfigurationAction.class);

    private transient ConfigurationRepository configurationRepository;
    private transient DataCenterHelper dataCenterHelper;

    /**
     * Shared between the two directions: load fills these from the repository, while save reads
     * whatever the public setters last put into them.
     */
    private boolean pdfExportEnabled;
    private boolean docExportEnabled;
    private boolean htmlExportEnabled;
    private boolean pageBreakOptionEnabled;
    private String exportPermission;
    private String exportPageSelection;

    /**
     * Set only by load, so it stays false until load has run.
     */
    private boolean confluenceKeyMissing;

    public void setConfigurationRepository(ConfigurationRepository configurationRepository) {
        this.configurationRepository = configurationRepository;
    }

    public void setDataCenterHelper(DataCenterHelper dataCenterHelper) {
        this.dataCenterHelper = dataCenterHelper;
    }

    /**
     * Returns the "success" result after filling every form field and the key flag; it reads
     * through configurationRepository, so that dependency must already be injected.
     */
    public String load() throws IOException {
        Configuration configuration = configurationRepository.load();
        pdfExportEnabled = configuration.isPdfExportEnabled();
        docExportEnabled = configuration.isDocExportEnabled();
        htmlExportEnabled = configuration.isHtmlExportEnabled();
        // Goes through the setter rather than the field so that a stored true still becomes false
        // on Data Center.
        setPageBreakOptionEnabled(configuration.isPageBreakOptionEnabled());
        exportPermission = configuration.getExportPermission();
        exportPageSelection = configuration.getExportPageSelection();
        // Inverted so the view can test for the missing case directly: hasConfluenceKey() true
        // gives false here.
        confluenceKeyMissing = !configurationRepository.hasConfluenceKey();
        return "success";
    }

    /**
     * Writes the JSON straight to the response and returns "none" so no view is rendered; a failed
     * result carries success false plus a resolved message and details.
     */
    public String initConfluenceKey() throws IOException {
        OperationResult operationResult = configurationRepository.initConfluenceKey();
        ObjectNode jsonNode = new ErrorToJsonConverter(new MessageResolver(getI18n())).operationResultToJson(operationResult);
        ActionUtil.sendJsonResponse(jsonNode);
        return "none";
    }

    public String save() throws IOException {
        // The argument order must match the Configuration constructor; pageBreakOptionEnabled here
        // already holds false on Data Center because of its setter.
        Configuration configuration = new Configuration(
                pdfExportEnabled,
                docExportEnabled,
                htmlExportEnabled,
                pageBreakOptionEnabled,
                exportPermission,
                exportPageSelection
        );
        configurationRepository.save(configuration);
        return "success";
    }

    public boolean isDataCenter() {
        return dataCenterHelper.isDataCenter();
    }

    public boolean isPageBreakOptionEnabled() {
        // Guards the read as well as the write, so a value assigned before Data Center mode could
        // be checked still reads as false there.
        return isDataCenter() ? false : pageBreakOptionEnabled;
    }

    public void setPageBreakOptionEnabled(boolean pageBreakOptionEnabled) {
        this.pageBreakOptionEnabled = isDataCenter() ? false : pageBreakOptionEnabled;
    }

    public boolean isPdfExportEnabled() {
        return pdfExportEnabled;
    }

    public void setPdfExportEnabled(boolean pdfExportEnabled) {
        this.pdfExportEnabled = pdfExportEnabled;
    }

    public boolean isDocExportEnabled() {
        return docExportEnabled;
    }

    public void setDocExportEnabled(boolean docExportEnabled) {
        this.docExportEnabled = docExportEnabled;
    }

    public boolean isHtmlExportEnabled() {
        return htmlExportEnabled;
    }

    public void setHtmlExportEnabled(boolean htmlExportEnabled) {
        this.htmlExportEnabled = htmlExportEnabled;
    }

    public boolean isConfluenceKeyMissing() {
        return confluenceKeyMissing;
    }

    public String getExportPermission() {
        return exportPermission;
    }

    public void setExportPermission(String exportPermission) {
        this.exportPermission = exportPermission;
    }

    public String getExportPageSelection() {
        return exportPageSelection;
    }

    public void setExportPageSelection(String exportPageSelection) {
        this.exportPageSelection = exportPageSelection;
    }
}
