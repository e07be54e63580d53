/*
 * Fetches an image from the Confluence server over HTTP, with a request built by the trusted-token
 * authenticator. getAbsoluteUrl turns the URI into a full URL, which is query-encoded unless it
 * already carries escapes. The request is sent with a fresh HttpClient. A 200 response comes back
 * as an in-memory stream, and other statuses or request failures give null. A bad URL or a missing
 * authenticator throws instead.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader;

import com.atlassian.confluence.security.trust.TrustedTokenFactory;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.http.httpclient.TrustedTokenAuthenticator;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.io.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;

public class InternalHttpImageFetcher implements ImageFetcher {

	private static final Logger logger = Logger.getLogger(InternalHttpImageFetcher.class);


	/**
	 * Set only by the three-argument constructor; with the two-argument one it stays null.
	 */
	private TrustedTokenAuthenticator trustedTokenAuthenticator;


	private String baseUrl;

	private String contextPath;




	/**
	 * @param baseUrl confluence server URI formatted like: http[s]://[host-name][:port]
	 * @param contextPath confluence context-path (could be <b>''</b> or <b>cnt</b>)
	 */
	public InternalHttpImageFetcher(String baseUrl, String contextPath) {
		this.baseUrl = baseUrl;
		this.contextPath = contextPath;
	}


	/**
	 *
	 * @param baseUrl confluence server URI formatted like: http[s]://[host-name][:port]
	 * @param contextPath confluence context-path
	 * @param trustedTokenFactory TrustedTokenFactory
	 */
	public InternalHttpImageFetcher(String baseUrl, String contextPath, TrustedTokenFactory trustedTokenFactory) {
		this(baseUrl, contextPath);
		this.trustedTokenAuthenticator = new TrustedTokenAuthenticator(trustedTokenFactory);
	}



	@Override
	public InputStream createImageInputStream(String uri) {
		String absoluteUrl = getAbsoluteUrl(uri);
		String url;

		try {
			String decodedUrl = URLDecoder.decode(absoluteUrl, StandardCharsets.UTF_8.name());
			// Decoding is a probe. If it changes nothing, as for "/a b.png", the query parameters
			// get encoded. If it changes something, as for "/a%20b.png", the URL is used as is.
			boolean isEncoded = !absoluteUrl.equals(decodedUrl);

			if(!isEncoded)
				url = HttpUtil.encodeQueryParams(absoluteUrl);
			else
				url = absoluteUrl;

		}
		catch (UnsupportedEncodingException | MalformedURLException e) {
			logger.error("Invalid url: {}", absoluteUrl, e);
			throw new IllegalArgumentException(e);
		}


		logger.debug("Internal HTTP image fetcher {} -> {}", uri, absoluteUrl);

		HttpClient client;
		HttpMethod method;
		try {
			client = new HttpClient();
			// If the authenticator was never created, this call throws NullPointerException, which
			// is rethrown as TrustedKeyMissingException.
			method = trustedTokenAuthenticator.makeMethod(client, url);
		}
		catch (NullPointerException e) {
			String message = String.format("Can't create trusted method for %s [Internal HTTP]", uri);
			logger.error(message , e);
			throw new TrustedKeyMissingException(message, e);
		}

		try {

			// Without this header the request is still sent; the warning only records it.
			if (method.getRequestHeader("X-Seraph-Trusted-App-ID") == null) {
				logger.warn("Can't get trusted token for user {}!", AuthenticatedUserThreadLocal.getUsername());
			}
			int statusCode = client.executeMethod(method);
			if (statusCode == HttpStatus.SC_OK) {
				return new ByteArrayInputStream(method.getResponseBody());
			} else {
				logger.debug("Received HTTP status code: {}", statusCode);
			}

		} catch (Exception e) {
			logger.warn("Can't create image input stream for {} [Internal HTTP]: {}", uri, e.getMessage());
		} finally {
			try {
				// The connection is released on every path, and on success the body has already
				// been copied into memory.
				method.releaseConnection();
			} catch (Exception ignore) {
			}
		}
		return null;
	}


	/**
	 * generate absolute URL
	 * @param uri URL to build absolute url from
	 * @return absolute url
	 */
	String getAbsoluteUrl(String uri) {
		// With contextPath "/cnt", "/cnt/download/x.png" becomes baseUrl + "/download/x.png". A
		// URI not starting with the context path is appended unchanged, and an empty contextPath
		// removes nothing.
		if (uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}

		return baseUrl + uri;
	}



}
