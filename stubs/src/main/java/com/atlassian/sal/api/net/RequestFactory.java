// Stand-in for the host (SAL): makes HTTP requests.
package com.atlassian.sal.api.net;

public interface RequestFactory<T extends Request<?, ?>> {

    T createRequest(Request.MethodType methodType, String url);
}
