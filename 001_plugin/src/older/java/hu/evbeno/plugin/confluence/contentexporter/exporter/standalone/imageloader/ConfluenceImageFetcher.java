/*
 * Turns an image URI from exported content into an input stream by resolving it inside Confluence.
 * createImageInputStream first normalises the URI: it drops a "file:" prefix, collapses a static
 * resource segment and URL-decodes the result. It then tries the plugin resource locator, then the
 * download resource manager, and finally an inline "data:" URI. Download lookups go through
 * getResourceReader, retrying with the undecoded URI when the decoded one finds nothing.
 * Unresolved or failed cases end in null, except a data URI with a bad escape, which throws.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader;

import com.atlassian.confluence.importexport.resource.DownloadResourceManager;
import com.atlassian.confluence.importexport.resource.DownloadResourceNotFoundException;
import com.atlassian.confluence.importexport.resource.DownloadResourceReader;
import com.atlassian.confluence.importexport.resource.UnauthorizedDownloadResourceException;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugin.servlet.DownloadException;
import com.atlassian.plugin.servlet.DownloadableResource;
import com.atlassian.plugin.webresource.PluginResourceLocator;
import com.atlassian.renderer.util.UrlUtil;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.net.URLCodec;

public class ConfluenceImageFetcher implements ImageFetcher {

	private static final Logger logger = Logger.getLogger(ConfluenceImageFetcher.class);

	private static final String DATA_PREFIX = "data:";

	private static final String FILE_PREFIX = "file:";

	/**
	 * The group is greedy, so with several "/_/" segments the match runs from the first "/s/" to
	 * the last "/_/", and replaceFirst swaps that whole span for one slash.
	 */
	private static final Pattern RESOURCE_PATH_PATTERN = Pattern.compile("/s/(.*)/_/");


	private final PluginResourceLocator pluginResourceLocator;

	private final DownloadResourceManager downloadResourceManager;




	public ConfluenceImageFetcher(PluginResourceLocator pluginResourceLocator, DownloadResourceManager downloadResourceManager) {
		this.pluginResourceLocator = pluginResourceLocator;
		this.downloadResourceManager = downloadResourceManager;
	}



	/**
	 * Returns a fully buffered stream for plugin resources, the reader's own stream for download
	 * resources, a buffered stream for data URIs, or null when no branch serves the URI.
	 */
	@Override
	public InputStream createImageInputStream(String uri) {
		String relativeUri = uri;
		if (relativeUri.startsWith(FILE_PREFIX)) {
			relativeUri = relativeUri.substring(FILE_PREFIX.length());
		}

		// replace /s/-yC_cIzoV7/_/ with just /
		Matcher matcher = RESOURCE_PATH_PATTERN.matcher(relativeUri);
		relativeUri = matcher.replaceFirst("/");

		// decode uri to be able to match download resource
		String decodedUri = relativeUri;
		try {
			// Decoding turns escapes such as %20 into characters before matching. On failure the
			// still-encoded relative URI is used.
			decodedUri = URLDecoder.decode(relativeUri, "UTF8");
		} catch (UnsupportedEncodingException e) {
			logger.error("Can't decode uri: {}", uri, e);
		}

		// Order matters: a URI the plugin locator accepts never reaches the download manager. The
		// data-URI test runs only when neither matcher accepts the decoded URI, and it checks the
		// original uri.
		if (pluginResourceLocator.matches(decodedUri)) {
			Map<String, String> queryParams = UrlUtil.getQueryParameters(decodedUri);
			decodedUri = stripQueryString(decodedUri);
			logger.debug("Downloading image via plugin resource locator uri: {}",decodedUri);
			DownloadableResource resource = pluginResourceLocator.getDownloadableResource(decodedUri, queryParams);
			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				resource.streamResource(outputStream);
				return new ByteArrayInputStream(outputStream.toByteArray());
			} catch (DownloadException e) {
				logger.warn("Can't create image input stream for {} [Plugin locator]: {}", decodedUri, e.getMessage());
				return null;
			}
		} else if (downloadResourceManager.matches(decodedUri)) {
			// The current thread's user goes into the lookup. An unauthorised or missing resource
			// makes getResourceReader return null rather than throw.
			String userName = AuthenticatedUserThreadLocal.getUsername();
			DownloadResourceReader downloadResourceReader = null;
			String strippedUri = stripQueryString(decodedUri);

			logger.debug("Downloading image via download resource manager uri: {}",strippedUri);
			downloadResourceReader = getResourceReader(decodedUri, userName, strippedUri);
			if (downloadResourceReader == null) { // lets try with the relative url instead
				// The second attempt uses the relative URI as it was before decoding, for both the
				// query parameters and the stripped path.
				strippedUri = stripQueryString(relativeUri);
				downloadResourceReader = getResourceReader(relativeUri, userName, strippedUri);
			}

			if (downloadResourceReader != null) {
				try {
					return downloadResourceReader.getStreamForReading();
				} catch (Exception e) {
					logger.warn("Can't create image input stream for {} [Download manager]: {}", decodedUri, e.getMessage());
					return null;
				}
			}
		} else if (uri.startsWith(DATA_PREFIX)) {
			return streamDataUrl(uri);
		}

		return null;
	}


	/**
	 * Cuts at the first '?', so "/download/a.png?version=2" becomes "/download/a.png". A '?' at
	 * index 0 is kept because the test is > 0.
	 */
	private String stripQueryString(String uri) {
		int queryIndex = uri.indexOf('?');
		if (queryIndex > 0) {
			uri = uri.substring(0, queryIndex);
		}
		return uri;
	}


	/**
	 * Not-authorised and not-found are logged and turned into a null reader, which is the signal
	 * createImageInputStream uses to try its fallback URI.
	 */
	private DownloadResourceReader getResourceReader(String uri, String userName, String strippedUri) {
		DownloadResourceReader downloadResourceReader = null;
		try {
			Map<String, String> params = UrlUtil.getQueryParameters(uri);
			downloadResourceReader = downloadResourceManager.getResourceReader(userName, strippedUri, params);
			logger.debug("Downloading image via download resource manager uri: {}, stripped uri: {}, params: {}, downloader class: {}", uri, strippedUri, params.toString(), downloadResourceReader.getClass().getName());
		} catch (UnauthorizedDownloadResourceException e) {
			logger.warn("Not authorized to download resource {}, reason: {}", uri, e.getMessage());
		} catch (DownloadResourceNotFoundException e) {
			logger.warn("Resource not found for {}, reason: {}", uri, e.getMessage());
		}
		return downloadResourceReader;
	}


	/**
	 * Splits at the first comma into a header and a payload. With a header ending in ";base64", as
	 * in "data:image/png;base64,...", the payload is Base64-decoded. Otherwise it is
	 * percent-decoded from its US-ASCII bytes, and a bad escape becomes an
	 * IllegalArgumentException.
	 */
	private InputStream streamDataUrl(String dataUrl) {
		int dataIndex = dataUrl.indexOf(',');
		String data = dataUrl.substring(dataIndex + 1);

		byte[] bytes;
		if (dataUrl.substring(0, dataIndex).endsWith(";base64")) {
			bytes = Base64.decodeBase64(data);
		} else {
			try {
				bytes = URLCodec.decodeUrl(StringUtils.getBytesUsAscii(data));
			} catch (DecoderException e) {
				throw new IllegalArgumentException("Invalid data URL: \"" + dataUrl + "\".", e);
			}
		}

		return new ByteArrayInputStream(bytes);
	}

}
