/*
 * Collects figures about one export run: license flags, success, page and image counts with their
 * byte totals, and start and end times. Counters grow through addPage and addImage, while the
 * setters overwrite any value directly.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import java.util.Date;

public class Statistics {

    private boolean licenseEvaluation;
    private String licenseType;

    private boolean successful;

    private int pageCounter = 0;
    private long pageTotalSize = 0;
    private int imageCounter = 0;
    private long imageTotalSize = 0;

    private Date exportBegin;
    private Date exportEnd;

    /**
     * Stamps the start time at construction, so creating the object marks the beginning of the
     * export. exportEnd stays null until setExportEnd is called.
     */
    public Statistics() {
        this.exportBegin = new Date();
    }

    /**
     * Adds one page and its size; for example, addPage(1200) then addPage(800) leaves pageCounter
     * 2 and pageTotalSize 2000.
     */
    public void addPage(long sizeInBytes) {
        pageCounter++;
        pageTotalSize += sizeInBytes;
    }

    /**
     * Counts images the same way addPage counts pages, in separate totals.
     */
    public void addImage(long sizeInBytes) {
        imageCounter++;
        imageTotalSize += sizeInBytes;
    }

    public boolean isLicenseEvaluation() {
        return licenseEvaluation;
    }

    public void setLicenseEvaluation(boolean licenseEvaluation) {
        this.licenseEvaluation = licenseEvaluation;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public int getPageCounter() {
        return pageCounter;
    }

    /**
     * Replaces the count without touching pageTotalSize, so the two can stop matching what addPage
     * calls alone would have produced.
     */
    public void setPageCounter(int pageCounter) {
        this.pageCounter = pageCounter;
    }

    public long getPageTotalSize() {
        return pageTotalSize;
    }

    public void setPageTotalSize(long pageTotalSize) {
        this.pageTotalSize = pageTotalSize;
    }

    public int getImageCounter() {
        return imageCounter;
    }

    public void setImageCounter(int imageCounter) {
        this.imageCounter = imageCounter;
    }

    public long getImageTotalSize() {
        return imageTotalSize;
    }

    public void setImageTotalSize(long imageTotalSize) {
        this.imageTotalSize = imageTotalSize;
    }

    public Date getExportBegin() {
        return exportBegin;
    }

    public void setExportBegin(Date exportBegin) {
        this.exportBegin = exportBegin;
    }

    public Date getExportEnd() {
        return exportEnd;
    }

    public void setExportEnd(Date exportEnd) {
        this.exportEnd = exportEnd;
    }
}
