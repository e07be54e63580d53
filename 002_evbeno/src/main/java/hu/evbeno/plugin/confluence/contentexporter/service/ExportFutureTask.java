/*
 * A FutureTask over an ExportRunner that also exposes the runner's export id and exporter, the
 * status object passed in at construction, and a last-access time that callers update through the
 * setter.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.OperationResult;

import java.util.Date;
import java.util.concurrent.FutureTask;

public class ExportFutureTask extends FutureTask<ContentExporter> {

    private final OperationResult result;
    private final ExportRunner callable;
    /**
     * Set when the task is constructed; after that it changes only through setLastAccessed.
     */
    private Date lastAccessed = new Date();

    public ExportFutureTask(ExportRunner callable, OperationResult result) {
        super(callable);
        this.callable = callable;
        this.result = result;
    }

    public String getExportId() {
        return callable.getExportId();
    }

    public OperationResult getResult() {
        return result;
    }

    public ContentExporter getContentExporter() {
        return callable.getExporter();
    }

    public Date getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(Date lastAccessed) {
        this.lastAccessed = lastAccessed;
    }
}
