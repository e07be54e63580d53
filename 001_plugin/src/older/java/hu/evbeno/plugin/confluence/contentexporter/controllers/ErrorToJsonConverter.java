/*
 * Turns an ErrorCollection or an OperationResult into Jackson JSON, passing every message through
 * the MessageResolver for translation. toJson yields an array of key and message objects;
 * operationResultToJson yields an object with a success flag and, on failure, resolved global
 * message and details.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;
import hu.evbeno.plugin.util.ErrorCollection;

import java.util.List;
import java.util.Map;

public class ErrorToJsonConverter {

    private final MessageResolver messageResolver;

    public ErrorToJsonConverter(MessageResolver messageResolver) {
        this.messageResolver = messageResolver;
    }

    /**
     * Output order follows the iteration order of getErrorMessages(); an empty collection gives an
     * empty array.
     */
    public JsonNode toJson(ErrorCollection errorCollection) {
        ObjectMapper objectMapper = new ObjectMapper();
        ArrayNode result = objectMapper.createArrayNode();
        for(Map.Entry<String, String> entry : errorCollection.getErrorMessages().entrySet()) {
            String key = entry.getKey();
            String message = entry.getValue();

            // Arguments are looked up under the same key as the message; a key with no arguments
            // entry passes null to resolve.
            List<Object> arguments = errorCollection.getErrorArguments().get(key);
            String translatedMessage = messageResolver.resolve(message, arguments);

            ObjectNode errorNode = result.addObject();
            errorNode.put("key", key);
            errorNode.put("message", translatedMessage);
        }

        return result;
    }

    /**
     * For example, a failed result yields {"success":false,"message":...,"details":...}, while a
     * successful one yields only {"success":true}.
     */
    public ObjectNode operationResultToJson(OperationResult operationResult) {
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode jsonNode = objectMapper.createObjectNode();
        boolean success = operationResult.isSuccess();
        jsonNode.put("success", success);
        if (!success) {
            ErrorCollection errors = operationResult.getErrors();
            jsonNode.put("message",
                    messageResolver.resolve(
                            errors.getGlobalErrorMessage(),
                            errors.getGlobalErrorArguments()));
            jsonNode.put("details",
                    messageResolver.resolve(
                            errors.getGlobalErrorDetails(),
                            errors.getGlobalErrorDetailsArguments()));
        }

        return jsonNode;
    }
}
