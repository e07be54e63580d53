/*
 * Serves the cover-page screen as JSON endpoints: setTerm, setSpaceKey and setId supply the
 * inputs, and each action method calls ExportProfileService and writes its result directly to the
 * response. createGlobalCoversSpace turns any exception into a status "invalid-data" object with
 * translated errors. search and load serialize the service's return value as it is.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.evbeno.plugin.confluence.contentexporter.model.CoverPage;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportProfileService;
import hu.evbeno.plugin.util.ErrorCollection;

import java.io.IOException;
import java.util.List;

public class CoverPageAction extends ConfluenceActionSupport {

    /**
     * One mapper per action instance, reused by all three endpoints.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    private transient ExportProfileService exportProfileService;

    private String term;
    private String spaceKey;
    private Long id;

    public void setExportProfileService(ExportProfileService exportProfileService) {
        this.exportProfileService = exportProfileService;
    }

    /**
     * The response is an object with status "success" on success; on any exception it gets status
     * "invalid-data" and an errors array built from the exception message.
     */
    public String createGlobalCoversSpace() throws IOException {
        ObjectNode result = objectMapper.createObjectNode();
        try {
            exportProfileService.createGlobalCoversSpace();
            result.put("status", "success");
        } catch (Exception e) {
            ErrorCollection errorCollection = new ErrorCollection();
            // The exception message goes in as the global error, with no arguments.
            errorCollection.addGlobalErrorMessage(e.getMessage());

            JsonNode jsonNode = new ErrorToJsonConverter(new MessageResolver(getI18n())).toJson(errorCollection);
            result.set("errors", jsonNode);
            result.put("status", "invalid-data");
        }

        ActionUtil.sendJsonResponse(result);
        // Unlike search and load, this returns "success" after the JSON has already been written.
        return "success";
    }

    public String search() throws IOException {
        // term and spaceKey are passed unchanged, so any that were not set arrive as null.
        final List<CoverPage> coverPages = exportProfileService.getCoverPages(term, spaceKey);
        ActionUtil.sendJsonResponse(objectMapper.writeValueAsString(coverPages));
        return "none";
    }

    public String load() throws IOException {
        // id is a boxed Long and is passed unchanged, so a request without it hands null to
        // getCoverPage.
        final CoverPage coverPage = exportProfileService.getCoverPage(id);
        ActionUtil.sendJsonResponse(objectMapper.writeValueAsString(coverPage));
        return "none";
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
