// Stand-in for the host (Confluence): a piece of content with a storage-format body, labels,
// a version, its creator and last modifier, and a status ("current" for live content).
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps every value in a plain field with no persistence; a null body is stored as an empty
 * string, and getLabels returns the same live list that addLabel appends to.
 */
public abstract class ContentEntityObject {

    private long id;
    private String title;
    private String bodyAsString = "";
    private final List<Label> labels = new ArrayList<>();
    private int version = 1;
    private ConfluenceUser creator;
    private Date creationDate;
    private ConfluenceUser lastModifier;
    private Date lastModificationDate;
    private String contentStatus = "current";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the body in storage format (XHTML with ac: macro elements)
     */
    public String getBodyAsString() {
        return bodyAsString;
    }

    public void setBodyAsString(String bodyAsString) {
        this.bodyAsString = bodyAsString == null ? "" : bodyAsString;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void addLabel(Label label) {
        labels.add(label);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public void setCreator(ConfluenceUser creator) {
        this.creator = creator;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public ConfluenceUser getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(ConfluenceUser lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public String getContentStatus() {
        return contentStatus;
    }

    public void setContentStatus(String contentStatus) {
        this.contentStatus = contentStatus;
    }
}
