/*
 * Records one export run: the license type and whether it was an evaluation, a success flag,
 * counts and byte totals for pages and images, and begin and end times, plus an id from IdAware.
 * The no-arg constructor stamps exportBegin with the current time. addPage and addImage each add
 * one to a counter and add the size to the matching total. The copy constructor passes every field
 * through its setter, so the copy shares the same Date objects as the source.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import java.util.Date;

public class Statistics  implements IdAware<Long> {
    private Long id;
    private boolean licenseEvaluation;
    private String licenseType;
    private boolean successful;
    /**
     * The counters start at 0, so addPage and addImage can run without any setup.
     */
    private int pageCounter = 0;
    private long pageTotalSize = 0L;
    private int imageCounter = 0;
    private long imageTotalSize = 0L;
    /**
     * exportEnd stays null until setExportEnd is called.
     */
    private Date exportBegin;
    private Date exportEnd;

    public Statistics() {
        this.exportBegin = new Date();
    }

    public Statistics(Statistics statistics) {
        // There is no null check: passing null throws NullPointerException here.
        this.setId(statistics.getId());
        this.setSuccessful(statistics.isSuccessful());
        this.setExportEnd(statistics.getExportEnd());
        this.setExportBegin(statistics.getExportBegin());
        this.setLicenseType(statistics.getLicenseType());
        this.setLicenseEvaluation(statistics.isLicenseEvaluation());
        this.setImageCounter(statistics.getImageCounter());
        this.setPageCounter(statistics.getPageCounter());
        this.setPageTotalSize(statistics.getPageTotalSize());
        this.setImageTotalSize(statistics.getImageTotalSize());
    }

    public void addPage(long sizeInBytes) {
        this.pageCounter++;
        // After addPage(100) and then addPage(250), pageCounter is 2 and pageTotalSize is 350.
        // Negative sizes are not rejected and lower the total.
        this.pageTotalSize = pageTotalSize + sizeInBytes;
    }

    public void addImage(long sizeInBytes) {
        this.imageCounter++;
        this.imageTotalSize = imageTotalSize + sizeInBytes;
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

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
