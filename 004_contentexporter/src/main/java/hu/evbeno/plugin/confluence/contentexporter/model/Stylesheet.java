/*
 * Plain mutable holder for a stored stylesheet's id, name, description and CSS text. It does no
 * validation, so every field but the primitive id may be null, and nothing here ties it to
 * StylesheetDto beyond matching field names.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

/**
 * A stored custom CSS. Id 0 means not saved yet.
 */
public class Stylesheet {
    private long id;
    private String name;
    private String description;
    private String css;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCss() {
        return css;
    }

    public void setCss(String css) {
        this.css = css;
    }
}
