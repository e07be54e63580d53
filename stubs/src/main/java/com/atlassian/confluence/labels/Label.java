// Stand-in for the host (Confluence): a label on content, named within a namespace.
package com.atlassian.confluence.labels;

public class Label {

    private final long id;
    private final String name;
    private final Namespace namespace;

    public Label(long id, String name, Namespace namespace) {
        this.id = id;
        this.name = name;
        this.namespace = namespace;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace.getPrefix() + ":" + name;
    }
}
