/*
 * An immutable label value whose equality covers id, prefix and name, while toString shows only
 * prefix:name.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import java.util.Objects;

/**
 * A label on a piece of content: id, namespace prefix and name.
 */
public class ConfluenceLabel {
    private final long id;
    private final String prefix;
    private final String name;

    public ConfluenceLabel(long id, String prefix, String name) {
        this.id = id;
        this.prefix = prefix;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConfluenceLabel that = (ConfluenceLabel) o;
        // Objects.equals lets prefix or name be null, and two nulls match.
        return id == that.id && Objects.equals(prefix, that.prefix) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, prefix, name);
    }

    @Override
    public String toString() {
        // The id is left out, so labels differing only by id print alike; prefix global and name
        // draft give global:draft, and a null prefix gives null:draft.
        return prefix + ":" + name;
    }
}
