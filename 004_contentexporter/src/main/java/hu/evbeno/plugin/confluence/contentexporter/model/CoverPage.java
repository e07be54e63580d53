/*
 * Holds a fixed id and title for a cover choice, plus a mutable global flag that defaults to false
 * and is set separately after construction.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public class CoverPage {
    private final Long id;
    private final String title;
    private boolean global;

    public CoverPage(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isGlobal() {
        return global;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
