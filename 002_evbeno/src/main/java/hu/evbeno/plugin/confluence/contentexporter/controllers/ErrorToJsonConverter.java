/*
 * Turns error data into Jackson JSON for action responses, translating each message through the
 * MessageResolver it is given.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.confluence.contentexporter.util.ErrorCollection;

import java.util.List;
import java.util.Map;

public class ErrorToJsonConverter {
    private final MessageResolver messageResolver;

    public ErrorToJsonConverter(MessageResolver messageResolver) {
        this.messageResolver = messageResolver;
    }

    public JsonNode toJson(ErrorCollection errorCollection) {
        ObjectMapper objectMapper = new ObjectMapper();
        ArrayNode result = objectMapper.createArrayNode();

        // Builds one object with a key and a message for each entry, in the map's iteration order.
        // Arguments are looked up under the same key and are null when none were stored for it,
        // then passed with the message to the resolver.
        for (Map.Entry<String, String> entry : errorCollection.getErrorMessages().entrySet()) {
            String key = entry.getKey();
            String message = entry.getValue();
            List<Object> arguments = errorCollection.getErrorArguments().get(key);
            String translatedMessage = messageResolver.resolve(message, arguments);

            ObjectNode errorNode = result.addObject();
            errorNode.put("key", key);
            errorNode.put("message", translatedMessage);
        }

        return result;
    }

    public ObjectNode operationResultToJson(OperationResult operationResult) {
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode jsonNode = objectMapper.createObjectNode();

        // A successful result yields only {"success": true}. A failed one adds message and
        // details, each resolved from the global error text and its own arguments, giving
        // {"success": false, "message": ..., "details": ...}.
        boolean success = operationResult.isSuccess();
        jsonNode.put("success", success);

        if (!success) {
            ErrorCollection errors = operationResult.getErrors();
            jsonNode.put("message", messageResolver.resolve(errors.getGlobalErrorMessage(), errors.getGlobalErrorArguments()));
            jsonNode.put("details", messageResolver.resolve(errors.getGlobalErrorDetails(), errors.getGlobalErrorDetailsArguments()));
        }

        return jsonNode;
    }

}
