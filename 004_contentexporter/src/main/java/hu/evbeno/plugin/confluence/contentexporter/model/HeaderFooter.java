/*
 * Holds six header and footer texts (left, center and right for each) and a flag for showing them
 * on cover pages, as a plain bean with getters and setters. isTotalPageCountNeeded scans the six
 * texts for the total-page placeholder, so a caller can tell whether any text depends on the total
 * page count.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Texts of the page header and footer, left, center and right, which may hold placeholders.
 */
public class HeaderFooter {
    /**
     * String.contains matches this literally and case-sensitively, so "[total_page_no]" does not
     * count.
     */
    private static final String TOTAL_PAGE_NO = "[TOTAL_PAGE_NO]";

    private String headerLeft;
    private String headerCenter;
    private String headerRight;
    private String footerLeft;
    private String footerCenter;
    private String footerRight;
    /**
     * Primitive, so it is false unless set.
     */
    private boolean onCover;

    public String getHeaderLeft() {
        return headerLeft;
    }

    public void setHeaderLeft(String headerLeft) {
        this.headerLeft = headerLeft;
    }

    public String getHeaderCenter() {
        return headerCenter;
    }

    public void setHeaderCenter(String headerCenter) {
        this.headerCenter = headerCenter;
    }

    public String getHeaderRight() {
        return headerRight;
    }

    public void setHeaderRight(String headerRight) {
        this.headerRight = headerRight;
    }

    public String getFooterLeft() {
        return footerLeft;
    }

    public void setFooterLeft(String footerLeft) {
        this.footerLeft = footerLeft;
    }

    public String getFooterCenter() {
        return footerCenter;
    }

    public void setFooterCenter(String footerCenter) {
        this.footerCenter = footerCenter;
    }

    public String getFooterRight() {
        return footerRight;
    }

    public void setFooterRight(String footerRight) {
        this.footerRight = footerRight;
    }

    /**
     * Whether the header and footer also show on the cover pages.
     */
    public boolean isOnCover() {
        return onCover;
    }

    public void setOnCover(boolean onCover) {
        this.onCover = onCover;
    }

    /**
     * True when any of the six texts holds the [TOTAL_PAGE_NO] placeholder.
     */
    @JsonIgnore
    public boolean isTotalPageCountNeeded() {
        // The @JsonIgnore above keeps this derived value out of serialized JSON. Null texts are
        // skipped, and the scan stops at the first hit: a footerCenter of "Page 3 of
        // [TOTAL_PAGE_NO]" returns true without checking footerRight.
        for (String text : new String[]{headerLeft, headerCenter, headerRight, footerLeft, footerCenter, footerRight}) {
            if (text != null && text.contains(TOTAL_PAGE_NO)) {
                return true;
            }
        }
        return false;
    }
}
