/*
 * Models one Confluence page as a node in a page tree, carrying author, version and date metadata
 * beside the inherited content fields. Children are kept in one list instance that setChildren
 * refills in place, so a list taken earlier from getChildren shows later replacements. The
 * inherited toJson writes id, title and url, then calls toJsonObject here, which nests each
 * child's own toJson, so serialising one page emits its whole subtree. getTargetId falls back to
 * the page's own id until a target is set.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class represents Confluence space pages.
 */
public class ConfluencePage extends ConfluenceContent {

	/**
	 * Fixed negative ids, each distinct from the others, that can be passed to the constructors as
	 * page ids.
	 */
	public static final long UNKNOWN_PAGE_ID = -1;

	public static final long FRONT_COVER_PAGE_ID = -2;

	public static final long TABLE_OF_CONTENTS_PAGE_ID = -3;

	public static final long BACK_COVER_PAGE_ID = -4;

	/**
	 * Never reassigned; setChildren clears and refills this list instead of replacing it.
	 */
	private List<ConfluencePage> children = new ArrayList<>();
	/**
	 * Unlike children, setParentHierarchy stores the caller's list itself, so later changes to
	 * that list show here.
	 */
	private List<Long> parentHierarchy = new ArrayList<>();

	/**
	 * GET request response size (http body).
	 */
	private long httpResponseSize;

	/**
	 * Boxed, so null stands for a position that was never set.
	 */
	private Integer position;

	/**
	 * Null makes getTargetId return the page's own id.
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


	public ConfluencePage(long pageId) {
		super(pageId);
	}

	/**
	 * @see ConfluenceContent#ConfluenceContent(long, String)
	 */
	public ConfluencePage(long pageId, String title) {
		super(pageId, title);
	}

	/**
	 * @see ConfluenceContent#ConfluenceContent(long, String, String)
	 */
	public ConfluencePage(long pageId, String title, String url) {
		super(pageId, title, url);
	}

	public void addChild(ConfluencePage descendant) {
		this.children.add(descendant);
	}

	/**
	 * Child pages of current page ordered by position of pages in page tree.
	 * @return page children.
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

	/**
	 * Version number of the page.
	 */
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
		// Children are written only when the list is non-empty, so a leaf page's JSON has no
		// "children" key. Each child's toJson recurses through its own children.
		if (getChildren() != null && !getChildren().isEmpty()) {
			ArrayNode children = json.arrayNode();
			for (ConfluencePage child : getChildren()) {
				JsonNode jsonChild = child.toJson();
				children.add(jsonChild);
			}
			json.put("children", children);
		}
	}


	/**
	 * Username of the page creator (when fully loaded)
	 * @return username of creator
	 */
	public String getCreatorUsername() {
		return creatorUsername;
	}


	/**
	 * Set username of page creator (when fully loaded)
	 * @param creatorUsername username of page creator
	 */
	public void setCreatorUsername(String creatorUsername) {
		this.creatorUsername = creatorUsername;
	}

	public String getLastModifierUsername() {
		return lastModifierUsername;
	}

	public void setLastModifierUsername(String lastModifierUsername) {
		this.lastModifierUsername = lastModifierUsername;
	}


	public void setChildren(List<ConfluencePage> newChildren) {
		// Clears first, then copies, so newChildren must not be null. A null argument throws only
		// after this page's children are already gone.
		this.children.clear();
		this.children.addAll(newChildren);
	}


	public long getTargetId() {
		// A page with id 42 and no target returns 42. After setTargetId(7L) it returns 7, and
		// setTargetId(null) restores the fallback.
		return this.targetId == null ? getId() : targetId;
	}


	public ConfluencePage setTargetId(Long targetId) {
		// Returns this so the call can be chained, for example straight after construction.
		this.targetId = targetId;
		return this;
	}
}
