/*
 * A thread pool that keeps registered export tasks in a map keyed by export id, so any thread can
 * start, poll and fetch an export by id. Tasks must be registered with add before execute will run
 * them. Each add first evicts entries not accessed for more than a day, and each lookup refreshes
 * an entry's access time.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ProgressTrackingExecutor extends ThreadPoolExecutor {
    private static final Logger logger = Logger.getLogger(ProgressTrackingExecutor.class);

    private static final long ONE_DAY_IN_SEC = 86400;
    /**
     * Milliseconds, to match Date.getTime: 1000 times 86400 is 86,400,000 ms, which is one day.
     */
    private static final long TOO_OLD = 1000 * ONE_DAY_IN_SEC;
    private final Map<String, ExportFutureTask> exportMap = new ConcurrentHashMap<String, ExportFutureTask>();

    public ProgressTrackingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        // With an unbounded LinkedBlockingQueue, the pool never grows past corePoolSize; extra
        // exports wait in the queue instead.
        super(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Each lookup refreshes the last-accessed time, which keeps a polled export from being
     * evicted. An unknown id yields null, which the callers report as not found.
     */
    public ExportFutureTask getExportFuture(final String exportId) {
        ExportFutureTask exportFutureTask = exportMap.get(exportId);
        if (exportFutureTask != null) {
            exportFutureTask.setLastAccessed(new Date());
        }
        return exportFutureTask;
    }

    public ExportFutureTask execute(final String exportId) throws ContentExporterException {
        // A null or unregistered id throws before anything is queued.
        if (null == exportId || !exportMap.containsKey(exportId)) {
            throw new ContentExporterException("Invalid or non existing export id was used to execute the export." + exportId);
        } else {
            // The task goes to the pool as a Runnable, and each of these two lookups also
            // refreshes its access time.
            super.execute(getExportFuture(exportId));
            return getExportFuture(exportId);
        }
    }

    public void add(ExportFutureTask futureTask) {
        removeOldExports();
        exportMap.put(futureTask.getExportId(), futureTask);
    }

    private void removeOldExports() {
        Date now = new Date();
        logger.debug("Before removing old exports the number of export is {}", exportMap.size());
        // ConcurrentHashMap iterators tolerate removal during iteration, so entries can be dropped
        // inside this loop.
        for (Map.Entry<String, ExportFutureTask> entry : exportMap.entrySet()) {
            if (now.getTime() - entry.getValue().getLastAccessed().getTime() > TOO_OLD) {
                logger.info("Old export with id {} removed.", entry.getKey());
                exportMap.remove(entry.getKey());
            }
        }
        logger.debug("After removing old exports the number of export is {}", exportMap.size());
    }

    public ContentExporter getContentExporter(String exportId) {
        ExportFutureTask exportFutureTask = getExportFuture(exportId);
        return exportFutureTask != null ? exportFutureTask.getContentExporter() : null;
    }
}
