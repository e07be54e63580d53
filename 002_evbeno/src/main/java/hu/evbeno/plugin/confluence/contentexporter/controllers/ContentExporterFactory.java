/*
 * Builds a fresh StandaloneContentExporter for each export request by combining the Confluence
 * services injected once through the constructor with values read at call time: the current user
 * from the thread-local, the global base URL, the web-app context path and the bootstrap temp
 * directory. The content fetcher receives page, permission and content services plus the caller's
 * renderer. The image fetcher combines a fetcher for Confluence download resources with one for
 * external HTTP images. ServerAddonInfo supplies the plugin version to the exporter. Callers must
 * be on a thread with an authenticated user and an active HTTP request, because both are read
 * directly during construction and logging.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.confluence.importexport.resource.DownloadResourceManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.ApplicationProperties;

import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.AddonInfo;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriterFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.BootstrapUtils;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.ServerConnector;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneContentExporter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneContentFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.ConfluenceImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.ExternalHttpImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.service.ConfluenceContentService;

import java.io.File;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentExporterFactory implements Serializable {

	private static final Logger logger = LoggerFactory.getLogger(ContentExporterFactory.class);

	/**
	 * Every collaborator is transient, so serializing the factory writes none of them. They are
	 * assigned only in the constructor and shared by all createContentExporter calls.
	 */
	private final transient ExportProfileRepository profileRepository;
	private final transient StylesheetRepository stylesheetRepository;
	private final transient OutputWriterFactory outputWriterFactory;
	private final transient ConfluenceContentService confluenceContentService;
	private final transient ServerConnector serverConnector;
	private final transient ApplicationProperties applicationProperties;
	private final transient ContextPathHolder contextPathHolder;
	private final transient GlobalSettingsManager settingsManager;
	private final transient BootstrapManager bootstrapManager;
	private final transient DownloadResourceManager downloadResourceManager;
	private final transient PluginAccessor pluginAccessor;
	private final transient PageManager pageManager;
	private final transient PermissionManager permissionManager;

	public ContentExporterFactory(ExportProfileRepository profileRepository,
			StylesheetRepository stylesheetRepository, OutputWriterFactory outputWriterFactory, ConfluenceContentService confluenceContentService,
			ServerConnector serverConnector, ApplicationProperties applicationProperties, ContextPathHolder contextPathHolder,
			GlobalSettingsManager settingsManager, BootstrapManager bootstrapManager, DownloadResourceManager downloadResourceManager,
			PageManager pageManager, PermissionManager permissionManager, PluginAccessor pluginAccessor) {
		this.profileRepository = profileRepository;
		this.stylesheetRepository = stylesheetRepository;
		this.outputWriterFactory = outputWriterFactory;
		this.confluenceContentService = confluenceContentService;
		this.pageManager = pageManager;
		this.permissionManager = permissionManager;
		this.serverConnector = serverConnector;
		this.applicationProperties = applicationProperties;
		this.contextPathHolder = contextPathHolder;
		this.settingsManager = settingsManager;
		this.bootstrapManager = bootstrapManager;
		this.downloadResourceManager = downloadResourceManager;
		this.pluginAccessor = pluginAccessor;
	}

	/**
	 * Each call builds new fetchers and a new exporter, so no per-export state leaks between
	 * calls. Only the injected services are shared.
	 */
	public ContentExporter createContentExporter(ExportParameters exportParameters, Renderer renderer) {
		// Taken from the thread-local of the current request. The content fetcher uses this user,
		// so the export sees pages as that user.
		final ConfluenceUser user = AuthenticatedUserThreadLocal.get();

		// The same base URL is passed to both fetchers to resolve links and images. The exporter
		// also gets it, read again from the global settings.
		final String baseUrl = getBaseUrl();

		String contextPath = getContextPath();

		final StandaloneContentFetcher standaloneContentFetcher = new StandaloneContentFetcher(pageManager, permissionManager,
				confluenceContentService, renderer, baseUrl, contextPath, user);

		// Wraps the base URL with two image sources: Confluence-served resources through the
		// download resource manager, and external images over HTTP.
		final StandaloneImageFetcher standaloneImageFetcher = new StandaloneImageFetcher(baseUrl, new ConfluenceImageFetcher(
				downloadResourceManager), new ExternalHttpImageFetcher());

		// Exporter working files go under the temp directory resolved from the bootstrap manager.
		final File tempDirectory = BootstrapUtils.getTempDirectory(bootstrapManager);

		// Arguments are positional, so their order must match the StandaloneContentExporter
		// constructor. The user key is read from the thread-local user again, which requires a
		// logged-in user. The isPre68 flag from the server connector is forwarded as-is.
		final ContentExporter contentExporter = new StandaloneContentExporter(exportParameters, profileRepository, stylesheetRepository,
				standaloneContentFetcher, outputWriterFactory, new StandaloneResourceLoader(), tempDirectory, new ServerAddonInfo(
						pluginAccessor), standaloneImageFetcher, settingsManager
				.getGlobalSettings().getBaseUrl(), serverConnector.isPre68(), AuthenticatedUserThreadLocal.get().getKey()
				.getStringValue(), null);

		// Log arguments are evaluated even when debug logging is off, so the home-directory,
		// context-path and active-request lookups run on every call.
		logger.debug("Confluence home: {}", applicationProperties.getLocalHomeDirectory());
		logger.debug("Web app context path: {}", getContextPath());
		// Reads the context path from the live HTTP request, which can be compared with the
		// ContextPathHolder value logged above.
		logger.debug("HttpContext context path: {}", new StaticHttpContext().getActiveRequest().getContextPath());
		logger.debug("Base URL: {}", baseUrl);

		return contentExporter;
	}

    private String getBaseUrl() {
        return settingsManager.getGlobalSettings().getBaseUrl();
    }

    private String getContextPath() {
        return contextPathHolder.getContextPath();
    }

    /**
     * Implements the version lookup for the exporter. Each getVersion call asks PluginAccessor for
     * the plugin under a fixed key and returns the version from its plugin information.
     */
    private static class ServerAddonInfo implements AddonInfo {

		private final PluginAccessor pluginAccessor;

		public ServerAddonInfo(PluginAccessor pluginAccessor) {
			this.pluginAccessor = pluginAccessor;
		}

		@Override
		public String getVersion() {
			// The plugin key is split across two literals that the compiler joins into one
			// constant.
			final Plugin plugin = pluginAccessor.getPlugin("com.metainf.confluence.plugin.pagetreeexporter" +
					".pagetree-word-exporter-plugin");
			return plugin.getPluginInformation().getVersion();
		}
	}
}
