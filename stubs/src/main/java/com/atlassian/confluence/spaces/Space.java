// Stand-in for the host (Confluence): a space, holding page trees.
package com.atlassian.confluence.spaces;

public class Space {

    private final long id;
    private final String key;
    private final String name;
    private final String description;

    public Space(long id, String key, String name, String description) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * This stub gives plain text, unlike Confluence, whose Space.getDescription returns a
     * SpaceDescription content object.
     */
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Space[" + key + "]";
    }
}
