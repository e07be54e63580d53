/*
 * Holds seven nullable export settings and maps them to JSON through the annotated accessors and
 * to XML straight from the fields. Each property has three writers and one reader: a chaining
 * setter that returns this, a getter and a plain setter. equals and hashCode use all seven fields.
 * toString prints one labelled line per field with the private indent helper.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.validation.Valid;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonTypeName("Configuration")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD) 
public class ConfigurationDto   {
  /**
   * The fields are boxed types, so a setting missing from the input stays null instead of turning
   * into false; callers reading these flags must treat null as its own case.
   */
  @Valid
  private Boolean pdfExportEnabled;

  @Valid
  private Boolean docExportEnabled;

  @Valid
  private Boolean htmlExportEnabled;

  @Valid
  private Boolean pageBreakOptionEnabled;

  @Valid
  private String exportPermission;

  @Valid
  private String exportPageSelection;

  /**
   * Like the other flags, this one starts as null and changes only through its chaining or plain
   * setter.
   */
  @Valid
  private Boolean confluenceKeyMissing;

  /**
   * The chaining setter returns this, so calls can be joined, e.g. new
   * ConfigurationDto().pdfExportEnabled(true).docExportEnabled(false) sets two flags and leaves
   * the rest null.
   */
  public ConfigurationDto pdfExportEnabled(Boolean pdfExportEnabled) {
    this.pdfExportEnabled = pdfExportEnabled;
    return this;
  }

  /**
   * Get pdfExportEnabled
   * @return pdfExportEnabled
  **/
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("pdfExportEnabled")
  public Boolean getPdfExportEnabled() {
    return pdfExportEnabled;
  }

  @JsonProperty("pdfExportEnabled")
  public void setPdfExportEnabled(Boolean pdfExportEnabled) {
    this.pdfExportEnabled = pdfExportEnabled;
  }

  public ConfigurationDto docExportEnabled(Boolean docExportEnabled) {
    this.docExportEnabled = docExportEnabled;
    return this;
  }

  /**
   * Get docExportEnabled
   * @return docExportEnabled
  **/
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("docExportEnabled")
  public Boolean getDocExportEnabled() {
    return docExportEnabled;
  }

  @JsonProperty("docExportEnabled")
  public void setDocExportEnabled(Boolean docExportEnabled) {
    this.docExportEnabled = docExportEnabled;
  }

  public ConfigurationDto htmlExportEnabled(Boolean htmlExportEnabled) {
    this.htmlExportEnabled = htmlExportEnabled;
    return this;
  }

  /**
   * Get htmlExportEnabled
   * @return htmlExportEnabled
  **/
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("htmlExportEnabled")
  public Boolean getHtmlExportEnabled() {
    return htmlExportEnabled;
  }

  @JsonProperty("htmlExportEnabled")
  public void setHtmlExportEnabled(Boolean htmlExportEnabled) {
    this.htmlExportEnabled = htmlExportEnabled;
  }

  public ConfigurationDto pageBreakOptionEnabled(Boolean pageBreakOptionEnabled) {
    this.pageBreakOptionEnabled = pageBreakOptionEnabled;
    return this;
  }

  /**
   * Get pageBreakOptionEnabled
   * @return pageBreakOptionEnabled
  **/
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("pageBreakOptionEnabled")
  public Boolean getPageBreakOptionEnabled() {
    return pageBreakOptionEnabled;
  }

  @JsonProperty("pageBreakOptionEnabled")
  public void setPageBreakOptionEnabled(Boolean pageBreakOptionEnabled) {
    this.pageBreakOptionEnabled = pageBreakOptionEnabled;
  }

  /**
   * The string is stored exactly as given, with no trimming or range check, so null and empty
   * values pass through.
   */
  public ConfigurationDto exportPermission(String exportPermission) {
    this.exportPermission = exportPermission;
    return this;
  }

  /**
   * Get exportPermission
   * @return exportPermission
  **/
  @ApiModelProperty(example = "permission", value = "")
  @JsonProperty("exportPermission")
  public String getExportPermission() {
    return exportPermission;
  }

  @JsonProperty("exportPermission")
  public void setExportPermission(String exportPermission) {
    this.exportPermission = exportPermission;
  }

  public ConfigurationDto exportPageSelection(String exportPageSelection) {
    this.exportPageSelection = exportPageSelection;
    return this;
  }

  /**
   * Get exportPageSelection
   * @return exportPageSelection
  **/
  @ApiModelProperty(example = "pageSelection", value = "")
  @JsonProperty("exportPageSelection")
  public String getExportPageSelection() {
    return exportPageSelection;
  }

  @JsonProperty("exportPageSelection")
  public void setExportPageSelection(String exportPageSelection) {
    this.exportPageSelection = exportPageSelection;
  }

  public ConfigurationDto confluenceKeyMissing(Boolean confluenceKeyMissing) {
    this.confluenceKeyMissing = confluenceKeyMissing;
    return this;
  }

  /**
   * Get confluenceKeyMissing
   * @return confluenceKeyMissing
  **/
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("confluenceKeyMissing")
  public Boolean getConfluenceKeyMissing() {
    return confluenceKeyMissing;
  }

  @JsonProperty("confluenceKeyMissing")
  public void setConfluenceKeyMissing(Boolean confluenceKeyMissing) {
    this.confluenceKeyMissing = confluenceKeyMissing;
  }


  /**
   * A same-instance check comes first. The getClass test means a subclass instance never equals a
   * ConfigurationDto. Objects.equals then compares the fields without null errors, and two nulls
   * count as equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConfigurationDto _configuration = (ConfigurationDto) o;
    return Objects.equals(this.pdfExportEnabled, _configuration.pdfExportEnabled) &&
        Objects.equals(this.docExportEnabled, _configuration.docExportEnabled) &&
        Objects.equals(this.htmlExportEnabled, _configuration.htmlExportEnabled) &&
        Objects.equals(this.pageBreakOptionEnabled, _configuration.pageBreakOptionEnabled) &&
        Objects.equals(this.exportPermission, _configuration.exportPermission) &&
        Objects.equals(this.exportPageSelection, _configuration.exportPageSelection) &&
        Objects.equals(this.confluenceKeyMissing, _configuration.confluenceKeyMissing);
  }

  /**
   * The hash covers the same seven fields as equals, so equal objects get equal hashes; a new
   * field must go into both methods.
   */
  @Override
  public int hashCode() {
    return Objects.hash(pdfExportEnabled, docExportEnabled, htmlExportEnabled, pageBreakOptionEnabled, exportPermission, exportPageSelection, confluenceKeyMissing);
  }

  /**
   * Output has the form "class ConfigurationDto {\n    pdfExportEnabled: true\n ... }", with
   * "null" for unset fields.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfigurationDto {\n");
    
    sb.append("    pdfExportEnabled: ").append(toIndentedString(pdfExportEnabled)).append("\n");
    sb.append("    docExportEnabled: ").append(toIndentedString(docExportEnabled)).append("\n");
    sb.append("    htmlExportEnabled: ").append(toIndentedString(htmlExportEnabled)).append("\n");
    sb.append("    pageBreakOptionEnabled: ").append(toIndentedString(pageBreakOptionEnabled)).append("\n");
    sb.append("    exportPermission: ").append(toIndentedString(exportPermission)).append("\n");
    sb.append("    exportPageSelection: ").append(toIndentedString(exportPageSelection)).append("\n");
    sb.append("    confluenceKeyMissing: ").append(toIndentedString(confluenceKeyMissing)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the literal text null instead of causing an exception.
    if (o == null) {
      return "null";
    }
    // Each newline inside a value gets four spaces after it, so multi-line values line up under
    // their label, e.g. "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}
