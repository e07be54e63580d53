/*
 * Wraps URL construction and connection opening in instance methods, so callers perform these
 * steps through one object.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.io;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class URLFactory {
    public URL createURL(String url) throws MalformedURLException {
        return new URL(url);
    }

    public URL createURL(URL base, String spec) throws MalformedURLException {
        return new URL(base, spec);
    }

    public URLConnection createURLConnection(URL url) throws IOException {
        return url.openConnection();
    }

}
