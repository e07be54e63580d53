/*
 * Opens an image URL directly through HttpUtil.openConnectionCheckRedirects and returns that
 * stream.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;

import java.io.IOException;
import java.io.InputStream;

public class ExternalHttpImageFetcher implements ImageFetcher {

	private static final Logger logger = Logger.getLogger(ExternalHttpImageFetcher.class);

	@Override
	public InputStream createImageInputStream(String uri) {
		// Any I/O failure is logged as a warning and becomes null, so callers see no exception.
		try {
			return HttpUtil.openConnectionCheckRedirects(uri);
		} catch (IOException e) {
			logger.warn("Can't create image input stream for {} [External HTTP]: {}", uri, e.getMessage());
			return null;
		}
	}

}
