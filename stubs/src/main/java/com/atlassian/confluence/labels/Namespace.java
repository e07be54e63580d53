// Stand-in for the host (Confluence): the namespace of a label, e.g. "global", "my", "team".
package com.atlassian.confluence.labels;

import java.util.Objects;

public final class Namespace {

    private final String prefix;

    public Namespace(String prefix) {
        this.prefix = Objects.requireNonNull(prefix);
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Namespace && prefix.equals(((Namespace) o).prefix);
    }

    @Override
    public int hashCode() {
        return prefix.hashCode();
    }

    @Override
    public String toString() {
        return prefix;
    }
}
