package hu.evbeno.plugin.confluence.contentexporter.model;

public enum PageNumbersAreaTo {
    LAST_EXPORTED_PAGE,
    BACK_COVER_PAGE;

    /**
     * Despite the method name, this compares against the end bound, getNumbersTo.
     */
    public boolean isStart(Formatting formatting) {
        return this.equals(formatting.getPageNumbersArea().getNumbersTo());
    }
}
