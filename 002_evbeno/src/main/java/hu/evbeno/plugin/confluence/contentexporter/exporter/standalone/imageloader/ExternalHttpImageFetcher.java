/*
 * Fetches an image over HTTP through HttpUtil.openConnectionCheckRedirects. Any IOException is
 * logged as a warning and null is returned instead of a stream. The extra params are ignored.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalHttpImageFetcher implements ImageFetcher {

  private static final Logger logger = LoggerFactory.getLogger(ExternalHttpImageFetcher.class);

  @Override
  public InputStream createImageInputStream(String uri, String... params) {
    try {
      return HttpUtil.openConnectionCheckRedirects(uri);
    } catch (IOException e) {
      logger.warn(String.format("Can't create image input stream for %s: %s", uri, e.getMessage()));
    }
    return null;
  }

}
