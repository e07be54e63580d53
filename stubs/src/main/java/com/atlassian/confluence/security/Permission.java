// Stand-in for the host (Confluence): a kind of permission on content.
package com.atlassian.confluence.security;

public final class Permission {

    /** May see the content. */
    public static final Permission VIEW = new Permission("VIEW");

    private final String name;

    private Permission(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
