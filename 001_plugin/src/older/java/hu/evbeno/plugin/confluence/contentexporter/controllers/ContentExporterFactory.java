/*
 * Builds a fresh StandaloneContentExporter for each export. It works from the export parameters, a
 * renderer, the repositories handed to its constructor, and Confluence components looked up by
 * name in the container at call time. createContentExporter first collects those components and
 * the user bound to the calling thread. It then derives the base URL and web-app context path, and
 * from them builds a content fetcher and an image fetcher. Last, it hands these, a temporary
 * directory and version information to the exporter. The exporter is returned unstarted; this
 * class keeps no per-export state between calls.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.importexport.resource.DownloadResourceManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.trust.TrustedTokenFactory;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.webresource.PluginResourceLocator;
import com.atlassian.spring.container.ContainerManager;

import hu.evbeno.logger.api.Logger;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.StylesheetRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.AddonInfo;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriterFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.BootstrapUtils;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.ServerConnector;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneContentExporter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneContentFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.ConfluenceImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.imageloader.InternalHttpImageFetcher;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.service.ConfluenceContentService;

import java.io.File;
import java.io.Serializable;

/**
 * The fields are set once in the constructor and shared by every exporter this instance creates.
 */
public class ContentExporterFactory implements Serializable {

    private static final Logger logger = Logger.getLogger(ContentExporterFactory.class);

    private ExportProfileRepository profileRepository;
    private StylesheetRepository stylesheetRepository;
    private OutputWriterFactory outputWriterFactory;
    private ResourceLoader resourceLoader;
    private ConfluenceContentService confluenceContentService;
    private PageManager pageManager;
    private PermissionManager permissionManager;
    private ServerConnector serverConnector;

    /**
     * resourceLoader is stored, but createContentExporter passes a new StandaloneResourceLoader
     * instead of it.
     */
    public ContentExporterFactory(
            ExportProfileRepository profileRepository,
            StylesheetRepository stylesheetRepository,
            OutputWriterFactory outputWriterFactory,
            PageManager pageManager,
            PermissionManager permissionManager,
            ResourceLoader resourceLoader,
            ConfluenceContentService confluenceContentService,
            ServerConnector serverConnector) {

        this.profileRepository = profileRepository;
        this.stylesheetRepository = stylesheetRepository;
        this.outputWriterFactory = outputWriterFactory;
        this.resourceLoader = resourceLoader;
        this.confluenceContentService = confluenceContentService;
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
        this.serverConnector = serverConnector;
    }

    /**
     * Every call looks the components up again through ContainerManager rather than caching them,
     * so each exporter gets the instances current at the time of the call.
     */
    public ContentExporter createContentExporter(ExportParameters exportParameters, Renderer renderer) {
        BootstrapManager bootstrapManager =
                (BootstrapManager) ContainerManager.getComponent(
                        "bootstrapManager",
                        BootstrapManager.class);

        SettingsManager settingsManager =
                (SettingsManager) ContainerManager.getComponent(
                        "settingsManager",
                        SettingsManager.class);

        TrustedTokenFactory trustedTokenFactory =
                (TrustedTokenFactory) ContainerManager.getComponent(
                        "trustedTokenFactory",
                        TrustedTokenFactory.class);

        PluginResourceLocator pluginResourceLocator =
                (PluginResourceLocator) ContainerManager.getComponent(
                        "pluginResourceLocator",
                        PluginResourceLocator.class);

        DownloadResourceManager downloadResourceManager =
                (DownloadResourceManager) ContainerManager.getComponent(
                        "downloadResourceManager",
                        DownloadResourceManager.class);

        // These locals shadow the constructor-injected fields of the same name, so the content
        // fetcher built below receives the container's pageManager and permissionManager rather
        // than the fields.
        PageManager pageManager =
                (PageManager) ContainerManager.getComponent(
                        "pageManager",
                        PageManager.class);

        PermissionManager permissionManager =
                (PermissionManager) ContainerManager.getComponent(
                        "permissionManager",
                        PermissionManager.class);

        PluginAccessor pluginAccessor =
                (PluginAccessor) ContainerManager.getComponent(
                        "pluginAccessor",
                        PluginAccessor.class);

        // Captured on the calling thread, since the thread-local holds the user only there; the
        // content fetcher keeps this user for the rest of the export.
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();

        // Both values come from the live settings, so a base URL changed in global settings takes
        // effect for the next exporter created.
        final String baseUrl = getBaseUrl(settingsManager);
        final String contextPath = getContextPath(bootstrapManager);

        StandaloneContentFetcher standaloneContentFetcher =
                new StandaloneContentFetcher(
                        pageManager,
                        permissionManager,
                        confluenceContentService,
                        renderer,
                        baseUrl,
                        contextPath,
                        user);

        // The image fetcher is given two strategies: one resolves images through plugin and
        // download resources, and the other fetches over HTTP using the base URL, context path and
        // trusted tokens.
        StandaloneImageFetcher standaloneImageFetcher =
                new StandaloneImageFetcher(
                        baseUrl,
                        new ConfluenceImageFetcher(pluginResourceLocator, downloadResourceManager),
                        new InternalHttpImageFetcher(baseUrl, contextPath, trustedTokenFactory)
                );

        // The temporary directory is derived from the bootstrap manager, so the exporter writes
        // its intermediate files under the Confluence installation's own paths.
        File tempDirectory = BootstrapUtils.getTempDirectory(bootstrapManager);

        // The base URL is read from settings a second time for this argument, and isPre68() from
        // the injected serverConnector is passed through unchanged; the argument order must match
        // the StandaloneContentExporter constructor.
        ContentExporter contentExporter =
                new StandaloneContentExporter(
                        exportParameters,
                        profileRepository,
                        stylesheetRepository,
                        standaloneContentFetcher,
                        outputWriterFactory,
                        new StandaloneResourceLoader(),
                        tempDirectory,
                        new ServerAddonInfo(pluginAccessor),
                        standaloneImageFetcher,
                        settingsManager.getGlobalSettings().getBaseUrl(),
                        serverConnector.isPre68());

        // Java evaluates these arguments whatever the log level, so the bootstrap lookups and the
        // StaticHttpContext request access run on every call.
        logger.debug("Confluence home: {}", bootstrapManager.getLocalHome());
        logger.debug("Web app context path: {}", bootstrapManager.getWebAppContextPath());
        logger.debug("HttpContext context path: {}", new StaticHttpContext().getRequest().getContextPath());
        logger.debug("Base URL: {}", baseUrl);

        return contentExporter;
    }

    private String getBaseUrl(SettingsManager settingsManager) {
        return settingsManager.getGlobalSettings().getBaseUrl();
    }

    private String getContextPath(BootstrapManager bootstrapManager) {
        return bootstrapManager.getWebAppContextPath();
    }

    /**
     * Supplies the exporter with version information by looking up an installed plugin through the
     * PluginAccessor given when the exporter was built.
     */
    private static class ServerAddonInfo implements AddonInfo {

        private final PluginAccessor pluginAccessor;

        public ServerAddonInfo(PluginAccessor pluginAccessor) {
            this.pluginAccessor = pluginAccessor;
        }

        @Override
        public String getVersion() {
            // Looks up a plugin by this fixed key on every call and returns the version from its
            // plugin information; nothing is cached.
            Plugin plugin = pluginAccessor.getPlugin("com.metainf.confluence.plugin.pagetreeexporter.pagetree-word-exporter-plugin");
            return plugin.getPluginInformation().getVersion();
        }
    }
}
