/*
 * Carries an export request as read from JSON. Each private field is bound by its JsonProperty
 * name, which differs from the field name in several cases (contentId, format, content,
 * exportContentType, toc). Defaults set in the field declarations and in the no-argument
 * constructor remain whenever a property is absent from the input. Callers read the request
 * through getters, use hasSelectedContent to learn whether a tree export was narrowed to chosen
 * ids, and call getFormatting to gather the layout settings into a separate Formatting object.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Getter and is-getter auto-detection is off, so computed accessors such as getFormatting,
 * isFrontCover and hasSelectedContent are not written out as extra JSON properties. Unknown
 * incoming properties are skipped rather than failing the whole request.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportParameters {

    /**
     * Id of the content the export starts from; it is null when the request omits contentId.
     */
    @JsonProperty("contentId")
    private Long rootContentId;

    @JsonProperty("format")
    private OutputFormat outputFormat = OutputFormat.PDF;

    /**
     * Explicit content ids; these are treated as a selection only when exportType is TREE, as
     * checked by hasSelectedContent.
     */
    @JsonProperty("content")
    private List<Long> selectedContentIdList = new ArrayList<>();

    @JsonProperty("exportContentType")
    private ExportType exportType = ExportType.PAGE;

    @JsonProperty("labels")
    private String labels;

    //Formatting
    @JsonProperty("frontCover")
    private Long frontCover;

    @JsonProperty("backCover")
    private Long backCover;

    /**
     * Table of contents flag. tocTitle, tocLevel and tocMode are passed on by getFormatting
     * whatever this flag holds.
     */
    @JsonProperty("toc")
    private boolean tableOfContents;

    @JsonProperty("tocTitle")
    private String tocTitle = "Table of Contents";

    /**
     * Table of contents level, 6 by default; any int from JSON or from setTocLevel is stored
     * without a range check.
     */
    @JsonProperty("tocLevel")
    private int tocLevel = 6;

    @JsonProperty("tocMode")
    private TocMode tocMode = TocMode.FLAT;

    @JsonProperty("pageNumbersArea")
    private PageNumbersArea pageNumbersArea = new PageNumbersArea();

    /**
     * Primitive long, so a missing stylesheetId reads as 0 rather than null.
     */
    @JsonProperty("stylesheetId")
    private long stylesheetId;

    @JsonProperty("headerFooters")
    private List<HeaderFooter> headerFooters = new ArrayList<>();

    @JsonProperty("pageSettings")
    private PageSettings pageSettings = new PageSettings();

    @JsonProperty("unit")
    private Unit unit = Unit.IN;

    /**
     * Starts empty and receives Margin.DEFAULT in the no-argument constructor.
     */
    @JsonProperty("margins")
    private List<Margin> margins = new ArrayList<>();

    /**
     * profileId and customProfileName are only stored and returned; getFormatting does not copy
     * them.
     */
    @JsonProperty("profileId")
    private Long profileId;

    @JsonProperty("customProfileName")
    private String customProfileName;

    @JsonProperty("fontResize")
    private boolean fontResize = true;

    @JsonProperty("breakWord")
    private boolean breakWord;

    @JsonProperty("separatePage")
    private boolean separatePage;

    @JsonProperty("selectedFont")
    private Long selectedFont;

    /**
     * getAdditionalFonts returns the stored array itself, and getFormatting passes that same array
     * on.
     */
    @JsonProperty("additionalFonts")
    private Long[] additionalFonts;

    @JsonProperty("headingNumbering")
    private boolean headingNumbering;

    /**
     * Field defaults are already in place here; this adds the single default margin, so a request
     * built without margins still has one.
     */
    public ExportParameters() {
        margins.add(Margin.DEFAULT);
    }

    /**
     * Export request for rooContentId and output format.
     *
     * @param rootContentId id of content to export
     * @param outputFormat  format of data
     */
    public ExportParameters(Long rootContentId, OutputFormat outputFormat) {
        /* initialise defaults */
        this();

        // this() runs first, so every field default and the default margin exist before the two
        // arguments overwrite their fields.
        this.rootContentId = rootContentId;
        this.outputFormat = outputFormat;
    }

    public Long getRootContentId() {
        return rootContentId;
    }

    public void setRootContentId(Long contentId) {
        this.rootContentId = contentId;
    }

    public OutputFormat getOutputFormat() {
        return outputFormat;
    }

    public List<Long> getSelectedContentIdList() {
        return selectedContentIdList;
    }

    public void setSelectedContentIdList(List<Long> selectedContentIdList) {
        this.selectedContentIdList = selectedContentIdList;
    }

    public ExportType getExportType() {
        return exportType;
    }

    public void setExportType(ExportType exportType) {
        this.exportType = exportType;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public boolean isTableOfContents() {
        return tableOfContents;
    }

    /**
     * True only for a TREE export with a non-null, non-empty id list. A PAGE export carrying ids
     * [5, 7] still returns false, as does a TREE export with an empty list.
     */
    public boolean hasSelectedContent() {
        return (exportType == ExportType.TREE && selectedContentIdList != null && !selectedContentIdList.isEmpty());
    }

    public long getStylesheetId() {
        return stylesheetId;
    }

    public void setStylesheetId(long stylesheetId) {
        this.stylesheetId = stylesheetId;
    }

    public List<HeaderFooter> getHeaderFooters() {
        return headerFooters;
    }

    public void setHeaderFooters(List<HeaderFooter> headerFooters) {
        this.headerFooters = headerFooters;
    }

    /**
     * Builds a new Formatting on each call by copying eighteen layout fields. Lists and objects
     * such as headerFooters, margins, pageSettings and pageNumbersArea are handed over as
     * references. rootContentId, outputFormat, exportType, labels, the content selection and the
     * profile fields are left out.
     */
    public Formatting getFormatting() {
        Formatting formatting = new Formatting();

        formatting.setFrontCover(frontCover);
        formatting.setBackCover(backCover);
        formatting.setTableOfContents(tableOfContents);
        formatting.setTocTitle(tocTitle);
        formatting.setTocLevel(tocLevel);
        formatting.setTocMode(tocMode);
        formatting.setPageNumbersArea(pageNumbersArea);
        formatting.setStylesheetId(stylesheetId);
        formatting.setHeaderFooters(headerFooters);
        formatting.setPageSettings(pageSettings);
        formatting.setUnit(unit);
        formatting.setMargins(margins);
        formatting.setFontResize(fontResize);
        formatting.setBreakWord(breakWord);
        formatting.setSeparatePage(separatePage);
        formatting.setSelectedFont(selectedFont);
        formatting.setAdditionalFonts(additionalFonts);
        formatting.setHeadingNumbering(headingNumbering);

        return formatting;
    }

    /**
     * Replaces the list outright, default margin included, and stores null if given null.
     */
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

    public void setFrontCover(Long frontCoverId) {
        this.frontCover = frontCoverId;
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
     * This is only a presence test: any non-null id, including 0, counts as a front cover, and
     * isBackCover below follows the same rule.
     */
    public boolean isFrontCover() {
        return frontCover != null;
    }

    public boolean isBackCover() {
        return backCover != null;
    }

    public void setTableOfContents(boolean tableOfContent) {
        this.tableOfContents = tableOfContent;
    }

    public void setTocLevel(int level) {
        this.tocLevel = level;
    }

    public int getTocLevel() {
        return tocLevel;
    }

    public TocMode getTocMode() {
        return tocMode;
    }

    public void setTocMode(TocMode mode) {
        this.tocMode = mode;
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
