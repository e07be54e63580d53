/*
 * Wraps a list of Long values as a bean that Jackson writes under the key visitedPages, and that
 * JAXB maps by field. Fluent methods return this, so calls can be chained. The list starts empty.
 * Both setters store the reference they are given, null included, without copying it.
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

@JsonTypeName("VisitedPages")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)

public class VisitedPagesDto   {

  @Valid
  private List<Long> visitedPages = new ArrayList<>();

  public VisitedPagesDto visitedPages(List<Long> visitedPages) {
    this.visitedPages = visitedPages;
    return this;
  }

  /**
   * Get visitedPages
   * @return visitedPages
   */
  @ApiModelProperty(value = "")
  @JsonProperty("visitedPages")
  public List<Long> getVisitedPages() {
    return visitedPages;
  }

  @JsonProperty("visitedPages") 
  public void setVisitedPages(List<Long> visitedPages) {
    this.visitedPages = visitedPages;
  }

  public VisitedPagesDto addVisitedPagesItem(Long visitedPagesItem) {
    // Rebuilds the list if it was set to null, so adding works after setVisitedPages(null).
    if (this.visitedPages == null) {
      this.visitedPages = new ArrayList<>();
    }
    this.visitedPages.add(visitedPagesItem);
    return this;
  }

  public VisitedPagesDto removeVisitedPagesItem(Long visitedPagesItem) {
    // A null item is ignored. A Long argument selects remove(Object), not removal by index, and
    // only the first match goes, so [5, 7, 5] becomes [7, 5].
    if (visitedPagesItem != null && this.visitedPages != null) {
      this.visitedPages.remove(visitedPagesItem);
    }

    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VisitedPagesDto visitedPages = (VisitedPagesDto) o;
    // List equality depends on order, so [1, 2] and [2, 1] are not equal.
    return Objects.equals(this.visitedPages, visitedPages.visitedPages);
  }

  @Override
  public int hashCode() {
    return Objects.hash(visitedPages);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class VisitedPagesDto {\n");
    
    sb.append("    visitedPages: ").append(toIndentedString(visitedPages)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
