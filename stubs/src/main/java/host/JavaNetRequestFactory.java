// Part of the stand-in host: SAL's RequestFactory over java.net. A request's response body is
// read whole, so the handler may keep its stream after the request ends.
package host;

import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.RequestFactory;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;
import com.atlassian.sal.api.net.ResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JavaNetRequestFactory implements RequestFactory<JavaNetRequestFactory.JavaNetRequest> {

    @Override
    public JavaNetRequest createRequest(Request.MethodType methodType, String url) {
        return new JavaNetRequest(methodType, url);
    }

    public static class JavaNetRequest implements Request<JavaNetRequest, BufferedResponse> {

        private final Request.MethodType methodType;
        private final String url;

        JavaNetRequest(Request.MethodType methodType, String url) {
            this.methodType = methodType;
            this.url = url;
        }

        @Override
        public void execute(ResponseHandler<? super BufferedResponse> handler) throws ResponseException {
            byte[] body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod(methodType.name());
                    int status = connection.getResponseCode();
                    if (status >= 400) {
                        throw new ResponseException("HTTP " + status + " for " + url);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        body = in.readAllBytes();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                throw new ResponseException("Request failed: " + url, e);
            }
            handler.handle(new BufferedResponse(body));
        }
    }

    public static class BufferedResponse implements Response {

        private final byte[] body;

        BufferedResponse(byte[] body) {
            this.body = body;
        }

        @Override
        public InputStream getResponseBodyAsStream() {
            return new ByteArrayInputStream(body);
        }
    }
}
