/*
 * Holds the export formatting options as a Jackson-bound bean: JSON is read and written through
 * the annotated fields, while getter auto-detection is switched off, so derived predicates like
 * isFrontCover or isTotalPageCountNeeded never turn into JSON properties. Field initializers
 * supply the value of any option missing from the input, and unknown keys are ignored instead of
 * failing the read. Covers are optional page ids whose presence alone is tested, and
 * isTotalPageCountNeeded takes its answer from the header/footer list.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * An object representing formatting options for the exported output.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Formatting {

    /**
     * A null id means "no front cover"; isFrontCover reports only whether this is set, not which
     * page it is.
     */
    @JsonProperty("frontCover")
    private Long frontCover;

    @JsonProperty("backCover")
    private Long backCover;

    /**
     * The JSON key is "toc", while FormattingDto uses "tableOfContents", so the two JSON forms do
     * not match for this option.
     */
    @JsonProperty("toc")
    private boolean tableOfContents;

    @JsonProperty("tocTitle")
    private String tocTitle = "Table of Contents";

    @JsonProperty("tocLevel")
    private int tocLevel = 6;

    @JsonProperty("tocMode")
    private TocMode tocMode = TocMode.FLAT;

    @JsonProperty("pageNumbersArea")
    private PageNumbersArea pageNumbersArea = new PageNumbersArea();

    /**
     * A primitive, so input that omits it leaves 0 rather than null.
     */
    @JsonProperty("stylesheetId")
    private long stylesheetId;

    @JsonProperty("headerFooters")
    private List<HeaderFooter> headerFooters = new ArrayList<HeaderFooter>();

    /**
     * Every new instance starts out pointing at the same PageSettings.DEFAULT reference until it
     * is replaced.
     */
    @JsonProperty("pageSettings")
    private PageSettings pageSettings = PageSettings.DEFAULT;

    @JsonProperty("unit")
    private Unit unit = Unit.IN;

    /**
     * Starts with exactly one entry, Margin.DEFAULT, so a bean built without margins input still
     * has one margin.
     */
    @JsonProperty("margins")
    private List<Margin> margins = new ArrayList<Margin>() {
        {
            add(Margin.DEFAULT);
        }
    };

    @JsonProperty("fontResize")
    private boolean fontResize = true;

    @JsonProperty("breakWord")
    private boolean breakWord;

    @JsonProperty("separatePage")
    private boolean separatePage = true;

    @JsonProperty("selectedFont")
    private Long selectedFont;

    /**
     * Unlike the other collections this has no initializer and stays null until it is set.
     */
    @JsonProperty("additionalFonts")
    private Long[] additionalFonts;
    
    @JsonProperty("headingNumbering")
    private boolean headingNumbering;

    /**
     * True for any non-null id, including 0.
     */
    public boolean isFrontCover() {
        return frontCover != null;
    }

    public boolean isBackCover() {
        return backCover != null;
    }

    public void setFrontCover(final Long pageId) {
        this.frontCover = pageId;
    }

    public Long getFrontCover() {
        return frontCover;
    }

    public Long getBackCover() {
        return backCover;
    }

    public void setBackCover(final Long pageId) {
        this.backCover = pageId;
    }

    public boolean isTableOfContents() {
        return tableOfContents;
    }

    public void setTableOfContents(final boolean tableOfContents) {
        this.tableOfContents = tableOfContents;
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

    public void setHeaderFooters(final List<HeaderFooter> headerFooters) {
        this.headerFooters = headerFooters;
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public void setPageSettings(final PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(final Unit unit) {
        this.unit = unit;
    }

    public List<Margin> getMargins() {
        return margins;
    }

    public void setMargins(final List<Margin> margins) {
        this.margins = margins;
    }

    public int getTocLevel() {
        return tocLevel;
    }

    public void setTocLevel(int tocLevel) {
        this.tocLevel = tocLevel;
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

    public boolean isFontResize() {
        return fontResize;
    }

    public void setFontResize(boolean fontResize) {
        this.fontResize = fontResize;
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

    public void setSelectedFont(Long selectedFont) {
        this.selectedFont = selectedFont;
    }

    public Long getSelectedFont() {
        return selectedFont;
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

    /**
     * Stops at the first header/footer that needs the total page count. For [a:false, b:true, c],
     * the loop returns true after b and never checks c; an empty list gives false.
     */
    public boolean isTotalPageCountNeeded() {
        boolean result = false;

        for (HeaderFooter headerFooter : headerFooters) {
            if (headerFooter.isTotalPageCountNeeded()) {
                result = true;
                break;
            }
        }

        return result;
    }
}
