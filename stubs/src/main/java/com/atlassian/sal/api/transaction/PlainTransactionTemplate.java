// Stand-in for the host (not the real API): only the members the plug-in calls.
package com.atlassian.sal.api.transaction;

/**
 * Host-side TransactionTemplate: runs the callback on the calling thread. The database work inside
 * it runs in its own statements; a long export must not hold the database for its whole run.
 */
public class PlainTransactionTemplate implements TransactionTemplate {

    @Override
    public <T> T execute(TransactionCallback<T> callback) {
        return callback.doInTransaction();
    }
}
