/*
 * A serializable header and footer configuration for exported pages. It holds six position slots
 * (header and footer, each left, center and right), a TOTAL_PAGE_NO string and an onCover flag.
 * Jackson reads and writes it through the annotated getters and setters. JAXB reads and writes the
 * fields directly. The fluent methods set one value and return the same instance, so a value can
 * be built in one chained expression. equals, hashCode and toString all cover the same eight
 * fields, so adding a field means updating all three.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB bind the private fields directly, so XML element names follow the field
 * names rather than the getter names.
 */
@JsonTypeName("HeaderFooter")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class HeaderFooterDto   {
  /**
   * The upper-case field name does not follow bean naming, so the JsonProperty annotations on its
   * getter and setter are what fix the JSON key as TOTAL_PAGE_NO.
   */
  private String TOTAL_PAGE_NO;
  private String headerLeft;
  private String headerCenter;
  private String headerRight;
  private String footerLeft;
  private String footerCenter;
  private String footerRight;
  /**
   * Boxed type, so an absent value stays null and is kept distinct from false in equals, hashCode
   * and toString.
   */
  private Boolean onCover;

  /**
   * Fluent setter that mutates this instance and returns it, not a copy; for example, new
   * HeaderFooterDto().headerLeft("a").onCover(true) yields one object with both values set.
   */
  public HeaderFooterDto TOTAL_PAGE_NO(String TOTAL_PAGE_NO) {
    this.TOTAL_PAGE_NO = TOTAL_PAGE_NO;
    return this;
  }

  @ApiModelProperty(example = "TOTAL_PAGE_NO", value = "")
  @JsonProperty("TOTAL_PAGE_NO")
  public String getTOTALPAGENO() {
    return TOTAL_PAGE_NO;
  }
  /**
   * Without this annotation Jackson would derive the property name from setTOTALPAGENO, which
   * would no longer match the TOTAL_PAGE_NO key the getter writes.
   */
  @JsonProperty("TOTAL_PAGE_NO")
  public void setTOTALPAGENO(String TOTAL_PAGE_NO) {
    this.TOTAL_PAGE_NO = TOTAL_PAGE_NO;
  }

  public HeaderFooterDto headerLeft(String headerLeft) {
    this.headerLeft = headerLeft;
    return this;
  }

  @ApiModelProperty(example = "headerLeft", value = "")
  @JsonProperty("headerLeft")
  public String getHeaderLeft() {
    return headerLeft;
  }
  @JsonProperty("headerLeft")
  public void setHeaderLeft(String headerLeft) {
    this.headerLeft = headerLeft;
  }

  public HeaderFooterDto headerCenter(String headerCenter) {
    this.headerCenter = headerCenter;
    return this;
  }

  @ApiModelProperty(example = "headerCenter", value = "")
  @JsonProperty("headerCenter")
  public String getHeaderCenter() {
    return headerCenter;
  }
  @JsonProperty("headerCenter")
  public void setHeaderCenter(String headerCenter) {
    this.headerCenter = headerCenter;
  }

  public HeaderFooterDto headerRight(String headerRight) {
    this.headerRight = headerRight;
    return this;
  }

  @ApiModelProperty(example = "headerRight", value = "")
  @JsonProperty("headerRight")
  public String getHeaderRight() {
    return headerRight;
  }
  @JsonProperty("headerRight")
  public void setHeaderRight(String headerRight) {
    this.headerRight = headerRight;
  }

  public HeaderFooterDto footerLeft(String footerLeft) {
    this.footerLeft = footerLeft;
    return this;
  }

  @ApiModelProperty(example = "footerLeft", value = "")
  @JsonProperty("footerLeft")
  public String getFooterLeft() {
    return footerLeft;
  }
  @JsonProperty("footerLeft")
  public void setFooterLeft(String footerLeft) {
    this.footerLeft = footerLeft;
  }

  public HeaderFooterDto footerCenter(String footerCenter) {
    this.footerCenter = footerCenter;
    return this;
  }

  @ApiModelProperty(example = "footerCenter", value = "")
  @JsonProperty("footerCenter")
  public String getFooterCenter() {
    return footerCenter;
  }
  @JsonProperty("footerCenter")
  public void setFooterCenter(String footerCenter) {
    this.footerCenter = footerCenter;
  }

  public HeaderFooterDto footerRight(String footerRight) {
    this.footerRight = footerRight;
    return this;
  }

  @ApiModelProperty(example = "footerRight", value = "")
  @JsonProperty("footerRight")
  public String getFooterRight() {
    return footerRight;
  }
  @JsonProperty("footerRight")
  public void setFooterRight(String footerRight) {
    this.footerRight = footerRight;
  }

  public HeaderFooterDto onCover(Boolean onCover) {
    this.onCover = onCover;
    return this;
  }

  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("onCover")
  public Boolean getOnCover() {
    return onCover;
  }
  @JsonProperty("onCover")
  public void setOnCover(Boolean onCover) {
    this.onCover = onCover;
  }


  /**
   * getClass comparison means an instance of a subclass never equals a plain HeaderFooterDto, even
   * when all eight fields match.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HeaderFooterDto headerFooter = (HeaderFooterDto) o;
    return Objects.equals(TOTAL_PAGE_NO, headerFooter.TOTAL_PAGE_NO) &&
        Objects.equals(headerLeft, headerFooter.headerLeft) &&
        Objects.equals(headerCenter, headerFooter.headerCenter) &&
        Objects.equals(headerRight, headerFooter.headerRight) &&
        Objects.equals(footerLeft, headerFooter.footerLeft) &&
        Objects.equals(footerCenter, headerFooter.footerCenter) &&
        Objects.equals(footerRight, headerFooter.footerRight) &&
        Objects.equals(onCover, headerFooter.onCover);
  }

  /**
   * Hashes exactly the fields that equals compares, which keeps equal instances in the same hash
   * bucket.
   */
  @Override
  public int hashCode() {
    return Objects.hash(TOTAL_PAGE_NO, headerLeft, headerCenter, headerRight, footerLeft, footerCenter, footerRight, onCover);
  }

  /**
   * Prints one field per line inside a "class HeaderFooterDto {" block, passing each value through
   * toIndentedString.
   */
  @Override
  public java.lang.String toString()  {
    java.lang.StringBuilder sb = new java.lang.StringBuilder();
    sb.append("class HeaderFooterDto {\n");
    
    sb.append("    TOTAL_PAGE_NO: ").append(toIndentedString(TOTAL_PAGE_NO)).append("\n");
    sb.append("    headerLeft: ").append(toIndentedString(headerLeft)).append("\n");
    sb.append("    headerCenter: ").append(toIndentedString(headerCenter)).append("\n");
    sb.append("    headerRight: ").append(toIndentedString(headerRight)).append("\n");
    sb.append("    footerLeft: ").append(toIndentedString(footerLeft)).append("\n");
    sb.append("    footerCenter: ").append(toIndentedString(footerCenter)).append("\n");
    sb.append("    footerRight: ").append(toIndentedString(footerRight)).append("\n");
    sb.append("    onCover: ").append(toIndentedString(onCover)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null fields print as the word null instead of throwing on toString.
    if (o == null) {
      return "null";
    }
    // For example, the value "a\nb" becomes "a\n    b", so continuation lines line up under the
    // field label.
    return o.toString().replace("\n", "\n    ");
  }
}
