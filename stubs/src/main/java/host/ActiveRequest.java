// Part of the stand-in host: the HTTP request each thread is serving. The host sets it when a
// request starts and clears it when the request ends.
package host;

import javax.servlet.http.HttpServletRequest;

public final class ActiveRequest {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    private ActiveRequest() {
    }

    public static HttpServletRequest get() {
        return REQUEST.get();
    }

    public static void set(HttpServletRequest request) {
        REQUEST.set(request);
    }

    public static void clear() {
        REQUEST.remove();
    }
}
