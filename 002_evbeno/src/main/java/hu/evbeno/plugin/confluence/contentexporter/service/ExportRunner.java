/*
 * Runs one export inside a transaction, as the user captured when the export was queued, on
 * whichever thread calls it. call binds that user to AuthenticatedUserThreadLocal, runs the
 * exporter, and clears the binding whatever the outcome. It returns the same exporter, so the
 * future's value is that exporter after export() has finished. Equality and hashing use only the
 * export id, which is read from the exporter at construction.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import hu.evbeno.plugin.confluence.contentexporter.exception.CexException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;

import java.util.concurrent.Callable;

public class ExportRunner implements Callable<ContentExporter> {

    private final String exportId;
    private final ContentExporter exporter;
    private final TransactionTemplate transactionTemplate;
    private final ConfluenceUser user;

    public ExportRunner(TransactionTemplate transactionTemplate, ContentExporter exporter, ConfluenceUser user) {
        this.transactionTemplate = transactionTemplate;
        this.exportId = exporter.getExportId();
        this.exporter = exporter;
        this.user = user;
    }

    @Override
    public ContentExporter call() {
        // Any exception from export is wrapped in CexException, which is unchecked because the
        // lambda cannot throw checked exceptions, so the failure leaves the callback and call as
        // that type.
        return transactionTemplate.execute(() -> {
            try {
                // Code run by the exporter that reads AuthenticatedUserThreadLocal, such as
                // ConfluenceContentService.getRemoteUser and its permission checks, sees this
                // user.
                AuthenticatedUserThreadLocal.set(user);
                exporter.export();
            } catch (Exception e) {
                throw new CexException("Failed to export.", e);
            } finally {
                // Signs the user out again, so later work on this pool thread does not run as them.
                AuthenticatedUserThreadLocal.set(null);
            }
            return exporter;
        });
    }

    public ContentExporter getExporter() {
        return exporter;
    }

    public String getExportId() {
        return exportId;
    }

    @Override
    public boolean equals(Object o) {
        // Two runners are equal exactly when their export ids are equal; a null export id makes
        // equals and hashCode throw NullPointerException.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExportRunner that = (ExportRunner) o;

        if (!exportId.equals(that.exportId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return exportId.hashCode();
    }
}
