/*
 * Opens an image stream for a URI by choosing between a fetcher for Confluence-internal images and
 * an external HTTP fetcher. Links that start with this instance's base URL are first made
 * relative, so they go to the internal fetcher, while other absolute URLs are fetched over HTTP.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.ConfluenceImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.ExternalHttpImageFetcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandaloneImageFetcher implements ImageFetcher {

    private static final Logger logger = LoggerFactory.getLogger(StandaloneImageFetcher.class);

    private final String baseUrl;
    private final ConfluenceImageFetcher confluenceImageFetcher;
    private final ExternalHttpImageFetcher externalHttpImageFetcher;

    public StandaloneImageFetcher(String baseUrl, ConfluenceImageFetcher confluenceImageFetcher,
                                  ExternalHttpImageFetcher externalHttpImageFetcher) {
        this.baseUrl = baseUrl;
        this.confluenceImageFetcher = confluenceImageFetcher;
        this.externalHttpImageFetcher = externalHttpImageFetcher;
    }

    @Override
    public InputStream createImageInputStream(String uri, String... params) {
        // URIs taken from HTML attributes may contain escaped ampersands, which are unescaped
        // before matching or fetching.
        uri = uri.replace("&amp;", "&");

        // For example, a URI made of the base URL followed by /download/x.png is cut to
        // /download/x.png, which is no longer absolute and so is routed to the Confluence fetcher.
        if (uri.startsWith(baseUrl)) {
            uri = uri.substring(baseUrl.length());
        }

        // The list always holds exactly one fetcher, so the loop tries a single source and returns
        // its stream or null. There is no fallback to the other fetcher.
        List<ImageFetcher> imageFetchers = new ArrayList<ImageFetcher>();
        if (HttpUtil.isAbsoluteUrl(uri)) {
            imageFetchers.add(externalHttpImageFetcher);
        } else {
            imageFetchers.add(confluenceImageFetcher);
        }
        for (ImageFetcher imageFetcher : imageFetchers) {
            InputStream is = imageFetcher.createImageInputStream(uri);
            logger.debug("Download image [{}] from {}: {}", new Object[]{imageFetcher.getClass().getSimpleName(),
                    uri, is != null ? "OK" : "FAIL"});
            if (is != null) {
                return is;
            }
        }
        return null;
    }

}
