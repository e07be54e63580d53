/*
 * Wraps a ContentExporter as a Callable that runs the export inside a SAL transaction and then
 * hands back the same exporter. While the export runs, the thread is signed in as the user
 * captured at construction. Runners compare and hash by export id alone, so two runners with the
 * same id are equal.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;

import java.util.concurrent.Callable;

public class ExportRunner implements Callable<ContentExporter> {
	private final String exportId;
	private final ContentExporter exporter;
    private final TransactionTemplate transactionTemplate;
    private final ConfluenceUser user;

    public ExportRunner(final TransactionTemplate transactionTemplate, final ContentExporter exporter, ConfluenceUser user) {
        this.transactionTemplate = transactionTemplate;
        // The id is read once here, so equals and hashCode use this stored value rather than
        // asking the exporter again.
        this.exportId = exporter.getExportId();
        this.exporter = exporter;
        this.user = user;

	}

	@Override
	public ContentExporter call() throws Exception {
        return transactionTemplate.execute(new TransactionCallback<ContentExporter>() {
            @Override
            public ContentExporter doInTransaction() {
                // Installs the captured user on the thread running the transaction for the
                // duration of export().
                AuthenticatedUserThreadLocal.set(user);
                try {
                    exporter.export();
                } finally {
                    // Signs the user out again, so later work on this pool thread does not run as them.
                    AuthenticatedUserThreadLocal.set(null);
                }
                return exporter;
            }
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
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ExportRunner that = (ExportRunner) o;

		if (!exportId.equals(that.exportId)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return exportId.hashCode();
	}
}
