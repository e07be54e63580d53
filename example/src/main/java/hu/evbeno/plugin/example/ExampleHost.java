/*
 * Assembles a local web server around the plug-in inside the constructor, in a fixed order. It
 * opens the connector to learn the real port, builds the site-backed host services from the loaded
 * folder, and registers them in a parent Spring context. It then loads the plug-in's context
 * beneath that parent, schedules the plug-in's jobs, mounts the servlets, and only then starts
 * Jetty. baseUrl, derived from the bound port, is shared by the host environment, the login
 * redirect check and the startup log. The sign-in filter sets the thread's user and active request
 * before every handler runs and clears them afterwards. close tears everything down with the web
 * server first and the database last.
 */
package hu.evbeno.plugin.example;

import com.atlassian.activeobjects.h2.H2ActiveObjects;
import com.atlassian.activeobjects.h2.H2PluginSettingsFactory;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.transaction.PlainTransactionTemplate;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.upm.api.license.PluginLicenseManager;

import host.ActiveRequest;
import host.HostEnvironment;
import host.HostKeyPair;
import host.InstalledPlugins;
import host.MacroRenderer;
import host.VelocityTemplateRenderer;
import host.site.SiteContentNameSearcher;
import host.site.SiteDownloadResourceManager;
import host.site.SiteLoader;
import host.site.SitePageManager;
import host.site.SitePageService;
import host.site.SitePermissionManager;
import host.site.SiteQueryTokenizer;
import host.site.SiteSpaceManager;
import host.site.SiteSpacePermissionManager;
import host.site.SiteSpaceService;
import host.site.SiteStore;
import host.site.SiteUser;
import host.site.SiteUserAccessor;
import host.site.SiteUserManager;

import hu.evbeno.plugin.confluence.contentexporter.RestResourceRoot;
import hu.evbeno.plugin.confluence.contentexporter.resource.AppConsts;
import hu.evbeno.plugin.confluence.contentexporter.exception.GlobalExceptionHandler;
import hu.evbeno.plugin.confluence.contentexporter.exception.ObjectMapperContextResolver;
import hu.evbeno.plugin.confluence.contentexporter.newcontrollers.AdminController;
import hu.evbeno.plugin.confluence.contentexporter.newcontrollers.ExportContentAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The example host: it does the host's part for the plug-in and no more. It loads a site folder
 * into the host stand-ins, starts the plug-in's Spring context as a child of the host's, and
 * serves on 127.0.0.1 the plug-in's REST resources (under /api), its admin servlet, its export
 * dialog action and a page view with the plug-in's web items. The user of a request is the one
 * named in its HTTP Basic user name (the password is not checked); a request without one is
 * anonymous.
 * <p>
 * Settings (command line {@code --name=value}, else system property {@code -Dname=value}):
 * {@code port} (default 8090; 0 takes a free one), {@code home} (default example-home),
 * {@code datacenter} (default false); the site folder is the first other argument.
 */
public final class ExampleHost implements AutoCloseable {

    /**
     * Loaded from the class path as a child of hostContext, so plug-in beans that need host
     * services find them in the parent.
     */
    public static final String PLUGIN_CONTEXT = "META-INF/spring/plugin-context.xml";
    public static final String ADMIN_PATH = "/admin";
    public static final String EXPORT_DIALOG_PATH = "/export-dialog";
    /** The export dialog action's view for a result: /gui/export/[result].vm */
    public static final String DIALOG_VIEWS = "/gui/export/";
    /**
     * Web item links in the descriptor are shown here after their "$page.id" is replaced with the
     * page's id.
     */
    public static final String PAGE_VIEW_PATH = "/pages/viewpage.action";
    /** The plug-in's descriptor: the host reads the web items from it. */
    public static final String PLUGIN_DESCRIPTOR = "atlassian-plugin.xml";
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes. The L on the first factor keeps the whole product in
     * long arithmetic.
     */
    static final long ATTACHMENT_MAX_SIZE = 100L * 1024 * 1024;
    /**
     * Period between runs of each scheduled job; the first run starts at once because the initial
     * delay is 0.
     */
    static final long CLEANER_PERIOD_MINUTES = 60;

    private static final Logger logger = LoggerFactory.getLogger(ExampleHost.class);
    /** Jersey warns that resources registered as instances are no providers: true, and meant. */
    private static final java.util.logging.Logger JERSEY_PROVIDERS = java.util.logging.Logger.getLogger("org.glassfish.jersey.internal.inject.Providers");

    static {
        // Runs once when the class loads, before any ResourceConfig is built. Holding the logger
        // in a static field keeps java.util.logging from dropping it and its level.
        JERSEY_PROVIDERS.setLevel(java.util.logging.Level.SEVERE);
    }

    /**
     * Started last in the constructor and stopped first in close, so requests never reach
     * half-built or closing contexts.
     */
    private final Server server;
    /**
     * File-backed H2 under home/database, so stored data survives restarts with the same home.
     */
    private final H2ActiveObjects database;
    /**
     * Holds the host beans; it must be refreshed before the plug-in context is created on top of
     * it.
     */
    private final GenericApplicationContext hostContext;
    private final ClassPathXmlApplicationContext plugin;
    /**
     * One daemon thread runs every scheduled job, so jobs never overlap, and it cannot keep the
     * JVM alive on its own.
     */
    private final ScheduledExecutorService scheduler;
    /**
     * Built from the port actually bound, so it is correct even when port 0 asked for a free one.
     */
    private final String baseUrl;
    private final HostEnvironment environment;
    private final SitePageManager pageManager;
    private final SitePermissionManager permissionManager;

    public static void main(String[] args) throws Exception {
        // Only arguments with both a leading "--" and an "=" become settings, e.g. "--port=9000"
        // gives port=9000. Anything else, including a bare "--datacenter", is taken as the site
        // folder, the last such argument wins, and it overrides -Dsite.
        Map<String, String> settings = new HashMap<>();
        String site = System.getProperty("site");
        for (String arg : args) {
            if (arg.startsWith("--") && arg.contains("=")) {
                settings.put(arg.substring(2, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                site = arg;
            }
        }
        if (site == null) {
            System.err.println("Usage: java -jar example-host.jar [--port=8090] [--home=example-home] [--datacenter=false] SITE_FOLDER");
            // Exit code 2 with a usage line when no site folder was given by argument or -Dsite.
            System.exit(2);
        }
        // A non-numeric port throws NumberFormatException here and ends startup.
        int port = Integer.parseInt(setting(settings, "port", "8090"));
        File home = new File(setting(settings, "home", "example-home"));
        boolean dataCenter = Boolean.parseBoolean(setting(settings, "datacenter", "false"));
        ExampleHost host = new ExampleHost(new File(site), home, port, dataCenter);
        // The hook closes the host when the JVM exits, for example on Ctrl-C.
        Runtime.getRuntime().addShutdownHook(new Thread(host::close));
        logger.info("Example host at {} (REST {}{}, admin {}{}, export dialog {}{}?pageId=..., page view {}{}?pageId=...)",
                host.getBaseUrl(), host.getBaseUrl(), RestResourceRoot.APPLICATION_PATH, host.getBaseUrl(), ADMIN_PATH,
                host.getBaseUrl(), EXPORT_DIALOG_PATH, host.getBaseUrl(), PAGE_VIEW_PATH);
        // Blocks the main thread until the server stops; the scheduler's daemon thread would not
        // keep the process running.
        host.server.join();
    }

    private static String setting(Map<String, String> settings, String name, String fallback) {
        // Precedence example: --port=9000 beats -Dport=9100, which beats the fallback 8090.
        return settings.getOrDefault(name, System.getProperty(name, fallback));
    }

    public ExampleHost(File site, File home, int port, boolean dataCenter) throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        // Opening the connector before the server starts binds the socket now, so getLocalPort
        // below returns the real port even for port 0.
        connector.open();
        server.addConnector(connector);
        baseUrl = "http://127.0.0.1:" + connector.getLocalPort();

        // 1. the host stand-ins over the site folder
        Files.createDirectories(home.toPath().resolve("temp")); // a host home holds a temp folder
        // The one store that every site-based manager and service below reads, as does the sign-in
        // filter.
        SiteStore store = SiteLoader.load(site.toPath());
        // Receives baseUrl, and shownPage later asks it for the login URI, so sign-in redirects
        // point back at this server.
        environment = new HostEnvironment(home, baseUrl, "", ATTACHMENT_MAX_SIZE);
        environment.setClustered(dataCenter);
        database = new H2ActiveObjects("jdbc:h2:file:" + new File(home, "database/h2").getAbsolutePath());
        MacroRenderer renderer = new MacroRenderer();
        VelocityTemplateRenderer templateRenderer = new VelocityTemplateRenderer(ExampleHost.class.getClassLoader());
        permissionManager = new SitePermissionManager(store);
        pageManager = new SitePageManager(store);
        InstalledPlugins plugins = new InstalledPlugins();
        // Falls back to "dev" when the package has no Implementation-Version in its manifest, as
        // when running from plain class folders.
        plugins.install(AppConsts.SERVER_PLUGIN_KEY,
                Objects.requireNonNullElse(AppConsts.class.getPackage().getImplementationVersion(), "dev"));

        // 2. the plug-in's context as a child of the host's
        hostContext = new GenericApplicationContext();
        // Each object is registered as a ready singleton under its class's fully qualified name,
        // so the plug-in context receives these exact instances by type. Two objects of one class
        // would collide on the same name.
        for (Object bean : new Object[]{environment, database, new H2PluginSettingsFactory(database),
                new PlainTransactionTemplate(), renderer, templateRenderer, plugins, new PluginLicenseManager(), new HostKeyPair(),
                pageManager, new SitePageService(store), new SiteSpaceManager(store), new SiteSpaceService(store),
                permissionManager, new SiteSpacePermissionManager(store), new SiteUserAccessor(store),
                new SiteUserManager(store), new SiteContentNameSearcher(store), new SiteQueryTokenizer(),
                new SiteDownloadResourceManager(store, "")}) {
            hostContext.getBeanFactory().registerSingleton(bean.getClass().getName(), bean);
        }
        // The parent must be refreshed before the child context below is built, because the child
        // resolves host beans from it as it starts.
        hostContext.refresh();
        // This constructor refreshes the plug-in context at once, creating its beans against the
        // host beans above.
        plugin = new ClassPathXmlApplicationContext(new String[]{PLUGIN_CONTEXT}, hostContext);

        // 6. the plug-in's macros and its scheduled job
        plugin.getBeansOfType(Macro.class).forEach(renderer::register);
        // A named daemon thread, so a stuck job shows up as "scheduled-jobs" in thread dumps.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "scheduled-jobs");
            thread.setDaemon(true);
            return thread;
        });
        // An empty request object shared by every run of every job.
        JobRunnerRequest request = new JobRunnerRequest() {
        };
        // Each JobRunner bean is scheduled at a fixed rate: once immediately, then every
        // CLEANER_PERIOD_MINUTES minutes, with its bean name used in the error log.
        plugin.getBeansOfType(JobRunner.class).forEach((name, job) -> scheduler.scheduleAtFixedRate(() -> {
            // Catching here matters: an exception escaping a scheduleAtFixedRate task cancels all
            // of that task's later runs. Errors other than RuntimeException still do.
            try {
                job.runJob(request);
            } catch (RuntimeException e) {
                logger.error("Job {} failed", name, e);
            }
        }, 0, CLEANER_PERIOD_MINUTES, TimeUnit.MINUTES));

        // 3. the REST resources, 4. the admin servlet, the export dialog and the page view, 5. sign-in
        ResourceConfig rest = new ResourceConfig()
                .property(ServerProperties.WADL_FEATURE_DISABLE, true)
                .registerInstances(new HashSet<>(plugin.getBeansWithAnnotation(jakarta.ws.rs.Path.class).values()))
                .register(GlobalExceptionHandler.class)
                .register(ObjectMapperContextResolver.class)
                .register(JacksonFeature.class)
                .register(MultiPartFeature.class)
                .register(MultipartFormReader.class);
        // No sessions: the user is rebuilt from the Authorization header on every request by the
        // filter below.
        ServletContextHandler web = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        // The filter covers every path but only REQUEST dispatches, so forwards and error
        // dispatches do not sign in again.
        web.addFilter(new FilterHolder(signIn(store)), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Every REST resource lives under the plug-in's application path, e.g. baseUrl +
        // APPLICATION_PATH + "/stylesheets".
        web.addServlet(new ServletHolder(new JerseyServlet(new ApplicationHandler(rest))), RestResourceRoot.APPLICATION_PATH + "/*");
        // The plug-in's AdminController bean serves /admin directly, with the user set by the
        // filter.
        web.addServlet(new ServletHolder(plugin.getBean(AdminController.class)), ADMIN_PATH);
        web.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                ExportContentAction action = plugin.getBean(ExportContentAction.class);
                // When the action needs no view permission, shownPage checks only that the page
                // exists.
                Page page = shownPage(req, resp, action.isViewPermissionRequired());
                if (page == null) {
                    return;
                }
                // The page is set before openDialog so the action decides the result for this
                // page.
                action.setPage(page);
                // Without a format parameter the action keeps whatever format it already holds.
                if (req.getParameter("format") != null) {
                    action.setFormat(req.getParameter("format"));
                }
                // The returned result names the view; a result of "input", for example, renders
                // /gui/export/input.vm.
                String result = action.openDialog();
                Map<String, Object> context = new HashMap<>();
                context.put("action", action);
                // An instance is exposed as $esc so templates can reach StringEscapeUtils'
                // escaping methods.
                context.put("esc", new StringEscapeUtils());
                resp.setContentType("text/html;charset=utf-8");
                templateRenderer.render(DIALOG_VIEWS + result + ".vm", context, resp.getWriter());
            }
        }), EXPORT_DIALOG_PATH);
        // The descriptor is read once at startup, so changes to its web items need a restart.
        List<WebItem> webItems = webItems(plugin.getClassLoader());
        web.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // The page view always demands view permission, unlike the export dialog.
                Page page = shownPage(req, resp, true);
                if (page == null) {
                    return;
                }
                PageContext display = page.toPageContext();
                // Renders macros for display output rather than another output type.
                display.setOutputType("display");
                // Escaped once and used in both the title element and the heading.
                String title = StringEscapeUtils.escapeHtml4(page.getTitle());
                StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"en\">\n<head><meta charset=\"utf-8\"><title>")
                        .append(title).append("</title></head>\n<body>\n<h1>").append(title).append("</h1>\n<ul id=\"page-tools\">\n");
                for (WebItem item : webItems) {
                    // Conditions are evaluated on every request, for this page and the signed-in
                    // user.
                    if (item.shouldDisplay(plugin, page)) {
                        // "$page.id" in the link becomes the numeric id, e.g.
                        // "/export-dialog?pageId=$page.id" becomes "/export-dialog?pageId=42". The
                        // result is HTML-escaped, so "&" is written as "&amp;", which browsers
                        // decode back in href.
                        html.append("<li><a href=\"").append(StringEscapeUtils.escapeHtml4(item.link.replace("$page.id", String.valueOf(page.getId()))))
                                .append("\">").append(StringEscapeUtils.escapeHtml4(item.name)).append("</a></li>\n");
                    }
                }
                // The renderer's output is HTML and goes in unescaped, unlike the title and item
                // names.
                html.append("</ul>\n<div id=\"main-content\">").append(renderer.render(page, new DefaultConversionContext(display)))
                        .append("</div>\n</body>\n</html>\n");
                resp.setContentType("text/html;charset=utf-8");
                resp.getWriter().write(html.toString());
            }
        }), PAGE_VIEW_PATH);
        web.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // getRemoteUser is non-null only when the sign-in filter wrapped the request for a
                // known user; otherwise the 401 challenge prompts the browser for a user name.
                if (req.getRemoteUser() == null) {
                    resp.setHeader("WWW-Authenticate", "Basic realm=\"example host\", charset=\"UTF-8\"");
                    resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                } else {
                    String returnTo = req.getParameter("returnTo");
                    resp.sendRedirect(returnTo != null && returnTo.startsWith(baseUrl + "/") ? returnTo : baseUrl + ADMIN_PATH);
                }
            }
        }), HostEnvironment.LOGIN_PATH);
        server.setHandler(web);
        // Started only after every filter and servlet is registered, so no request sees a partial
        // setup.
        server.start();
    }

    /**
     * @return the page named by the request's pageId that the signed-in user may be shown; null
     *         after answering 404 (unknown or malformed id), a sign-in redirect (anonymous) or 403
     */
    private Page shownPage(HttpServletRequest req, HttpServletResponse resp, boolean viewPermissionRequired) throws IOException {
        String pageId = req.getParameter("pageId");
        // One to eighteen digits always fits a long, since Long.MAX_VALUE has nineteen digits, so
        // parseLong cannot overflow. Negative, empty or non-numeric ids skip the lookup and get
        // 404.
        Page page = pageId != null && pageId.matches("\\d{1,18}") ? pageManager.getPage(Long.parseLong(pageId)) : null;
        if (page == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        // For an anonymous request AuthenticatedUserThreadLocal.get() is null, and that null is
        // what the permission manager is asked about.
        if (viewPermissionRequired && !permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
            if (AuthenticatedUserThreadLocal.get() == null) {
                // The return URI rebuilds the current URL with its query, so after sign-in the
                // login servlet sends the user back to the same page.
                resp.sendRedirect(environment.getLoginUri(URI.create(req.getRequestURL() + "?" + req.getQueryString())).toString());
            } else {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            }
            return null;
        }
        return page;
    }

    /**
     * A web item of the plug-in's descriptor: shown where all its conditions pass.
     */
    private record WebItem(String name, String link, List<Map.Entry<Class<?>, Map<String, String>>> conditions) {

        /**
         * An item is shown only if every condition passes, and an item with no conditions is
         * always shown. Each condition bean is fetched from the plug-in context by class and
         * re-initialised with its declared params before every check.
         */
        boolean shouldDisplay(ClassPathXmlApplicationContext plugin, Page page) {
            for (Map.Entry<Class<?>, Map<String, String>> declared : conditions) {
                BaseConfluenceCondition condition = (BaseConfluenceCondition) plugin.getBean(declared.getKey());
                condition.init(declared.getValue());
                // The only context the condition receives is the page under PAGE.
                if (!condition.shouldDisplay(Map.of(BaseConfluenceCondition.PAGE, page))) {
                    return false;
                }
            }
            return true;
        }
    }

    private static List<WebItem> webItems(ClassLoader pluginClassLoader) throws Exception {
        List<WebItem> items = new ArrayList<>();
        try (InputStream in = pluginClassLoader.getResourceAsStream(PLUGIN_DESCRIPTOR)) {
            // A plug-in without a descriptor simply gets no web items.
            if (in == null) {
                return items;
            }
            // Matches web-item elements at any depth, in document order, which is the order of the
            // page's tool list.
            NodeList itemNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("web-item");
            for (int i = 0; i < itemNodes.getLength(); i++) {
                Element item = (Element) itemNodes.item(i);
                List<Map.Entry<Class<?>, Map<String, String>>> conditions = new ArrayList<>();
                // Also matches condition elements nested at any depth inside the item.
                NodeList conditionNodes = item.getElementsByTagName("condition");
                for (int j = 0; j < conditionNodes.getLength(); j++) {
                    Element condition = (Element) conditionNodes.item(j);
                    Map<String, String> params = new HashMap<>();
                    NodeList paramNodes = condition.getElementsByTagName("param");
                    for (int k = 0; k < paramNodes.getLength(); k++) {
                        // A param without a name or value attribute yields "" under DOM rules.
                        // With duplicate names the later param wins.
                        params.put(((Element) paramNodes.item(k)).getAttribute("name"), ((Element) paramNodes.item(k)).getAttribute("value"));
                    }
                    // Loads and initialises the condition class through the plug-in's loader. An
                    // unknown class throws ClassNotFoundException and aborts the constructor.
                    conditions.add(Map.entry(Class.forName(condition.getAttribute("class"), true, pluginClassLoader), params));
                }
                // Uses the trimmed text of the item's first link element.
                items.add(new WebItem(item.getAttribute("name"), item.getElementsByTagName("link").item(0).getTextContent().trim(), conditions));
            }
        }
        return items;
    }

    /**
     * Signs in the user named in the request's HTTP Basic user name, for the request's thread.
     */
    private static Filter signIn(SiteStore store) {
        return (request, response, chain) -> {
            HttpServletRequest req = (HttpServletRequest) request;
            String name = basicUserName(req.getHeader("Authorization"));
            // Looked up even when no user name was sent; the checks below decide between anonymous
            // and rejected.
            SiteUser user = store.getUserByName(name);
            // A named but unknown user gets 401 with a challenge and never reaches the chain. A
            // request with no name proceeds anonymously.
            if (name != null && user == null) {
                ((HttpServletResponse) response).setHeader("WWW-Authenticate", "Basic realm=\"example host\", charset=\"UTF-8\"");
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unknown user " + name);
                return;
            }
            // The wrapper overrides only getRemoteUser; everything else is delegated to the
            // original request.
            HttpServletRequest signedIn = user == null ? req : new HttpServletRequestWrapper(req) {
                @Override
                public String getRemoteUser() {
                    return name;
                }
            };
            // Both thread-locals are set before the chain and cleared in finally, so a pooled
            // thread never carries a user into its next request.
            AuthenticatedUserThreadLocal.set(user);
            ActiveRequest.set(signedIn);
            try {
                chain.doFilter(signedIn, response);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
                ActiveRequest.clear();
            }
        };
    }

    static String basicUserName(String authorization) {
        // The scheme match ignores case, so "basic " works too; any other scheme, or no header,
        // means anonymous.
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        // For credentials "alice:secret" the name is "alice". Text that is not valid Base64 makes
        // the decoder throw IllegalArgumentException out of the filter.
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        // With no colon, the whole decoded text is the name. An empty name returns null and the
        // request is anonymous.
        String name = colon < 0 ? credentials : credentials.substring(0, colon);
        return name.isEmpty() ? null : name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void close() {
        try {
            // Stopping the web server comes first, so no request is running while the contexts and
            // database close. A failure is only logged, so the later steps still run.
            server.stop();
        } catch (Exception e) {
            logger.warn("Stopping the web server failed", e);
        }
        // shutdownNow interrupts a job that is running and drops pending runs.
        scheduler.shutdownNow();
        // The plug-in context closes before its parent, because its beans may still use host beans
        // while they shut down.
        plugin.close();
        hostContext.close();
        try {
            // The database closes last, after every bean that might use it is gone.
            database.close();
        } catch (Exception e) {
            logger.warn("Closing the database failed", e);
        }
    }
}
