/*
 * Fetches an image over HTTP and returns its body as a stream. The URI is made absolute by
 * dropping a leading context path and prefixing the base URL. Its query parameters are encoded
 * only when the URL is not already encoded. A GET request built by the SAL RequestFactory then
 * runs, and its callback stores the response body stream in a ResultHolder, which the method
 * returns. If creating or executing the request fails, the error is logged and the holder's result
 * is returned without the callback having set it.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader;

import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.RequestFactory;
import com.atlassian.sal.api.net.ResponseException;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;
import hu.evbeno.plugin.confluence.contentexporter.util.ResultHolder;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalHttpImageFetcher implements ImageFetcher {

    private static final Logger logger = LoggerFactory.getLogger(InternalHttpImageFetcher.class);

    private final String baseUrl;
    private final String contextPath;
    /**
     * Not final and left unset by the two-argument constructor; createImageInputStream then throws
     * a NullPointerException on it, which is caught and logged.
     */
    private RequestFactory<?> requestFactory;

    public InternalHttpImageFetcher(String baseUrl, String contextPath){
        this.baseUrl = baseUrl;
        this.contextPath = contextPath;
    }

    public InternalHttpImageFetcher(String baseUrl,
                                    String contextPath,
                                    RequestFactory<?> requestFactory){
        this(baseUrl, contextPath);
        this.requestFactory = requestFactory;
    }

    @Override
    public InputStream createImageInputStream(String uri, String... params) {
        ResultHolder<InputStream> result = new ResultHolder<>();

        String absoluteUrl = getAbsoluteUrl(uri);
        // Comparing the decoded form with the original detects prior encoding: "/x.png?a=b c"
        // decodes to itself and gets encoded, while "/x%20y.png" decodes differently and is used
        // unchanged.
        String decodedUrl = URLDecoder.decode(absoluteUrl, StandardCharsets.UTF_8);
        // only encode query parameters when the URL is not already encoded
        String url = absoluteUrl.equals(decodedUrl) ?
                HttpUtil.encodeQueryParams(absoluteUrl) : absoluteUrl;

        logger.debug("Internal HTTP image fetcher {} -> {}", uri, absoluteUrl);

        try {
            Request<?, ?> request = requestFactory.createRequest(Request.MethodType.GET, url);

            request.execute(response -> result.setResult(response.getResponseBodyAsStream()));
        } catch (NullPointerException | ResponseException e) {
            String message = String.format("Can't create trusted method for %s [Internal HTTP]", uri);
            logger.error(message, e);
        }

        return result.getResult();
    }

    String getAbsoluteUrl(String uri) {
        if (uri.startsWith(contextPath)) {
            uri = uri.substring(contextPath.length());
        }
        return baseUrl + uri;
    }

    public static String getDomainName(String url) throws MalformedURLException {
        return new URL(url).getHost();
    }

}
