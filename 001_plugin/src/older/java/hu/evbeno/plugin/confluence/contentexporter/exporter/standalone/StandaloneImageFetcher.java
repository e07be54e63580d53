/*
 * Resolves an image URI to an input stream by trying a chosen sequence of fetchers and returning
 * the first stream that is not null. Absolute URIs left after stripping the base URL go only to
 * the external HTTP fetcher. Attachment or thumbnail URIs with an effects parameter try the
 * internal HTTP fetcher before ConfluenceImageFetcher, and all other URIs use the reverse order.
 * Null is returned when every fetcher fails.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.ConfluenceImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.ExternalHttpImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.InternalHttpImageFetcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StandaloneImageFetcher implements ImageFetcher {

    private static Logger logger = Logger.getLogger(StandaloneImageFetcher.class);

    private static final String IMAGE_ATTACHMENT_PREFIX = "/download/attachments/";
    private static final String IMAGE_THUMBNAIL_PREFIX = "/download/thumbnails/";
    private static final String IMAGE_EFFECTS_PARAMETER = "&effects=";

    private String baseUrl;

    private ConfluenceImageFetcher confluenceImageFetcher;

    private ExternalHttpImageFetcher externalHttpImageFetcher;

    private InternalHttpImageFetcher internalHttpImageFetcher;

    public StandaloneImageFetcher(String baseUrl, ConfluenceImageFetcher confluenceImageFetcher,
                                  InternalHttpImageFetcher internalHttpImageFetcher) {
        this.baseUrl = baseUrl;
        this.confluenceImageFetcher = confluenceImageFetcher;
        this.externalHttpImageFetcher = new ExternalHttpImageFetcher();
        this.internalHttpImageFetcher = internalHttpImageFetcher;
    }

    @Override
    public InputStream createImageInputStream(String uri) {
        // The HTML-escaped &amp; is undone so query parameters such as effects match. Stripping
        // baseUrl makes this server's URLs relative, e.g. with base B,
        // "B/download/attachments/1/a.png" becomes "/download/attachments/1/a.png" and is not sent
        // to the external fetcher.
        uri = uri.replaceAll("&amp;", "&");
        if(uri.startsWith(baseUrl)) {
            uri = uri.substring(baseUrl.length());
        }

        List<ImageFetcher> imageFetchers = new ArrayList<>();

        // A URI on another host stays absolute after stripping, so it is only ever fetched
        // externally and never through the Confluence fetchers.
        if(HttpUtil.isAbsoluteUrl(uri)) {
            imageFetchers.add(externalHttpImageFetcher);
        }  else if (isImageWithEffects(uri)) {
            imageFetchers.add(internalHttpImageFetcher);
            imageFetchers.add(confluenceImageFetcher);
        } else {
        	imageFetchers.add(confluenceImageFetcher);
            imageFetchers.add(internalHttpImageFetcher);
        }

        // Fetchers run in list order and the loop stops at the first non-null stream; later
        // fetchers are not tried.
        for (ImageFetcher imageFetcher : imageFetchers) {
            InputStream is = imageFetcher.createImageInputStream(uri);
            logger.debug("Download image [{}] from {}: {}", new Object[] {imageFetcher.getClass().getSimpleName(), uri, null != is ? "OK" : "FAIL"});
            if (null != is) {
                return is;
            }
        }
        return null;
    }


    //Attachment or thumbnail URL that carries an effects parameter
    private boolean isImageWithEffects(String uri) {
        // The effects test needs a preceding "&", so "/download/attachments/1/a.png?effects=x",
        // where effects is the first query parameter, does not match and falls to the default
        // order.
        return (uri.contains(IMAGE_ATTACHMENT_PREFIX) || uri.contains(IMAGE_THUMBNAIL_PREFIX)) && uri.contains(IMAGE_EFFECTS_PARAMETER);
    }
}
