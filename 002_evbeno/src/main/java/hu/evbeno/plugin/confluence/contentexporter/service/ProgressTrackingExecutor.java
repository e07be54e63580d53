/*
 * Runs export tasks on a thread pool and keeps a registry of them by export id, so their progress
 * and exporter can be looked up later. A task must be registered with add before execute(String)
 * can start it. execute hands the registered task to the pool and returns it. Every lookup through
 * getExportFuture stamps the task's last-access time. add evicts tasks untouched for more than a
 * day before registering the new one.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProgressTrackingExecutor extends ThreadPoolExecutor {

    private static final Logger log = LoggerFactory.getLogger(ProgressTrackingExecutor.class);

    private static final long ONE_DAY_IN_SEC = 24 * 60 * 60;
    /**
     * TOO_OLD is in milliseconds: 1000 * 86,400 = 86,400,000 ms, which is one day, matching the
     * Date.getTime differences it is compared with.
     */
    private static final long TOO_OLD = 1000 * ONE_DAY_IN_SEC;

    private final Map<String, ExportFutureTask> exportMap = new ConcurrentHashMap<>();

    public ProgressTrackingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        // Because the queue is unbounded, tasks wait in it once corePoolSize threads are busy, and
        // the pool does not spawn extra threads up to maximumPoolSize.
        super(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    public ExportFutureTask getExportFuture(String exportId) {
        // The id must already be registered through add. An unknown id yields null, which the
        // callers report as not found.
        ExportFutureTask exportFutureTask = exportMap.get(exportId);
        if (exportFutureTask != null)
            exportFutureTask.setLastAccessed(new Date());
        return exportFutureTask;
    }

    public ExportFutureTask execute(String exportId) throws ContentExporterException {
        // A null or unregistered id is rejected, and both getExportFuture calls also refresh the
        // task's last-access time.
        if (null != exportId && exportMap.containsKey(exportId)) {
            super.execute(getExportFuture(exportId));
            return getExportFuture(exportId);
        } else {
            throw new ContentExporterException(String.format("Invalid or non existing export id was used to execute the export: %s", exportId));
        }
    }

    public void add(ExportFutureTask futureTask) {
        removeOldExports();
        exportMap.put(futureTask.getExportId(), futureTask);
    }

    private void removeOldExports() {
        Date now = new Date();

        log.debug("Before removing old exports the number of export is {}", exportMap.size());

        for (Map.Entry<String, ExportFutureTask> entry : exportMap.entrySet()) {
            if (now.getTime() - entry.getValue().getLastAccessed().getTime() > TOO_OLD) {
                log.info("Old export with id {} removed.", entry.getKey());
                exportMap.remove(entry.getKey());
            }
        }

        log.debug("After removing old exports the number of export is {}", exportMap.size());
    }

    public ContentExporter getContentExporter(String exportId) {
        ExportFutureTask exportFutureTask = this.getExportFuture(exportId);
        return exportFutureTask != null ? exportFutureTask.getContentExporter() : null;
    }
}
