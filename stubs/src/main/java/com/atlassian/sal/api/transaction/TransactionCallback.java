// Stand-in for the host (not the real API): only the members the plug-in calls.
package com.atlassian.sal.api.transaction;

@FunctionalInterface
public interface TransactionCallback<T> {

    T doInTransaction();
}
