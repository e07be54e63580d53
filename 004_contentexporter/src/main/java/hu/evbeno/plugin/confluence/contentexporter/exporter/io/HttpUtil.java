package hu.evbeno.plugin.confluence.contentexporter.exporter.io;

import hu.evbeno.plugin.confluence.contentexporter.exception.InvalidRedirectProtocolException;
import hu.evbeno.plugin.confluence.contentexporter.exception.MissingRedirectTargetException;
import hu.evbeno.plugin.confluence.contentexporter.exception.TooManyRedirectException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL helpers and an HTTP download that follows redirects itself.
 */
public final class HttpUtil {

    private static final int MAX_REDIRECTS = 5;

    private static final Pattern SCHEME = Pattern.compile("^(?!(?i:data|file):)[a-zA-Z][a-zA-Z0-9+.\\-]*:");
    private static final Pattern DOMAIN_AND_PROTOCOL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*://[^/?#]*");

    private static final URLFactory URL_FACTORY = new URLFactory();

    private HttpUtil() {
    }

    /**
     * True when the URL starts with a scheme, e.g. "https:" or "mailto:", other than "data:" and
     * "file:": those name nothing on another server, and the Confluence image fetcher reads them.
     */
    public static boolean isAbsoluteUrl(String url) {
        return url != null && SCHEME.matcher(url).find();
    }

    /**
     * "https://host:8090/wiki/page" gives "https://host:8090"; a URL without scheme and host
     * gives "".
     */
    public static String extractDomainAndProtocol(String url) {
        Matcher matcher = DOMAIN_AND_PROTOCOL.matcher(url == null ? "" : url);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * Percent-encodes as JavaScript's encodeURIComponent does: UTF-8, space as %20, and
     * letters, digits and - _ . ! ~ * ' ( ) left as they are.
     */
    public static String encodeURIComponent(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8)
                .replace("+", "%20")
                .replace("%21", "!")
                .replace("%27", "'")
                .replace("%28", "(")
                .replace("%29", ")")
                .replace("%7E", "~");
    }

    /**
     * Encodes the name and value of every query parameter; the part before "?" and any fragment
     * stay as they are.
     */
    public static String encodeQueryParams(String url) {
        int queryStart = url.indexOf('?');
        if (queryStart < 0) {
            return url;
        }
        int fragmentStart = url.indexOf('#', queryStart);
        String query = fragmentStart < 0 ? url.substring(queryStart + 1) : url.substring(queryStart + 1, fragmentStart);
        StringBuilder result = new StringBuilder(url.substring(0, queryStart + 1));
        String[] params = query.split("&", -1);
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                result.append('&');
            }
            int eq = params[i].indexOf('=');
            if (eq < 0) {
                result.append(encodeURIComponent(params[i]));
            } else {
                result.append(encodeURIComponent(params[i].substring(0, eq)))
                        .append('=')
                        .append(encodeURIComponent(params[i].substring(eq + 1)));
            }
        }
        if (fragmentStart >= 0) {
            result.append(url.substring(fragmentStart));
        }
        return result.toString();
    }

    /**
     * Opens the URL and follows HTTP redirects by hand, at most MAX_REDIRECTS of them, and only
     * to http or https targets.
     */
    public static InputStream openConnectionCheckRedirects(String url) throws IOException {
        URLConnection connection = URL_FACTORY.createURLConnection(URL_FACTORY.createURL(url));
        int redirects = 0;
        while (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setInstanceFollowRedirects(false);
            int status = http.getResponseCode();
            if (status < 300 || status > 399 || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                break;
            }
            URL base = http.getURL();
            String location = http.getHeaderField("Location");
            http.disconnect();
            if (location == null) {
                throw new MissingRedirectTargetException(base);
            }
            URL target = URL_FACTORY.createURL(base, location);
            String protocol = target.getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                throw new InvalidRedirectProtocolException(base, protocol);
            }
            if (++redirects > MAX_REDIRECTS) {
                throw new TooManyRedirectException(base);
            }
            connection = URL_FACTORY.createURLConnection(target);
        }
        return connection.getInputStream();
    }
}
