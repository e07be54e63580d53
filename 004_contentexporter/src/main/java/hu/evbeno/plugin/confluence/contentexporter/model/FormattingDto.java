/*
 * Carries the formatting options across the REST and XML boundary. Every option is a boxed type,
 * so null means "not supplied" and can be told apart from false or 0, and an id is added that the
 * Formatting bean does not have. Each option has a getter and setter bound by @JsonProperty, plus
 * a fluent method of the same name that returns this so calls can be chained. The three list
 * fields also get add/remove helpers that rebuild a null list when needed. equals, hashCode and
 * toString each cover every field.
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

@JsonTypeName("Formatting")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FormattingDto {

    /**
     * Has no counterpart in Formatting; it only identifies the stored record in this form.
     */
    private Long id;

    private Long frontCover;

    private Long backCover;

    /**
     * Null means not given; the JSON key here is "tableOfContents", not the "toc" used by
     * Formatting.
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

    @Valid
    private List<@Valid MarginDto> margins = new ArrayList<>();

    private Boolean fontResize;

    private Boolean breakWord;

    private Boolean separatePage;

    private Long selectedFont;

    /**
     * A List here, where Formatting holds a Long[]; it starts empty rather than null.
     */
    @Valid
    private List<Long> additionalFonts = new ArrayList<>();

    private Boolean headingNumbering;

    /**
     * Fluent form of setId: it assigns the same field and returns this, so calls can be chained,
     * as in new FormattingDto().id(1L).tocLevel(3).
     */
    public FormattingDto id(Long id) {
        this.id = id;
        return this;
    }

    /**
     * Get id
     *
     * @return id
     */
    @ApiModelProperty(example = "1", value = "")
    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Long id) {
        this.id = id;
    }

    public FormattingDto frontCover(Long frontCover) {
        this.frontCover = frontCover;
        return this;
    }

    /**
     * Get frontCover
     *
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

    public FormattingDto backCover(Long backCover) {
        this.backCover = backCover;
        return this;
    }

    /**
     * Get backCover
     *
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

    public FormattingDto tableOfContents(Boolean tableOfContents) {
        this.tableOfContents = tableOfContents;
        return this;
    }

    /**
     * Get tableOfContents
     *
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

    public FormattingDto tocTitle(String tocTitle) {
        this.tocTitle = tocTitle;
        return this;
    }

    /**
     * Get tocTitle
     *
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

    public FormattingDto tocLevel(Integer tocLevel) {
        this.tocLevel = tocLevel;
        return this;
    }

    /**
     * Get tocLevel
     *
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

    public FormattingDto tocMode(TocModeDto tocMode) {
        this.tocMode = tocMode;
        return this;
    }

    /**
     * Get tocMode
     *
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

    public FormattingDto pageNumbersArea(PageNumbersAreaDto pageNumbersArea) {
        this.pageNumbersArea = pageNumbersArea;
        return this;
    }

    /**
     * Get pageNumbersArea
     *
     * @return pageNumbersArea
     */
    @ApiModelProperty(value = "")
    @JsonProperty("pageNumbersArea")
    @Valid
    public PageNumbersAreaDto getPageNumbersArea() {
        // The @Valid on the getter makes validation cascade into the nested PageNumbersAreaDto
        // when it is present; a null value is skipped.
        return pageNumbersArea;
    }

    @JsonProperty("pageNumbersArea")
    public void setPageNumbersArea(PageNumbersAreaDto pageNumbersArea) {
        this.pageNumbersArea = pageNumbersArea;
    }

    public FormattingDto stylesheetId(Long stylesheetId) {
        this.stylesheetId = stylesheetId;
        return this;
    }

    /**
     * Get stylesheetId
     *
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

    public FormattingDto headerFooters(List<@Valid HeaderFooterDto> headerFooters) {
        this.headerFooters = headerFooters;
        return this;
    }

    /**
     * Get headerFooters
     *
     * @return headerFooters
     */
    @ApiModelProperty(value = "")
    @JsonProperty("headerFooters")
    @Valid
    public List<@Valid HeaderFooterDto> getHeaderFooters() {
        return headerFooters;
    }

    @JsonProperty("headerFooters")
    public void setHeaderFooters(List<@Valid HeaderFooterDto> headerFooters) {
        this.headerFooters = headerFooters;
    }

    /**
     * Rebuilds the list if an earlier setter or fluent call set it to null. Duplicates and null
     * items are appended as given.
     */
    public FormattingDto addHeaderFootersItem(HeaderFooterDto headerFootersItem) {
        if (this.headerFooters == null) {
            this.headerFooters = new ArrayList<>();
        }
        this.headerFooters.add(headerFootersItem);
        return this;
    }

    /**
     * Remove headerFootersItem
     *
     * @param headerFootersItem headerFooters
     * @return formatting
     */
    public FormattingDto removeHeaderFootersItem(HeaderFooterDto headerFootersItem) {
        // A null item or a null list leaves the object unchanged. Otherwise List.remove(Object)
        // drops only the first element equal to the item, so one of two equal entries survives.
        if (headerFootersItem != null && this.headerFooters != null) {
            this.headerFooters.remove(headerFootersItem);
        }
        return this;
    }

    public FormattingDto pageSettings(PageSettingsDto pageSettings) {
        this.pageSettings = pageSettings;
        return this;
    }

    /**
     * Get pageSettings
     *
     * @return pageSettings
     */
    @ApiModelProperty(value = "")
    @JsonProperty("pageSettings")
    @Valid
    public PageSettingsDto getPageSettings() {
        return pageSettings;
    }

    @JsonProperty("pageSettings")
    public void setPageSettings(PageSettingsDto pageSettings) {
        this.pageSettings = pageSettings;
    }

    public FormattingDto unit(UnitDto unit) {
        this.unit = unit;
        return this;
    }

    /**
     * Get unit
     *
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

    public FormattingDto margins(List<@Valid MarginDto> margins) {
        this.margins = margins;
        return this;
    }

    /**
     * Get margins
     *
     * @return margins
     */
    @ApiModelProperty(value = "")
    @JsonProperty("margins")
    @Valid
    public List<@Valid MarginDto> getMargins() {
        return margins;
    }

    @JsonProperty("margins")
    public void setMargins(List<@Valid MarginDto> margins) {
        this.margins = margins;
    }

    /**
     * Same lazy rebuild as addHeaderFootersItem; items are added in call order, and that order is
     * what equals compares.
     */
    public FormattingDto addMarginsItem(MarginDto marginsItem) {
        if (this.margins == null) {
            this.margins = new ArrayList<>();
        }
        this.margins.add(marginsItem);
        return this;
    }

    /**
     * Remove marginsItem
     *
     * @param marginsItem margins
     * @return formatting
     */
    public FormattingDto removeMarginsItem(MarginDto marginsItem) {
        // Removal matches by MarginDto.equals, not by identity, and only the first match is
        // removed.
        if (marginsItem != null && this.margins != null) {
            this.margins.remove(marginsItem);
        }
        return this;
    }

    public FormattingDto fontResize(Boolean fontResize) {
        this.fontResize = fontResize;
        return this;
    }

    /**
     * Get fontResize
     *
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

    public FormattingDto breakWord(Boolean breakWord) {
        this.breakWord = breakWord;
        return this;
    }

    /**
     * Get breakWord
     *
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

    public FormattingDto separatePage(Boolean separatePage) {
        this.separatePage = separatePage;
        return this;
    }

    /**
     * Get separatePage
     *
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

    public FormattingDto selectedFont(Long selectedFont) {
        this.selectedFont = selectedFont;
        return this;
    }

    /**
     * Get selectedFont
     *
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

    public FormattingDto additionalFonts(List<Long> additionalFonts) {
        this.additionalFonts = additionalFonts;
        return this;
    }

    /**
     * Get additionalFonts
     *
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

    /**
     * Appends the font id even when it is already in the list.
     */
    public FormattingDto addAdditionalFontsItem(Long additionalFontsItem) {
        if (this.additionalFonts == null) {
            this.additionalFonts = new ArrayList<>();
        }
        this.additionalFonts.add(additionalFontsItem);
        return this;
    }

    /**
     * Remove additionalFontsItem
     *
     * @param additionalFontsItem additionalFonts
     * @return formatting
     */
    public FormattingDto removeAdditionalFontsItem(Long additionalFontsItem) {
        // Because the parameter is a Long, Java picks List.remove(Object), so the value is
        // removed, not an index: [5, 7] with 7L becomes [5].
        if (additionalFontsItem != null && this.additionalFonts != null) {
            this.additionalFonts.remove(additionalFontsItem);
        }
        return this;
    }

    public FormattingDto headingNumbering(Boolean headingNumbering) {
        this.headingNumbering = headingNumbering;
        return this;
    }

    /**
     * Get headingNumbering
     *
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass comparison means an instance of a subclass is never equal to a plain
        // FormattingDto, even with the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FormattingDto formatting = (FormattingDto) o;
        // Objects.equals treats two nulls as equal. List fields compare by order and by element
        // equals, so margins [a, b] and [b, a] differ.
        return Objects.equals(this.id, formatting.id) && Objects.equals(this.frontCover, formatting.frontCover)
                && Objects.equals(this.backCover, formatting.backCover)
                && Objects.equals(this.tableOfContents, formatting.tableOfContents)
                && Objects.equals(this.tocTitle, formatting.tocTitle) && Objects.equals(this.tocLevel, formatting.tocLevel)
                && Objects.equals(this.tocMode, formatting.tocMode)
                && Objects.equals(this.pageNumbersArea, formatting.pageNumbersArea)
                && Objects.equals(this.stylesheetId, formatting.stylesheetId)
                && Objects.equals(this.headerFooters, formatting.headerFooters)
                && Objects.equals(this.pageSettings, formatting.pageSettings) && Objects.equals(this.unit, formatting.unit)
                && Objects.equals(this.margins, formatting.margins) && Objects.equals(this.fontResize, formatting.fontResize)
                && Objects.equals(this.breakWord, formatting.breakWord) && Objects.equals(this.separatePage, formatting.separatePage)
                && Objects.equals(this.selectedFont, formatting.selectedFont)
                && Objects.equals(this.additionalFonts, formatting.additionalFonts)
                && Objects.equals(this.headingNumbering, formatting.headingNumbering);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, which keeps equal objects hashing equally. Every field
        // is mutable, so changing one after the object is put in a hash-based collection changes
        // its hash.
        return Objects.hash(id, frontCover, backCover, tableOfContents, tocTitle, tocLevel, tocMode, pageNumbersArea,
                stylesheetId, headerFooters, pageSettings, unit, margins, fontResize, breakWord, separatePage, selectedFont,
                additionalFonts, headingNumbering);
    }

    @Override
    public String toString() {

        // Builds one line per field inside a "class FormattingDto { ... }" block. Nested objects
        // go through toIndentedString so that their own lines stay under the field label.
        StringBuilder sb = new StringBuilder();
        sb.append("class FormattingDto {\n");

        sb.append("    id: ").append(toIndentedString(id)).append("\n");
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
        sb.append("    fontResize: ").append(toIndentedString(fontResize)).append("\n");
        sb.append("    breakWord: ").append(toIndentedString(breakWord)).append("\n");
        sb.append("    separatePage: ").append(toIndentedString(separatePage)).append("\n");
        sb.append("    selectedFont: ").append(toIndentedString(selectedFont)).append("\n");
        // A list prints through its own toString, for example [1, 2].
        sb.append("    additionalFonts: ").append(toIndentedString(additionalFonts)).append("\n");
        sb.append("    headingNumbering: ").append(toIndentedString(headingNumbering)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(Object o) {
        // Handles null here, because calling o.toString() on null would throw.
        if (o == null) {
            return "null";
        }
        // Adds four spaces after each line break, so a nested "class X {\n    a: 1\n}" has its
        // later lines moved one level right, and the first line stays after the field label.
        return o.toString().replace("\n", "\n    ");
    }
}
