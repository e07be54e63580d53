/*
 * Contract for opening an image, given by its source and optional parameters, as a stream.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import java.io.InputStream;

public interface ImageFetcher {
    InputStream createImageInputStream(String src, String... params);
}
