/*
 * Queues content exports on a small thread pool and keeps each one reachable by its export id.
 * queueExport wraps the exporter and its user in an ExportRunner, puts that in an
 * ExportFutureTask, and registers the task with the ProgressTrackingExecutor. execute,
 * getExportFuture and getContentExporter then look up that same registered task by export id.
 * Spring calls destroy when the bean is disposed, which shuts the pool down.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import hu.evbeno.plugin.confluence.contentexporter.ContentExporterException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;

import org.springframework.beans.factory.DisposableBean;

public class ExportExecutorService implements DisposableBean {

    private static final int CORE_THREAD_COUNT = 1;
    private static final int MAX_THREAD_COUNT = 2;

    private final ProgressTrackingExecutor progressTrackingExecutor;
    private TransactionTemplate transactionTemplate;

    public ExportExecutorService(TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
        // The pool has 1 core thread and at most 2 threads; 30L is passed through to
        // ProgressTrackingExecutor as its third argument.
        this.progressTrackingExecutor = new ProgressTrackingExecutor(CORE_THREAD_COUNT, MAX_THREAD_COUNT, 30L);
    }

    /**
     * The task's getResult returns the same object the exporter reports as its status, so callers
     * holding the task can read the exporter's status through it.
     */
    public ExportFutureTask queueExport(final ContentExporter contentExporter, final ConfluenceUser user) {
        ExportRunner exportRunner = new ExportRunner(transactionTemplate, contentExporter, user);
        ExportFutureTask exportFutureTask = new ExportFutureTask(exportRunner, contentExporter.getStatus());
        progressTrackingExecutor.add(exportFutureTask);
        return exportFutureTask;
    }

    public ExportFutureTask execute(final String exportId) throws ContentExporterException {
        return progressTrackingExecutor.execute(exportId);
    }

    public ExportFutureTask getExportFuture(String exportId) {
        return progressTrackingExecutor.getExportFuture(exportId);
    }


    public ContentExporter getContentExporter(String exportId) {
        return progressTrackingExecutor.getContentExporter(exportId);
    }

    @Override
    public void destroy() throws Exception {
        // shutdownNow is used rather than a graceful shutdown, so disposal does not wait for
        // exports that are still running.
        progressTrackingExecutor.shutdownNow();
    }

}
