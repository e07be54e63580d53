/*
 * Page-numbering range settings. It numbers from the cover page through the back cover page by
 * default, and the setters accept any value, including null, without checking that the start comes
 * before the end.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public class PageNumbersArea {

    private PageNumbersAreaFrom numbersFrom = PageNumbersAreaFrom.COVER_PAGE;
    private PageNumbersAreaTo numbersTo = PageNumbersAreaTo.BACK_COVER_PAGE;

    public PageNumbersAreaFrom getNumbersFrom() {
        return numbersFrom;
    }

    public void setNumbersFrom(PageNumbersAreaFrom numbersFrom) {
        this.numbersFrom = numbersFrom;
    }

    public PageNumbersAreaTo getNumbersTo() {
        return numbersTo;
    }

    public void setNumbersTo(PageNumbersAreaTo numbersTo) {
        this.numbersTo = numbersTo;
    }
}
