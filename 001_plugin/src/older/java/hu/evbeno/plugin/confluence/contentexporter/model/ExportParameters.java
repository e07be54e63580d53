/*
 * Holds one export request as read from JSON: which content to export, in what output format, and
 * the layout options for covers, table of contents, page settings, fonts and profiles. Jackson
 * fills it through the no-argument constructor and the annotated fields, so each field initializer
 * is the value used when the request omits that key. Callers read the content selection through
 * the getters and hasSelectedContent. getFormatting copies the layout-related fields into a
 * separate Formatting object.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters and is-getters are hidden from Jackson, so the JSON shape comes from the annotated
 * fields alone. Derived accessors such as isFrontCover, hasSelectedContent and getFormatting are
 * therefore not written out as properties. Unknown keys in the input are skipped instead of
 * failing the read.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportParameters {

    @JsonProperty("contentId")
    private Long rootContentId;

    @JsonProperty("format")
    private OutputFormat outputFormat = OutputFormat.PDF;

    @JsonProperty("content")
    private List<Long> selectedContentIdList = new ArrayList<>();

    @JsonProperty("exportContentType")
    private ExportType exportType = ExportType.PAGE;

    @JsonProperty("labels")
    private String labels;

    @JsonProperty("frontCover")
    private Long frontCover;

    @JsonProperty("backCover")
    private Long backCover;

    /**
     * Primitive, so an absent toc key leaves it false.
     */
    @JsonProperty("toc")
    private boolean tableOfContents;

    @JsonProperty("tocTitle")
    private String tocTitle = "Table of Contents";

    /**
     * Stored as given; 6 when the request omits tocLevel.
     */
    @JsonProperty("tocLevel")
    private int tocLevel = 6;

    @JsonProperty("tocMode")
    private TocMode tocMode = TocMode.FLAT;

    @JsonProperty("pageNumbersArea")
    private PageNumbersArea pageNumbersArea = new PageNumbersArea();

    /**
     * Primitive long, so an absent stylesheetId reads as 0 rather than null.
     */
    @JsonProperty("stylesheetId")
    private long stylesheetId;

    @JsonProperty("headerFooters")
    private List<HeaderFooter> headerFooters = new ArrayList<>();

    @JsonProperty("pageSettings")
    private PageSettings pageSettings = PageSettings.DEFAULT;

    @JsonProperty("unit")
    private Unit unit = Unit.IN;

    @JsonProperty("margins")
    private List<Margin> margins = new ArrayList<Margin>() {{add(Margin.DEFAULT);}};

    @JsonProperty("profileId")
    private Long profileId;

    @JsonProperty("customProfileName")
    private String customProfileName;

    @JsonProperty("fontResize")
    private boolean fontResize = true;

    @JsonProperty("breakWord")
    private boolean breakWord;

    @JsonProperty("separatePage")
    private boolean separatePage = true;

    @JsonProperty("selectedFont")
    private Long selectedFont;

    /**
     * Left null, not empty, when the request has no additionalFonts.
     */
    @JsonProperty("additionalFonts")
    private Long[] additionalFonts;

    @JsonProperty("headingNumbering")
    private boolean headingNumbering;

    public ExportParameters() {}

    /**
     * Sets only the root id and format; every other field keeps its initializer default, such as
     * an empty selection, PAGE export type and Margin.DEFAULT margins.
     */
    public ExportParameters(Long contentId, OutputFormat outputFormat) {
        this.rootContentId = contentId;
        this.outputFormat = outputFormat;
    }

    public Long getRootContentId() {
        return rootContentId;
    }

    public OutputFormat getOutputFormat() {
        return outputFormat;
    }

    public List<Long> getSelectedContentIdList() {
        return selectedContentIdList;
    }

    public ExportType getExportType() {
        return exportType;
    }

    public String getLabels() {
        return labels;
    }

    public boolean isTableOfContents() {
        return tableOfContents;
    }

    /**
     * True only for a TREE export with at least one selected id. For example, exportType PAGE with
     * ids [5, 7] gives false, and TREE with an empty or null list also gives false.
     */
    public boolean hasSelectedContent() {
        return exportType == ExportType.TREE && selectedContentIdList != null && !selectedContentIdList.isEmpty();
    }

    public long getStylesheetId() {
        return stylesheetId;
    }

    public void setStylesheetId(final long stylesheetId) {
        this.stylesheetId = stylesheetId;
    }

    public List<HeaderFooter> getHeaderFooters() {
        return headerFooters;
    }

    /**
     * Builds a new Formatting on every call from the layout fields. rootContentId, outputFormat,
     * selectedContentIdList, exportType, labels, profileId and customProfileName are not carried
     * over. Values set through setters after a call are picked up only by a later call.
     */
    public Formatting getFormatting() {
        Formatting formatting = new Formatting();
        formatting.setFrontCover(this.frontCover);
        formatting.setBackCover(this.backCover);
        formatting.setTableOfContents(this.tableOfContents);
        formatting.setTocTitle(this.tocTitle);
        formatting.setTocLevel(this.tocLevel);
        formatting.setTocMode(this.tocMode);
        formatting.setPageNumbersArea(this.pageNumbersArea);
        formatting.setStylesheetId(this.stylesheetId);
        formatting.setHeaderFooters(this.headerFooters);
        formatting.setPageSettings(this.pageSettings);
        formatting.setUnit(this.unit);
        formatting.setMargins(this.margins);
        formatting.setFontResize(this.fontResize);
        formatting.setBreakWord(this.breakWord);
        formatting.setSeparatePage(this.separatePage);
        formatting.setSelectedFont(this.selectedFont);
        formatting.setAdditionalFonts(this.additionalFonts);
        formatting.setHeadingNumbering(this.headingNumbering);
        return formatting;
    }

    public void setMargins(List<Margin> margins) {
        this.margins = margins;
    }

    public List<Margin> getMargins() {
        return margins;
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public void setPageSettings(PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Long getProfileId() {
        return profileId;
    }

    public String getCustomProfileName() {
        return customProfileName;
    }

    public void setCustomProfileName(String customProfileName) {
        this.customProfileName = customProfileName;
    }

    public void setFrontCover(Long frontCover) {
        this.frontCover = frontCover;
    }

    public Long getFrontCover() {
        return frontCover;
    }

    public Long getBackCover() {
        return backCover;
    }

    public void setBackCover(Long backCover) {
        this.backCover = backCover;
    }

    /**
     * True whenever a cover id is present, whatever its value; getFrontCover returns the id
     * itself.
     */
    public boolean isFrontCover() {
        return frontCover != null;
    }

    public boolean isBackCover() {
        return backCover != null;
    }

    public void setTableOfContents(boolean tableOfContents) {
        this.tableOfContents = tableOfContents;
    }

    public void setTocLevel(int tocLevel) {
        this.tocLevel = tocLevel;
    }

    public int getTocLevel() {
        return tocLevel;
    }

    public TocMode getTocMode() {
        return tocMode;
    }

    public void setTocMode(TocMode tocMode) {
        this.tocMode = tocMode;
    }

    public PageNumbersArea getPageNumbersArea() {
        return pageNumbersArea;
    }

    public void setPageNumbersArea(PageNumbersArea pageNumbersArea) {
        this.pageNumbersArea = pageNumbersArea;
    }

    public void setOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setFontResize(boolean fontResize) {
        this.fontResize = fontResize;
    }

    public boolean isFontResize() {
        return fontResize;
    }

    public void setBreakWord(boolean breakWord) {
        this.breakWord = breakWord;
    }

    public boolean isBreakWord() {
        return breakWord;
    }

    public boolean isSeparatePage() {
        return separatePage;
    }

    public void setSeparatePage(boolean separatePage) {
        this.separatePage = separatePage;
    }

    public String getTocTitle() {
        return tocTitle;
    }

    public void setTocTitle(String tocTitle) {
        this.tocTitle = tocTitle;
    }

    public Long getSelectedFont() {
        return selectedFont;
    }

    public void setSelectedFont(Long selectedFont) {
        this.selectedFont = selectedFont;
    }

    public Long[] getAdditionalFonts() {
        return additionalFonts;
    }

    public void setAdditionalFonts(Long[] additionalFonts) {
        this.additionalFonts = additionalFonts;
    }

    public boolean isHeadingNumbering() {
        return headingNumbering;
    }

    public void setHeadingNumbering(boolean headingNumbering) {
        this.headingNumbering = headingNumbering;
    }
}
