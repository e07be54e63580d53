/*
 * Carries every setting of one content export request as a mutable bean. Jackson maps each JSON
 * key through the @JsonProperty getter and setter pairs, JAXB reads and writes the fields
 * directly, and bean validation checks the annotated fields and cascades into the nested DTOs.
 * Each property has a fluent method that returns this for chaining and a plain setter for the
 * frameworks, and neither kind checks its argument. The four list properties also get add and
 * remove helpers that recreate a list set to null. equals, hashCode and toString all cover the
 * same 25 fields.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access, JAXB binds the private fields themselves, so the JSON annotations on the
 * accessors have no effect on XML mapping.
 */
@JsonTypeName("ExportParameters")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)

public class ExportParametersDto   {
  
  /**
   * Annotated in both the javax and jakarta namespaces so that a validator from either API rejects
   * a missing value; it is the only field marked required, and the fluent method and setter still
   * accept null.
   */
  @NotNull
  @jakarta.validation.constraints.NotNull
  private Long rootContentId;

  private OutputFormatDto outputFormat;

  /**
   * The four list fields start as empty lists, so a new object reports [] rather than null, but a
   * setter or fluent call with null puts null back.
   */
  @Valid
  private List<Long> selectedContentIdList = new ArrayList<>();

  private ExportTypeDto exportType;

  private String labels;

  private Long frontCover;

  private Long backCover;

  /**
   * Boolean fields have three states, true, false and null, and unboxing a null one into a boolean
   * throws NullPointerException.
   */
  private Boolean tableOfContents;

  private String tocTitle;

  private Integer tocLevel;

  private TocModeDto tocMode;

  private PageNumbersAreaDto pageNumbersArea;

  private Long stylesheetId;

  @Valid
  private List<@Valid HeaderFooterDto> headerFooters = new ArrayList<>();

  private PageSettingsDto pageSettings;

  private UnitDto unit;

  /**
   * Validation cascades into each MarginDto element here in the same way as for headerFooters.
   */
  @Valid
  private List<@Valid MarginDto> margins = new ArrayList<>();

  private Long profileId;

  private String customProfileName;

  private Boolean fontResize;

  private Boolean breakWord;

  private Boolean separatePage;

  private Long selectedFont;

  @Valid
  private List<Long> additionalFonts = new ArrayList<>();

  private Boolean headingNumbering;

  /**
   * Fluent setters return this, so a request can be built in one chain such as new
   * ExportParametersDto().rootContentId(1L).tocLevel(6).
   */
  public ExportParametersDto rootContentId(Long rootContentId) {
    this.rootContentId = rootContentId;
    return this;
  }

  /**
   * Get rootContentId
   * @return rootContentId
  */
  @ApiModelProperty(example = "1", value = "")
  @JsonProperty("rootContentId")
  public Long getRootContentId() {
    return rootContentId;
  }

  @JsonProperty("rootContentId")
  public void setRootContentId(Long rootContentId) {
    this.rootContentId = rootContentId;
  }

  public ExportParametersDto outputFormat(OutputFormatDto outputFormat) {
    this.outputFormat = outputFormat;
    return this;
  }

  /**
   * Get outputFormat
   * @return outputFormat
  */
  
  @ApiModelProperty(value = "")
  @JsonProperty("outputFormat")
  public OutputFormatDto getOutputFormat() {
    return outputFormat;
  }

  @JsonProperty("outputFormat")
  public void setOutputFormat(OutputFormatDto outputFormat) {
    this.outputFormat = outputFormat;
  }

  /**
   * Stores the caller's list itself rather than a copy, so the add and remove helpers later change
   * that same list; if an unmodifiable list is passed, addSelectedContentIdListItem throws
   * UnsupportedOperationException.
   */
  public ExportParametersDto selectedContentIdList(List<Long> selectedContentIdList) {
    this.selectedContentIdList = selectedContentIdList;
    return this;
  }

  /**
   * Recreates the list only when it is null, so an add after selectedContentIdList(null) works and
   * starts from a single item.
   */
  public ExportParametersDto addSelectedContentIdListItem(Long selectedContentIdListItem) {
    if (this.selectedContentIdList == null) {
      this.selectedContentIdList = new ArrayList<>();
    }
    this.selectedContentIdList.add(selectedContentIdListItem);
    return this;
  }

  /**
   * Does nothing for a null item or a null list. Because the argument is a Long, the
   * remove(Object) overload runs and deletes by value, not by index. Only the first match goes, so
   * removing 5 from [5, 7, 5] leaves [7, 5].
   */
  public ExportParametersDto removeSelectedContentIdListItem(Long selectedContentIdListItem) {
    if (selectedContentIdListItem != null && this.selectedContentIdList != null) {
      this.selectedContentIdList.remove(selectedContentIdListItem);
    }

    return this;
  }
  /**
   * Get selectedContentIdList
   * @return selectedContentIdList
  */
  
  @ApiModelProperty(value = "")
  @JsonProperty("selectedContentIdList")
  public List<Long> getSelectedContentIdList() {
    // Returns the live list, so changes a caller makes to it also change this object's equals and
    // hashCode results.
    return selectedContentIdList;
  }

  @JsonProperty("selectedContentIdList")
  public void setSelectedContentIdList(List<Long> selectedContentIdList) {
    this.selectedContentIdList = selectedContentIdList;
  }

  public ExportParametersDto exportType(ExportTypeDto exportType) {
    this.exportType = exportType;
    return this;
  }

  /**
   * Get exportType
   * @return exportType
  */
  
  @ApiModelProperty(value = "")
  @JsonProperty("exportType")
  public ExportTypeDto getExportType() {
    return exportType;
  }

  @JsonProperty("exportType")
  public void setExportType(ExportTypeDto exportType) {
    this.exportType = exportType;
  }

  public ExportParametersDto labels(String labels) {
    this.labels = labels;
    return this;
  }

  /**
   * Nullable
   * @return labels
  */
  @ApiModelProperty(example = "labels", value = "")
  @JsonProperty("labels")
  public String getLabels() {
    return labels;
  }

  @JsonProperty("labels")
  public void setLabels(String labels) {
    this.labels = labels;
  }

  public ExportParametersDto frontCover(Long frontCover) {
    this.frontCover = frontCover;
    return this;
  }

  /**
   * Nullable
   * @return frontCover
  */
  @ApiModelProperty(example = "1", value = "")
  @JsonProperty("frontCover")
  public Long getFrontCover() {
    return frontCover;
  }

  @JsonProperty("frontCover")
  public void setFrontCover(Long frontCover) {
    this.frontCover = frontCover;
  }

  public ExportParametersDto backCover(Long backCover) {
    this.backCover = backCover;
    return this;
  }

  /**
   * Nullable
   * @return backCover
  */
  @ApiModelProperty(example = "1", value = "")
  @JsonProperty("backCover")
  public Long getBackCover() {
    return backCover;
  }

  @JsonProperty("backCover")
  public void setBackCover(Long backCover) {
    this.backCover = backCover;
  }

  public ExportParametersDto tableOfContents(Boolean tableOfContents) {
    this.tableOfContents = tableOfContents;
    return this;
  }

  /**
   * Nullable
   * @return tableOfContents
  */
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("tableOfContents")
  public Boolean getTableOfContents() {
    return tableOfContents;
  }

  @JsonProperty("tableOfContents")
  public void setTableOfContents(Boolean tableOfContents) {
    this.tableOfContents = tableOfContents;
  }

  public ExportParametersDto tocTitle(String tocTitle) {
    this.tocTitle = tocTitle;
    return this;
  }

  /**
   * Nullable
   * @return tocTitle
  */
  @ApiModelProperty(example = "tocTitle", value = "")
  @JsonProperty("tocTitle")
  public String getTocTitle() {
    return tocTitle;
  }

  @JsonProperty("tocTitle")
  public void setTocTitle(String tocTitle) {
    this.tocTitle = tocTitle;
  }

  public ExportParametersDto tocLevel(Integer tocLevel) {
    this.tocLevel = tocLevel;
    return this;
  }

  /**
   * Nullable
   * @return tocLevel
  */
  @ApiModelProperty(example = "6", value = "")
  @JsonProperty("tocLevel")
  public Integer getTocLevel() {
    return tocLevel;
  }

  @JsonProperty("tocLevel")
  public void setTocLevel(Integer tocLevel) {
    this.tocLevel = tocLevel;
  }

  public ExportParametersDto tocMode(TocModeDto tocMode) {
    this.tocMode = tocMode;
    return this;
  }

  /**
   * Get tocMode
   * @return tocMode
  */
  
  @ApiModelProperty(value = "")
  @JsonProperty("tocMode")
  public TocModeDto getTocMode() {
    return tocMode;
  }

  @JsonProperty("tocMode")
  public void setTocMode(TocModeDto tocMode) {
    this.tocMode = tocMode;
  }

  public ExportParametersDto pageNumbersArea(PageNumbersAreaDto pageNumbersArea) {
    this.pageNumbersArea = pageNumbersArea;
    return this;
  }

  /**
   * Get pageNumbersArea
   * @return pageNumbersArea
  */
  @Valid 
  @ApiModelProperty(value = "")
  @JsonProperty("pageNumbersArea")
  public PageNumbersAreaDto getPageNumbersArea() {
    return pageNumbersArea;
  }

  @JsonProperty("pageNumbersArea")
  public void setPageNumbersArea(PageNumbersAreaDto pageNumbersArea) {
    this.pageNumbersArea = pageNumbersArea;
  }

  public ExportParametersDto stylesheetId(Long stylesheetId) {
    this.stylesheetId = stylesheetId;
    return this;
  }

  /**
   * Nullable
   * @return stylesheetId
  */
  @ApiModelProperty(example = "1", value = "")
  @JsonProperty("stylesheetId")
  public Long getStylesheetId() {
    return stylesheetId;
  }

  @JsonProperty("stylesheetId")
  public void setStylesheetId(Long stylesheetId) {
    this.stylesheetId = stylesheetId;
  }

  /**
   * Keeps the given list by reference, with the same sharing and unmodifiable-list effects
   * described for selectedContentIdList.
   */
  public ExportParametersDto headerFooters(List<@Valid HeaderFooterDto> headerFooters) {
    this.headerFooters = headerFooters;
    return this;
  }

  public ExportParametersDto addHeaderFootersItem(HeaderFooterDto headerFootersItem) {
    if (this.headerFooters == null) {
      this.headerFooters = new ArrayList<>();
    }
    this.headerFooters.add(headerFootersItem);
    return this;
  }

  /**
   * Removal matches by HeaderFooterDto.equals and deletes only the first equal element; a null
   * item or null list is ignored.
   */
  public ExportParametersDto removeHeaderFootersItem(HeaderFooterDto headerFootersItem) {
    if (headerFootersItem != null && this.headerFooters != null) {
      this.headerFooters.remove(headerFootersItem);
    }

    return this;
  }
  /**
   * Get headerFooters
   * @return headerFooters
  */
  @Valid 
  @ApiModelProperty(value = "")
  @JsonProperty("headerFooters")
  public List<@Valid HeaderFooterDto> getHeaderFooters() {
    return headerFooters;
  }

  @JsonProperty("headerFooters")
  public void setHeaderFooters(List<@Valid HeaderFooterDto> headerFooters) {
    this.headerFooters = headerFooters;
  }

  public ExportParametersDto pageSettings(PageSettingsDto pageSettings) {
    this.pageSettings = pageSettings;
    return this;
  }

  /**
   * Get pageSettings
   * @return pageSettings
  */
  @Valid 
  @ApiModelProperty(value = "")
  @JsonProperty("pageSettings")
  public PageSettingsDto getPageSettings() {
    return pageSettings;
  }

  @JsonProperty("pageSettings")
  public void setPageSettings(PageSettingsDto pageSettings) {
    this.pageSettings = pageSettings;
  }

  public ExportParametersDto unit(UnitDto unit) {
    this.unit = unit;
    return this;
  }

  /**
   * Get unit
   * @return unit
  */
  
  @ApiModelProperty(value = "")
  @JsonProperty("unit")
  public UnitDto getUnit() {
    return unit;
  }

  @JsonProperty("unit")
  public void setUnit(UnitDto unit) {
    this.unit = unit;
  }

  public ExportParametersDto margins(List<@Valid MarginDto> margins) {
    this.margins = margins;
    return this;
  }

  /**
   * Like the other add helpers, this recreates a null margins list before appending.
   */
  public ExportParametersDto addMarginsItem(MarginDto marginsItem) {
    if (this.margins == null) {
      this.margins = new ArrayList<>();
    }
    this.margins.add(marginsItem);
    return this;
  }

  /**
   * Removal matches by MarginDto.equals and deletes only the first equal element; a null item or
   * null list is ignored.
   */
  public ExportParametersDto removeMarginsItem(MarginDto marginsItem) {
    if (marginsItem != null && this.margins != null) {
      this.margins.remove(marginsItem);
    }

    return this;
  }
  /**
   * Get margins
   * @return margins
  */
  @Valid 
  @ApiModelProperty(value = "")
  @JsonProperty("margins")
  public List<@Valid MarginDto> getMargins() {
    return margins;
  }

  @JsonProperty("margins")
  public void setMargins(List<@Valid MarginDto> margins) {
    this.margins = margins;
  }

  public ExportParametersDto profileId(Long profileId) {
    this.profileId = profileId;
    return this;
  }

  /**
   * Nullable
   * @return profileId
  */
  @ApiModelProperty(example = "1", value = "")
  @JsonProperty("profileId")
  public Long getProfileId() {
    return profileId;
  }

  @JsonProperty("profileId")
  public void setProfileId(Long profileId) {
    this.profileId = profileId;
  }

  public ExportParametersDto customProfileName(String customProfileName) {
    this.customProfileName = customProfileName;
    return this;
  }

  /**
   * Nullable
   * @return customProfileName
  */
  @ApiModelProperty(example = "Custom Profile Name", value = "")
  @JsonProperty("customProfileName")
  public String getCustomProfileName() {
    return customProfileName;
  }

  @JsonProperty("customProfileName")
  public void setCustomProfileName(String customProfileName) {
    this.customProfileName = customProfileName;
  }

  public ExportParametersDto fontResize(Boolean fontResize) {
    this.fontResize = fontResize;
    return this;
  }

  /**
   * Nullable
   * @return fontResize
  */
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("fontResize")
  public Boolean getFontResize() {
    return fontResize;
  }

  @JsonProperty("fontResize")
  public void setFontResize(Boolean fontResize) {
    this.fontResize = fontResize;
  }

  public ExportParametersDto breakWord(Boolean breakWord) {
    this.breakWord = breakWord;
    return this;
  }

  /**
   * Nullable
   * @return breakWord
  */
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("breakWord")
  public Boolean getBreakWord() {
    return breakWord;
  }

  @JsonProperty("breakWord")
  public void setBreakWord(Boolean breakWord) {
    this.breakWord = breakWord;
  }

  public ExportParametersDto separatePage(Boolean separatePage) {
    this.separatePage = separatePage;
    return this;
  }

  /**
   * Nullable
   * @return separatePage
  */
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("separatePage")
  public Boolean getSeparatePage() {
    return separatePage;
  }

  @JsonProperty("separatePage")
  public void setSeparatePage(Boolean separatePage) {
    this.separatePage = separatePage;
  }

  public ExportParametersDto selectedFont(Long selectedFont) {
    this.selectedFont = selectedFont;
    return this;
  }

  /**
   * Nullable
   * @return selectedFont
  */
  @ApiModelProperty(example = "1", value = "")
  @JsonProperty("selectedFont")
  public Long getSelectedFont() {
    return selectedFont;
  }

  @JsonProperty("selectedFont")
  public void setSelectedFont(Long selectedFont) {
    this.selectedFont = selectedFont;
  }

  public ExportParametersDto additionalFonts(List<Long> additionalFonts) {
    this.additionalFonts = additionalFonts;
    return this;
  }

  /**
   * Appends without a duplicate check, so the same font id can appear in the list more than once.
   */
  public ExportParametersDto addAdditionalFontsItem(Long additionalFontsItem) {
    if (this.additionalFonts == null) {
      this.additionalFonts = new ArrayList<>();
    }
    this.additionalFonts.add(additionalFontsItem);
    return this;
  }

  /**
   * As with the content id list, the Long argument selects remove(Object), so a font id is removed
   * by value, and only its first occurrence.
   */
  public ExportParametersDto removeAdditionalFontsItem(Long additionalFontsItem) {
    if (additionalFontsItem != null && this.additionalFonts != null) {
      this.additionalFonts.remove(additionalFontsItem);
    }

    return this;
  }
  /**
   * Get additionalFonts
   * @return additionalFonts
  */
  
  @ApiModelProperty(value = "")
  @JsonProperty("additionalFonts")
  public List<Long> getAdditionalFonts() {
    return additionalFonts;
  }

  @JsonProperty("additionalFonts")
  public void setAdditionalFonts(List<Long> additionalFonts) {
    this.additionalFonts = additionalFonts;
  }

  public ExportParametersDto headingNumbering(Boolean headingNumbering) {
    this.headingNumbering = headingNumbering;
    return this;
  }

  /**
   * Nullable
   * @return headingNumbering
  */
  @ApiModelProperty(example = "true", value = "")
  @JsonProperty("headingNumbering")
  public Boolean getHeadingNumbering() {
    return headingNumbering;
  }

  @JsonProperty("headingNumbering")
  public void setHeadingNumbering(Boolean headingNumbering) {
    this.headingNumbering = headingNumbering;
  }


  /**
   * The getClass comparison makes an instance of a subclass never equal to this class. Lists are
   * equal only when they have the same elements in the same order, and a null field equals only
   * another null field.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExportParametersDto exportParameters = (ExportParametersDto) o;
    return Objects.equals(this.rootContentId, exportParameters.rootContentId) &&
        Objects.equals(this.outputFormat, exportParameters.outputFormat) &&
        Objects.equals(this.selectedContentIdList, exportParameters.selectedContentIdList) &&
        Objects.equals(this.exportType, exportParameters.exportType) &&
        Objects.equals(this.labels, exportParameters.labels) &&
        Objects.equals(this.frontCover, exportParameters.frontCover) &&
        Objects.equals(this.backCover, exportParameters.backCover) &&
        Objects.equals(this.tableOfContents, exportParameters.tableOfContents) &&
        Objects.equals(this.tocTitle, exportParameters.tocTitle) &&
        Objects.equals(this.tocLevel, exportParameters.tocLevel) &&
        Objects.equals(this.tocMode, exportParameters.tocMode) &&
        Objects.equals(this.pageNumbersArea, exportParameters.pageNumbersArea) &&
        Objects.equals(this.stylesheetId, exportParameters.stylesheetId) &&
        Objects.equals(this.headerFooters, exportParameters.headerFooters) &&
        Objects.equals(this.pageSettings, exportParameters.pageSettings) &&
        Objects.equals(this.unit, exportParameters.unit) &&
        Objects.equals(this.margins, exportParameters.margins) &&
        Objects.equals(this.profileId, exportParameters.profileId) &&
        Objects.equals(this.customProfileName, exportParameters.customProfileName) &&
        Objects.equals(this.fontResize, exportParameters.fontResize) &&
        Objects.equals(this.breakWord, exportParameters.breakWord) &&
        Objects.equals(this.separatePage, exportParameters.separatePage) &&
        Objects.equals(this.selectedFont, exportParameters.selectedFont) &&
        Objects.equals(this.additionalFonts, exportParameters.additionalFonts) &&
        Objects.equals(this.headingNumbering, exportParameters.headingNumbering);
  }

  /**
   * Hashes exactly the fields that equals compares, so equal objects get equal hashes; changing
   * any field or list content after the object is in a HashSet or HashMap key makes it unfindable
   * there.
   */
  @Override
  public int hashCode() {
    return Objects.hash(rootContentId, outputFormat, selectedContentIdList, exportType, labels, frontCover, backCover, tableOfContents, tocTitle, tocLevel, tocMode, pageNumbersArea, stylesheetId, headerFooters, pageSettings, unit, margins, profileId, customProfileName, fontResize, breakWord, separatePage, selectedFont, additionalFonts, headingNumbering);
  }

  /**
   * Prints one line per field in declaration order, and nested values pass through
   * toIndentedString so that their own lines stay indented under the field name.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExportParametersDto {\n");
    
    sb.append("    rootContentId: ").append(toIndentedString(rootContentId)).append("\n");
    sb.append("    outputFormat: ").append(toIndentedString(outputFormat)).append("\n");
    sb.append("    selectedContentIdList: ").append(toIndentedString(selectedContentIdList)).append("\n");
    sb.append("    exportType: ").append(toIndentedString(exportType)).append("\n");
    sb.append("    labels: ").append(toIndentedString(labels)).append("\n");
    sb.append("    frontCover: ").append(toIndentedString(frontCover)).append("\n");
    sb.append("    backCover: ").append(toIndentedString(backCover)).append("\n");
    sb.append("    tableOfContents: ").append(toIndentedString(tableOfContents)).append("\n");
    sb.append("    tocTitle: ").append(toIndentedString(tocTitle)).append("\n");
    sb.append("    tocLevel: ").append(toIndentedString(tocLevel)).append("\n");
    sb.append("    tocMode: ").append(toIndentedString(tocMode)).append("\n");
    sb.append("    pageNumbersArea: ").append(toIndentedString(pageNumbersArea)).append("\n");
    sb.append("    stylesheetId: ").append(toIndentedString(stylesheetId)).append("\n");
    sb.append("    headerFooters: ").append(toIndentedString(headerFooters)).append("\n");
    sb.append("    pageSettings: ").append(toIndentedString(pageSettings)).append("\n");
    sb.append("    unit: ").append(toIndentedString(unit)).append("\n");
    sb.append("    margins: ").append(toIndentedString(margins)).append("\n");
    sb.append("    profileId: ").append(toIndentedString(profileId)).append("\n");
    sb.append("    customProfileName: ").append(toIndentedString(customProfileName)).append("\n");
    sb.append("    fontResize: ").append(toIndentedString(fontResize)).append("\n");
    sb.append("    breakWord: ").append(toIndentedString(breakWord)).append("\n");
    sb.append("    separatePage: ").append(toIndentedString(separatePage)).append("\n");
    sb.append("    selectedFont: ").append(toIndentedString(selectedFont)).append("\n");
    sb.append("    additionalFonts: ").append(toIndentedString(additionalFonts)).append("\n");
    sb.append("    headingNumbering: ").append(toIndentedString(headingNumbering)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the text null instead of failing on o.toString().
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces; for example, a nested "class X {\n  a:
    // 1\n}" gains four extra spaces before "  a: 1" and "}", which keeps it nested under the
    // parent's field label.
    return o.toString().replace("\n", "\n    ");
  }

}
