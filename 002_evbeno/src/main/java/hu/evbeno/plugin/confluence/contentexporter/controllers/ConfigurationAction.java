/*
 * Backs the exporter's settings screen. load copies the stored Configuration into fields for the
 * view. The request's parameters then fill those fields through the annotated setters, and save
 * rebuilds a Configuration from them and stores it. initConfluenceKey answers with JSON written
 * straight to the response instead. The page-break option is forced off on Data Center in both its
 * getter and setter, so the data center helper must be injected before either runs.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.xwork.ParameterSafe;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;
import hu.evbeno.plugin.util.DataCenterHelper;

import java.io.IOException;

public class ConfigurationAction extends ConfluenceActionSupport {
    private transient ConfigurationRepository configurationRepository;
    private transient DataCenterHelper dataCenterHelper;
    private boolean pdfExportEnabled;
    private boolean docExportEnabled;
    private boolean htmlExportEnabled;
    private boolean pageBreakOptionEnabled;
    private String exportPermission;
    private String exportPageSelection;
    /**
     * Set only by load, to true when the repository reports no key; with no setter, request
     * parameters cannot change it.
     */
    private boolean confluenceKeyMissing;

    @SuppressWarnings("unused")
    public void setConfigurationRepository(ConfigurationRepository configurationRepository) {
        this.configurationRepository = configurationRepository;
    }

    @SuppressWarnings("unused")
    public void setDataCenterHelper(DataCenterHelper dataCenterHelper) {
        this.dataCenterHelper = dataCenterHelper;
    }

    public String load() throws IOException {
        Configuration configuration = configurationRepository.load();
        pdfExportEnabled = configuration.isPdfExportEnabled();
        docExportEnabled = configuration.isDocExportEnabled();
        htmlExportEnabled = configuration.isHtmlExportEnabled();
        // Goes through the setter rather than the field, so a stored true still drops to false on
        // Data Center.
        this.setPageBreakOptionEnabled(configuration.isPageBreakOptionEnabled());
        exportPermission = configuration.getExportPermission();
        exportPageSelection = configuration.getExportPageSelection();
        confluenceKeyMissing = !configurationRepository.hasConfluenceKey();
        return "success";
    }

    public String initConfluenceKey() throws IOException {
        OperationResult operationResult = configurationRepository.initConfluenceKey();
        ObjectNode jsonNode = new ErrorToJsonConverter(new MessageResolver(getI18n())).operationResultToJson(operationResult);
        // The outcome goes out as JSON written directly to the response, and the "none" result
        // tells the framework not to render a view.
        ActionUtil.sendJsonResponse(jsonNode);
        return "none";
    }

    public String save() throws IOException {
        // The fields hold whatever the setters received. On a fresh action, a checkbox parameter
        // missing from the request leaves its boolean at false and a missing string leaves null,
        // and these are saved as they are.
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
        // Returns false on Data Center whatever the field holds; for example, a field of true with
        // isDataCenter() true yields false.
        return isDataCenter() ? false : pageBreakOptionEnabled;
    }

    @ParameterSafe
    public void setPageBreakOptionEnabled(boolean pageBreakOptionEnabled) {
        // Stores false on Data Center, so save never persists the option there; dataCenterHelper
        // must already be set when this is called.
        this.pageBreakOptionEnabled = isDataCenter() ? false : pageBreakOptionEnabled;
    }

    public boolean isPdfExportEnabled() {
        return pdfExportEnabled;
    }

    @ParameterSafe
    public void setPdfExportEnabled(boolean pdfExportEnabled) {
        this.pdfExportEnabled = pdfExportEnabled;
    }

    public boolean isDocExportEnabled() {
        return docExportEnabled;
    }

    @ParameterSafe
    public void setDocExportEnabled(boolean docExportEnabled) {
        this.docExportEnabled = docExportEnabled;
    }

    public boolean isHtmlExportEnabled() {
        return htmlExportEnabled;
    }

    @ParameterSafe
    public void setHtmlExportEnabled(boolean htmlExportEnabled) {
        this.htmlExportEnabled = htmlExportEnabled;
    }

    public boolean isConfluenceKeyMissing() {
        return confluenceKeyMissing;
    }

    public String getExportPermission() {
        return exportPermission;
    }

    @ParameterSafe
    public void setExportPermission(String exportPermission) {
        this.exportPermission = exportPermission;
    }

    public String getExportPageSelection() {
        return exportPageSelection;
    }

    @ParameterSafe
    public void setExportPageSelection(String exportPageSelection) {
        this.exportPageSelection = exportPageSelection;
    }
}
