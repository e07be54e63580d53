/*
 * Models one page of an export as a node in a page tree. A page keeps its direct children in a
 * list it owns. It also holds parent ids, an ordering position, an optional target id, author
 * names, a version, dates and an HTTP response size, all filled in by callers through setters.
 * Negative constant ids stand for entries that are not ordinary pages. When turned into JSON,
 * toJsonObject nests each child's toJson output under "children", so the tree shape carries into
 * the output.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConfluencePage extends ConfluenceContent {
    /**
     * Negative sentinel ids: -1 marks a page whose id is unknown, and -2 to -4 stand for the front
     * cover, table of contents and back cover entries.
     */
    public static final long UNKNOWN_PAGE_ID = -1L;

    public static final long FRONT_COVER_PAGE_ID = -2L;
    public static final long TABLE_OF_CONTENTS_PAGE_ID = -3L;
    public static final long BACK_COVER_PAGE_ID = -4L;

    /**
     * The list is created once and never replaced: setChildren refills it in place, and
     * getChildren returns this same list, so callers can change it directly.
     */
    private List<ConfluencePage> children = new ArrayList<>();
    /**
     * Unlike children, setParentHierarchy swaps in the caller's own list, so the page and that
     * caller then share it.
     */
    private List<Long> parentHierarchy = new ArrayList<>();
    private long httpResponseSize;
    private Integer position;

    /**
     * Optional override of the id used as a target; null means getTargetId falls back to the
     * page's own id.
     */
    private Long targetId;

    private Long parentId;
    private Long closestParentId;

    private String lastModifierUsername;
    private int version;
    private String creatorFullName;
    private String creatorUsername;
    private String lastModifierFullName;
    private Date createdDate;
    private Date lastModifiedDate;

    /**
     * A Confluence Page.
     * @param id of content
     */
    public ConfluencePage(long id) {
        super(id);
    }

    /**
     * A Confluence Page.
     * @param id of content
     * @param title of content
     */
    public ConfluencePage(long id, String title) {
        super(id, title);
    }

    /**
     * A Confluence Page.
     * @param id of content
     * @param title of content
     * @param url of content
     */
    public ConfluencePage(long id, String title, String url) {
        super(id, title, url);
    }

    /**
     * Adds the specified descendant to this confluence content.
     * @param descendant content
     */
    public void addChild(ConfluencePage descendant) {
        children.add(descendant);
    }

    /**
     * Returns the immediate children of this confluence content.
     * @return list of children
     */
    public List<ConfluencePage> getChildren() {
        return children;
    }

    public List<Long> getParentHierarchy() {
        return parentHierarchy;
    }

    public void setParentHierarchy(List<Long> parentHierarchy) {
        this.parentHierarchy = parentHierarchy;
    }

    public String getCreatorFullName() {
        return creatorFullName;
    }

    public void setCreatorFullName(String creatorFullName) {
        this.creatorFullName = creatorFullName;
    }

    public String getLastModifierFullName() {
        return lastModifierFullName;
    }

    public void setLastModifierFullName(String lastModifierFullName) {
        this.lastModifierFullName = lastModifierFullName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getClosestParentId() {
        return closestParentId;
    }

    public void setClosestParentId(Long closestParentId) {
        this.closestParentId = closestParentId;
    }

    public long getHttpResponseSize() {
        return httpResponseSize;
    }

    public void setHttpResponseSize(long httpResponseSize) {
        this.httpResponseSize = httpResponseSize;
    }

    @Override
    public String toString() {
        return "Page{id=" + getId() + "}";
    }

    @Override
    protected void toJsonObject(ObjectNode json) {
        // A "children" array is added only when there is at least one child, so leaf pages carry
        // no such key. Each element is the child's own toJson result, and putIfAbsent leaves any
        // existing "children" entry untouched.
        if (getChildren() != null && !getChildren().isEmpty()) {
            ArrayNode children = json.arrayNode();
            for (ConfluencePage child : getChildren()) {
                children.add(child.toJson());
            }
            json.putIfAbsent("children", children);
        }
    }

    public String getCreatorUsername() {
        return creatorUsername;
    }

    public void setCreatorUsername(String creatorUsername) {
        this.creatorUsername = creatorUsername;
    }

    public String getLastModifierUsername() {
        return lastModifierUsername;
    }

    public void setLastModifierUsername(String lastModifierUsername) {
        this.lastModifierUsername = lastModifierUsername;
    }

    /**
     * Copies the given elements into the existing list instead of adopting it, so later changes to
     * newChildren do not affect this page; a null argument throws from addAll.
     */
    public void setChildren(List<ConfluencePage> newChildren) {
        children.clear();
        children.addAll(newChildren);
    }

    /**
     * Example: with targetId unset and id 42 this returns 42; after setTargetId(7L) it returns 7.
     */
    public long getTargetId() {
        return targetId == null ? getId() : targetId;
    }

    /**
     * Returns this page so the call can be chained, for example new
     * ConfluencePage(1L).setTargetId(2L).
     */
    public ConfluencePage setTargetId(Long targetId) {
        this.targetId = targetId;
        return this;
    }
}
