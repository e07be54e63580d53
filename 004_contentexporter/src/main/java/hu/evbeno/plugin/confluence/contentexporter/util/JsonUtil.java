package hu.evbeno.plugin.confluence.contentexporter.util;

import com.fasterxml.jackson.databind.JsonNode;

public class JsonUtil {

    /**
     * Returns null for a missing node, for JSON null, and for an object or an array; numbers and
     * booleans come back as their text.
     */
    public static String asText(JsonNode jsonNode) {
        return jsonNode != null && jsonNode.isValueNode() && !jsonNode.isNull() ? jsonNode.asText() : null;
    }

    /**
     * Missing nodes and containers give 0, as does text that Jackson cannot convert to a number.
     */
    public static int asInt(JsonNode jsonNode) {
        return jsonNode != null && jsonNode.isValueNode() ? jsonNode.asInt(0) : 0;
    }

    public static long asLong(JsonNode jsonNode) {
        return jsonNode != null && jsonNode.isValueNode() ? jsonNode.asLong(0L) : 0L;
    }

    /**
     * Returns the first array element whose idAttribute reads as id, or null if none does.
     * Elements lacking the attribute read as 0, so a search for id 0 matches the first such
     * element.
     */
    public static JsonNode findById(long id, JsonNode arrayOfNodes, String idAttribute) {
        JsonNode result = null;

        if (arrayOfNodes != null && arrayOfNodes.isArray()) {
            for (JsonNode node : arrayOfNodes) {
                if (JsonUtil.asLong(node.get(idAttribute)) == id) {
                    result = node;
                    break;
                }
            }
        }

        return result;
    }
}
