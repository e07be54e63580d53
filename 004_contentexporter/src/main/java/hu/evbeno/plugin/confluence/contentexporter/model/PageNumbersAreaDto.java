/*
 * Holds the start and end bounds of a page-number range as a bean that Jackson writes under the
 * keys numbersFrom and numbersTo, and that JAXB maps by field. Each bound has a fluent method that
 * returns this, so calls can be chained, and a plain setter. Two instances are equal when both
 * bounds match. toString prints a nested block.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("PageNumbersArea")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)

public class PageNumbersAreaDto   {

  /**
   * Start bound. It stays null until set, and equals, hashCode and toString all accept null.
   */
  private PageNumbersFromDto numbersFrom;

  private PageNumbersToDto numbersTo;

  /**
   * Returns this so calls chain, for example new PageNumbersAreaDto().numbersFrom(a).numbersTo(b).
   */
  public PageNumbersAreaDto numbersFrom(PageNumbersFromDto numbersFrom) {
    this.numbersFrom = numbersFrom;
    return this;
  }

  /**
   * Get numbersFrom
   * @return numbersFrom
   */
  @ApiModelProperty(value = "")
  @JsonProperty("numbersFrom")
  public PageNumbersFromDto getNumbersFrom() {
    return numbersFrom;
  }

  /**
   * Uses the same JSON name as the getter, so Jackson reads and writes one key.
   */
  @JsonProperty("numbersFrom") 
  public void setNumbersFrom(PageNumbersFromDto numbersFrom) {
    this.numbersFrom = numbersFrom;
  }

  public PageNumbersAreaDto numbersTo(PageNumbersToDto numbersTo) {
    this.numbersTo = numbersTo;
    return this;
  }

  /**
   * Get numbersTo
   * @return numbersTo
   */
  @ApiModelProperty(value = "")
  @JsonProperty("numbersTo")
  public PageNumbersToDto getNumbersTo() {
    return numbersTo;
  }

  @JsonProperty("numbersTo") 
  public void setNumbersTo(PageNumbersToDto numbersTo) {
    this.numbersTo = numbersTo;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares with getClass instead of instanceof, so an instance of a subclass never equals this
    // class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PageNumbersAreaDto pageNumbersArea = (PageNumbersAreaDto) o;
    // Objects.equals counts two null bounds as equal.
    return Objects.equals(this.numbersFrom, pageNumbersArea.numbersFrom) &&
        Objects.equals(this.numbersTo, pageNumbersArea.numbersTo);
  }

  @Override
  public int hashCode() {
    return Objects.hash(numbersFrom, numbersTo);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PageNumbersAreaDto {\n");
    
    sb.append("    numbersFrom: ").append(toIndentedString(numbersFrom)).append("\n");
    sb.append("    numbersTo: ").append(toIndentedString(numbersTo)).append("\n");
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
    // A nested "a\nb" becomes "a\n    b", so inner lines sit under the field label.
    return o.toString().replace("\n", "\n    ");
  }
}
