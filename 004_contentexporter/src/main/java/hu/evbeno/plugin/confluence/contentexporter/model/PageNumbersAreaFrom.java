/*
 * Start points for the page-number range; isStart tests a constant against the formatting's chosen
 * start.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public enum PageNumbersAreaFrom {
    COVER_PAGE,
    TABLE_OF_CONTENTS,
    FIRST_EXPORTED_PAGE;

    public boolean isStart(Formatting formatting) {
        return this.equals(formatting.getPageNumbersArea().getNumbersFrom());
    }
}
