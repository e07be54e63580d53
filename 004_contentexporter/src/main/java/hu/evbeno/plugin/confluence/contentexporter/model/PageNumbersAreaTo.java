/*
 * End points for the page-number range; isEnd throws NullPointerException if the formatting or its
 * area is null.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public enum PageNumbersAreaTo {
    LAST_EXPORTED_PAGE,
    BACK_COVER_PAGE;

    /**
     * Compares against the end bound, getNumbersTo.
     */
    public boolean isEnd(Formatting formatting) {
        return this.equals(formatting.getPageNumbersArea().getNumbersTo());
    }
}
