/*
 * Holds an immutable Confluence space record, built either directly or from a JSON node's id, key,
 * name and type fields. The type text is mapped onto a fixed enum, and unrecognized labels become
 * UNKNOWN instead of failing.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.databind.JsonNode;

public class ConfluenceSpace {
    private final long spaceId;
    private final String spaceKey;
    private final String name;
    private final SpaceType type;

    public ConfluenceSpace(long id, String key, String name, String type) {
        this.spaceId = id;
        this.spaceKey = key;
        this.name = name;
        // The lookup is exact and case-sensitive, so "Global" or a null type both end up as
        // UNKNOWN.
        this.type = SpaceType.valueOfLabel(type);
    }

    public static ConfluenceSpace fromJson(JsonNode spaceJson) {
        // If a field is missing, get returns null and the chained call throws a
        // NullPointerException.
        long spaceId = spaceJson.get("id").asLong();
        String spaceKey = spaceJson.get("key").asText();
        String name = spaceJson.get("name").asText();
        String type = spaceJson.get("type").asText();
        return new ConfluenceSpace(spaceId, spaceKey, name, type);
    }

    public long getSpaceId() {
        return spaceId;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getName() {
        return name;
    }

    public SpaceType getType() {
        return type;
    }

    public enum SpaceType {
        GLOBAL("global"),
        COLLABORATION("collaboration"),
        KNOWLEDGE_BASE("knowledge_base"),
        PERSONAL("personal"),
        UNKNOWN("unknown");

        private final String spaceTypeValue;

        private SpaceType(String spaceTypeValue) {
            this.spaceTypeValue = spaceTypeValue;
        }

        public String getValue() {
            return spaceTypeValue;
        }

        /**
         * Scans every constant and compares its stored label. For example, "knowledge_base" yields
         * KNOWLEDGE_BASE and "wiki" falls through to UNKNOWN.
         */
        public static SpaceType valueOfLabel(String spaceType) {
            for (SpaceType type : SpaceType.values()) {
                if (type.getValue().equals(spaceType)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

}
