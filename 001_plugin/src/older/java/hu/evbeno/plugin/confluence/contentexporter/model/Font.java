/*
 * Describes one font by its id, name, CSS name and the list of its files.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Font {

    /**
     * Final and growable only through addFile. getFiles hands out a read-only view, so callers
     * cannot add or remove entries through it but do see later additions.
     */
    private final List<FontFile> files;

    private String name;

    private Long id;

    /**
     * Set on its own; nothing here keeps this string in step with the files list.
     */
    private String fileNames;

    private String cssName;

    public Font() {
        this.files = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<FontFile> getFiles() {
        return Collections.unmodifiableList(this.files);
    }

    public void addFile(FontFile file) {
        files.add(file);
    }

    public void setFileNames(String fileNames) {
        this.fileNames = fileNames;
    }

    public String getFileNames() {
        return fileNames;
    }

    public String getCssName() {
        return cssName;
    }

    public void setCssName(String cssName) {
        this.cssName = cssName;
    }
}
