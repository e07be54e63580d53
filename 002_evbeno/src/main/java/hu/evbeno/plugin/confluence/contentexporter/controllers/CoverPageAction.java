/*
 * Serves cover-page requests as JSON. search lists the cover pages matching a term and space key,
 * load returns one by id, and createGlobalCoversSpace reports whether the export profile service
 * could create the global covers space. Request parameters reach the fields through the annotated
 * setters before these methods run, and each method writes its own response through ActionUtil.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.xwork.ParameterSafe;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.evbeno.plugin.confluence.contentexporter.model.CoverPage;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportProfileService;
import hu.evbeno.plugin.confluence.contentexporter.util.ErrorCollection;

import java.io.IOException;
import java.util.List;

public class CoverPageAction extends ConfluenceActionSupport {
    private final ObjectMapper objectMapper = new ObjectMapper();
    private transient ExportProfileService exportProfileService;
    private String term;
    private String spaceKey;
    private Long id;

    @SuppressWarnings("unused")
    public void setExportProfileService(ExportProfileService exportProfileService) {
        this.exportProfileService = exportProfileService;
    }

    public String createGlobalCoversSpace() throws IOException {
        ObjectNode result = objectMapper.createObjectNode();

        // Any exception becomes a single global error message, so the response carries status
        // success or, on failure, invalid-data together with an errors node built by the
        // converter.
        try {
            exportProfileService.createGlobalCoversSpace();

            result.put("status", "success");
        } catch (Exception e) {
            ErrorCollection errorCollection = new ErrorCollection();
            errorCollection.addGlobalErrorMessage(e.getMessage());

            JsonNode jsonNode = new ErrorToJsonConverter(
                new MessageResolver(getI18n())
            ).toJson(errorCollection);

            result.set("errors", jsonNode);
            result.put("status", "invalid-data");
        }

        ActionUtil.sendJsonResponse(result);

        return "success";
    }

    public String search() throws IOException {
        // Term and space key are passed on as received, and they are null when the request omits
        // them.
        List<CoverPage> coverPages = exportProfileService.getCoverPages(term, spaceKey);
        ActionUtil.sendJsonResponse(objectMapper.writeValueAsString(coverPages));

        return "none";
    }

    public String load() throws IOException {
        // id stays null when no id parameter was sent, and it is passed to the service that way.
        CoverPage coverPage = exportProfileService.getCoverPage(id);

        ActionUtil.sendJsonResponse(objectMapper.writeValueAsString(coverPage));

        return "none";
    }

    @ParameterSafe
    public void setTerm(String term) {
        this.term = term;
    }

    @ParameterSafe
    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    @ParameterSafe
    public void setId(Long id) {
        this.id = id;
    }
}
