// Stand-in for the host (not the real API): only the members the plug-in calls.
package com.atlassian.sal.api.transaction;

public interface TransactionTemplate {

    <T> T execute(TransactionCallback<T> callback);
}
