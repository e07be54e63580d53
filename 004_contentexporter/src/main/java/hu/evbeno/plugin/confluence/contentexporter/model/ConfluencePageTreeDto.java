/*
 * Models one node of a page tree and can nest to any depth, since children holds more nodes of the
 * same type. Besides the children, a node has an id, title, space key, level, labels, a list of
 * ancestor ids, a position and three more ids, all nullable. Each property has a chaining setter,
 * a getter and a plain setter, and each list has add and remove helpers that create the list when
 * first needed. equals, hashCode and toString all descend into children, so they work on the whole
 * subtree below a node.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("ConfluencePageTree")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfluencePageTreeDto {
  @Valid
  private Long id;

  @Valid
  private String title;

  @Valid
  private String spaceKey;

  @Valid
  private Integer pageHierarchicLevel;

  /**
   * Every method that walks children (equals, hashCode, toString) recurses through it with no
   * guard, so the tree must stay acyclic: a node that reaches itself would recurse without end.
   */
  @Valid
  private List<ConfluencePageTreeDto> children;

  @Valid
  private List<ConfluenceLabelDto> labels;

  /**
   * A list of ids whose order and content this class neither checks nor keeps sorted; duplicates
   * and nulls are allowed.
   */
  @Valid
  private List<Long> parentHierarchy;

  @Valid
  private Integer position;

  @Valid
  private Long targetId;

  @Valid
  private Long parentId;

  @Valid
  private Long closestParentId;

  /**
   * Returns this so calls can be joined, e.g. new ConfluencePageTreeDto().id(5L).title("Home").
   */
  public ConfluencePageTreeDto id(Long id) {
    this.id = id;
    return this;
  }

  /**
   * Get id
   * 
   * @return id
   **/
  @ApiModelProperty(value = "")
  @JsonProperty("id")
  public Long getId() {
    return id;
  }

  @JsonProperty("id")
  public void setId(Long id) {
    this.id = id;
  }

  public ConfluencePageTreeDto title(String title) {
    this.title = title;
    return this;
  }

  /**
   * Get title
   * 
   * @return title
   **/
  @ApiModelProperty(example = "Title", value = "")
  @JsonProperty("title")
  public String getTitle() {
    return title;
  }

  @JsonProperty("title")
  public void setTitle(String title) {
    this.title = title;
  }

  public ConfluencePageTreeDto spaceKey(String spaceKey) {
    this.spaceKey = spaceKey;
    return this;
  }

  /**
   * Get spaceKey
   * 
   * @return spaceKey
   **/
  @ApiModelProperty(example = "Space Key", value = "")
  @JsonProperty("spaceKey")
  public String getSpaceKey() {
    return spaceKey;
  }

  @JsonProperty("spaceKey")
  public void setSpaceKey(String spaceKey) {
    this.spaceKey = spaceKey;
  }

  public ConfluencePageTreeDto pageHierarchicLevel(Integer pageHierarchicLevel) {
    this.pageHierarchicLevel = pageHierarchicLevel;
    return this;
  }

  /**
   * Get pageHierarchicLevel
   * 
   * @return pageHierarchicLevel
   **/
  @ApiModelProperty(value = "")
  @JsonProperty("pageHierarchicLevel")
  public Integer getPageHierarchicLevel() {
    return pageHierarchicLevel;
  }

  @JsonProperty("pageHierarchicLevel")
  public void setPageHierarchicLevel(Integer pageHierarchicLevel) {
    this.pageHierarchicLevel = pageHierarchicLevel;
  }

  /**
   * The given list is kept by reference, so later add and remove calls change the caller's list.
   * If that list is unmodifiable, those helpers throw UnsupportedOperationException.
   */
  public ConfluencePageTreeDto children(List<ConfluencePageTreeDto> children) {
    this.children = children;
    return this;
  }

  /**
   * Get children
   * 
   * @return children
   **/
  @ApiModelProperty(value = "")
  @JsonProperty("children")
  public List<ConfluencePageTreeDto> getChildren() {
    return children;
  }

  @JsonProperty("children")
  public void setChildren(List<ConfluencePageTreeDto> children) {
    this.children = children;
  }

  /**
   * Creates an ArrayList on the first add, so a node built with no children can still take one.
   * Null items and duplicates are appended as given.
   */
  public ConfluencePageTreeDto addChildrenItem(ConfluencePageTreeDto childrenItem) {
    if (this.children == null) {
      this.children = new ArrayList<ConfluencePageTreeDto>();
    }
    this.children.add(childrenItem);
    return this;
  }

  /**
   * Remove from children
   * 
   * @param childrenItem
   **/
  public ConfluencePageTreeDto removeChildrenItem(ConfluencePageTreeDto childrenItem) {
    // A null item or a missing list does nothing. Otherwise List.remove takes out the first child
    // for which equals holds, and that test compares whole subtrees.
    if (childrenItem != null && this.children != null) {
      this.children.remove(childrenItem);
    }

    return this;
  }

  public ConfluencePageTreeDto labels(List<ConfluenceLabelDto> labels) {
    this.labels = labels;
    return this;
  }

  /**
   * Get labels
   * 
   * @return labels
   **/
  @ApiModelProperty(value = "")
  @JsonProperty("labels")
  public List<ConfluenceLabelDto> getLabels() {
    return labels;
  }

  @JsonProperty("labels")
  public void setLabels(List<ConfluenceLabelDto> labels) {
    this.labels = labels;
  }

  /**
   * Creates the labels list when first needed and appends without checking for null or duplicates.
   */
  public ConfluencePageTreeDto addLabelsItem(ConfluenceLabelDto labelsItem) {
    if (this.labels == null) {
      this.labels = new ArrayList<ConfluenceLabelDto>();
    }
    this.labels.add(labelsItem);
    return this;
  }

  /**
   * Remove from labels
   * 
   * @param labelsItem
   **/
  public ConfluencePageTreeDto removeLabelsItem(ConfluenceLabelDto labelsItem) {
    // A null item or a missing list does nothing; otherwise only the first matching label is
    // removed.
    if (labelsItem != null && this.labels != null) {
      this.labels.remove(labelsItem);
    }

    return this;
  }

  public ConfluencePageTreeDto parentHierarchy(List<Long> parentHierarchy) {
    this.parentHierarchy = parentHierarchy;
    return this;
  }

  /**
   * Get parentHierarchy
   * 
   * @return parentHierarchy
   **/
  @ApiModelProperty(value = "")
  @JsonProperty("parentHierarchy")
  public List<Long> getParentHierarchy() {
    return parentHierarchy;
  }

  @JsonProperty("parentHierarchy")
  public void setParentHierarchy(List<Long> parentHierarchy) {
    this.parentHierarchy = parentHierarchy;
  }

  /**
   * Appends to the end, creating the list when first needed, so ids stay in the order they were
   * added.
   */
  public ConfluencePageTreeDto addParentHierarchyItem(Long parentHierarchyItem) {
    if (this.parentHierarchy == null) {
      this.parentHierarchy = new ArrayList<Long>();
    }
    this.parentHierarchy.add(parentHierarchyItem);
    return this;
  }

  /**
   * Remove from parentHierarchy
   * 
   * @param parentHierarchyItem
   **/
  public ConfluencePageTreeDto removeParentHierarchyItem(Long parentHierarchyItem) {
    // Because the argument is a Long, List.remove(Object) is chosen rather than remove(int).
    // Removal is by value: removing 3L takes out the element 3, not the element at index 3.
    if (parentHierarchyItem != null && this.parentHierarchy != null) {
      this.parentHierarchy.remove(parentHierarchyItem);
    }

    return this;
  }

  public ConfluencePageTreeDto position(Integer position) {
    this.position = position;
    return this;
  }

  /**
   * Get position
   * 
   * @return position
   **/
  @ApiModelProperty(value = "")
  @JsonProperty("position")
  public Integer getPosition() {
    return position;
  }

  @JsonProperty("position")
  public void setPosition(Integer position) {
    this.position = position;
  }

  public ConfluencePageTreeDto targetId(Long targetId) {
    this.targetId = targetId;
    return this;
  }

  /**
   * Get targetId
   * 
   * @return targetId
   **/
  @ApiModelProperty(value = "")
  @JsonProperty("targetId")
  public Long getTargetId() {
    return targetId;
  }

  @JsonProperty("targetId")
  public void setTargetId(Long targetId) {
    this.targetId = targetId;
  }

  public ConfluencePageTreeDto parentId(Long parentId) {
    this.parentId = parentId;
    return this;
  }

  /**
   * Get parentId
   * 
   * @return parentId
   **/
  @ApiModelProperty(value = "")
  @JsonProperty("parentId")
  public Long getParentId() {
    return parentId;
  }

  @JsonProperty("parentId")
  public void setParentId(Long parentId) {
    this.parentId = parentId;
  }

  public ConfluencePageTreeDto closestParentId(Long closestParentId) {
    this.closestParentId = closestParentId;
    return this;
  }

  /**
   * Get closestParentId
   * 
   * @return closestParentId
   **/
  @ApiModelProperty(value = "")
  @JsonProperty("closestParentId")
  public Long getClosestParentId() {
    return closestParentId;
  }

  @JsonProperty("closestParentId")
  public void setClosestParentId(Long closestParentId) {
    this.closestParentId = closestParentId;
  }

  /**
   * All eleven fields take part. List equality depends on order, so two nodes with the same
   * children in a different order are not equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConfluencePageTreeDto confluencePageTree = (ConfluencePageTreeDto) o;
    return Objects.equals(this.id, confluencePageTree.id) && Objects.equals(this.title, confluencePageTree.title)
        && Objects.equals(this.spaceKey, confluencePageTree.spaceKey)
        && Objects.equals(this.pageHierarchicLevel, confluencePageTree.pageHierarchicLevel)
        && Objects.equals(this.children, confluencePageTree.children)
        && Objects.equals(this.labels, confluencePageTree.labels)
        && Objects.equals(this.parentHierarchy, confluencePageTree.parentHierarchy)
        && Objects.equals(this.position, confluencePageTree.position)
        && Objects.equals(this.targetId, confluencePageTree.targetId)
        && Objects.equals(this.parentId, confluencePageTree.parentId)
        && Objects.equals(this.closestParentId, confluencePageTree.closestParentId);
  }

  /**
   * The hash also descends through children and labels, so its cost grows with subtree size.
   * Changing a node after it is placed in a HashSet or used as a HashMap key changes its hash and
   * makes it hard to find.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id, title, spaceKey, pageHierarchicLevel, children, labels, parentHierarchy, position,
        targetId, parentId, closestParentId);
  }

  /**
   * The children list's toString calls each child's toString. toIndentedString then shifts those
   * lines four spaces more, so each level of depth shows as extra indentation.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfluencePageTreeDto {\n");

    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    spaceKey: ").append(toIndentedString(spaceKey)).append("\n");
    sb.append("    pageHierarchicLevel: ").append(toIndentedString(pageHierarchicLevel)).append("\n");
    sb.append("    children: ").append(toIndentedString(children)).append("\n");
    sb.append("    labels: ").append(toIndentedString(labels)).append("\n");
    sb.append("    parentHierarchy: ").append(toIndentedString(parentHierarchy)).append("\n");
    sb.append("    position: ").append(toIndentedString(position)).append("\n");
    sb.append("    targetId: ").append(toIndentedString(targetId)).append("\n");
    sb.append("    parentId: ").append(toIndentedString(parentId)).append("\n");
    sb.append("    closestParentId: ").append(toIndentedString(closestParentId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // An unset field prints as the literal text null.
    if (o == null) {
      return "null";
    }
    // Indents every line of a value after the first by four spaces, e.g. a child's "class
    // ConfluencePageTreeDto {\n    id: 7" turns into "class ConfluencePageTreeDto {\n        id:
    // 7" inside its parent.
    return o.toString().replace("\n", "\n    ");
  }
}
