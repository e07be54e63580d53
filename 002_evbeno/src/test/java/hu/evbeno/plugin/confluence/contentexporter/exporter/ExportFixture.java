/*
 * Builds a harness that loads a site from test resources and wires the plug-in's repositories,
 * output writers and exporter factory against an in-memory H2 database and one host environment,
 * then drives exports through the executor. The constructor also puts the signed-in user and the
 * active request into thread-local state, and close clears that state along with the executor and
 * the database, so each instance belongs to one test thread. Callers build parameters with
 * parameters or handbookWithOptions, turn them into an exporter with create, and then either
 * inspect what run returns or take the file from export. The profile repository is wrapped in a
 * proxy, so tests can hook onProfileRead into every call on it.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import com.atlassian.activeobjects.h2.H2ActiveObjects;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.sal.api.transaction.PlainTransactionTemplate;

import host.ActiveRequest;
import host.HostEnvironment;
import host.InstalledPlugins;
import host.MacroRenderer;
import host.site.SiteDownloadResourceManager;
import host.site.SiteLoader;
import host.site.SitePageManager;
import host.site.SitePermissionManager;
import host.site.SiteSpaceManager;
import host.site.SiteStore;

import hu.evbeno.plugin.confluence.contentexporter.controllers.ContentExporterFactory;
import hu.evbeno.plugin.confluence.contentexporter.controllers.CustomFieldMacro;
import hu.evbeno.plugin.confluence.contentexporter.controllers.PageBottomMacro;
import hu.evbeno.plugin.confluence.contentexporter.controllers.PageBreakMacro;
import hu.evbeno.plugin.confluence.contentexporter.dao.ExportProfileRepository;
import hu.evbeno.plugin.confluence.contentexporter.dao.standalone.ExportProfileDao;
import hu.evbeno.plugin.confluence.contentexporter.dao.standalone.FontDao;
import hu.evbeno.plugin.confluence.contentexporter.dao.standalone.FontRepositoryImpl;
import hu.evbeno.plugin.confluence.contentexporter.dao.standalone.StylesheetDao;
import hu.evbeno.plugin.confluence.contentexporter.dao.standalone.StylesheetRepositoryImpl;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriterFactory;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.ServerConnector;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportType;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;
import hu.evbeno.plugin.confluence.contentexporter.model.HeaderFooter;
import hu.evbeno.plugin.confluence.contentexporter.model.Margin;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.PageOrientation;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSettings;
import hu.evbeno.plugin.confluence.contentexporter.model.PageSize;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;
import hu.evbeno.plugin.confluence.contentexporter.model.TocMode;
import hu.evbeno.plugin.confluence.contentexporter.model.Unit;
import hu.evbeno.plugin.confluence.contentexporter.resource.AppConsts;
import hu.evbeno.plugin.confluence.contentexporter.service.ConfluenceContentService;
import hu.evbeno.plugin.confluence.contentexporter.service.DocWriterDelegateServiceImpl;
import hu.evbeno.plugin.confluence.contentexporter.service.ExportExecutorService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

/**
 * The host stand-ins over the test site (src/test/resources/export-site) and the plug-in's export
 * classes, connected as the plug-in context connects them. Exports run as ExportController runs
 * them once the licence check has passed.
 */
final class ExportFixture implements AutoCloseable {

    /**
     * Host base URL. Absolute links in an export start with it, and tests compare wiki links
     * against it.
     */
    static final String BASE_URL = "http://wiki.test";

    final SiteStore store;
    final HostEnvironment host;
    /**
     * The nanoTime suffix gives each fixture its own in-memory database, so two fixtures open in
     * one test do not share stylesheets, fonts or profiles.
     */
    final H2ActiveObjects database = new H2ActiveObjects("jdbc:h2:mem:export" + System.nanoTime());
    final MacroRenderer renderer = new MacroRenderer();
    final SitePermissionManager permissionManager;
    final ConfluenceContentService contentService;
    final StylesheetRepositoryImpl stylesheets;
    final FontRepositoryImpl fonts;
    final ExportProfileRepository profiles;
    /**
     * Runs before every method called through the profiles proxy, saves included, and does nothing
     * by default. Tests replace it to sample the exporter's progress while an export runs.
     */
    Runnable onProfileRead = () -> {
    };
    final ContentExporterFactory factory;
    /**
     * Queues and executes exporters by their export id; close destroys it.
     */
    final ExportExecutorService executor = new ExportExecutorService(new PlainTransactionTemplate());

    ExportFixture(Path home, String userName) throws Exception {
        // getResource returns null when the directory is missing from the test classpath, and this
        // line then throws NullPointerException.
        store = SiteLoader.load(Path.of(ExportFixture.class.getResource("/export-site").toURI()));
        // the host's home has a temp folder, in which the plug-in makes its own
        host = new HostEnvironment(Files.createDirectories(home.resolve("temp")).getParent().toFile(), BASE_URL, "", 1 << 20);
        // The same permission manager backs the content service and the factory, so page selection
        // and export apply the same visibility checks.
        permissionManager = new SitePermissionManager(store);
        contentService = new ConfluenceContentService(new SiteSpaceManager(store), permissionManager);
        // Stylesheets and fonts are stored in this fixture's database through their DAOs.
        stylesheets = new StylesheetRepositoryImpl(host, new StylesheetDao(host, database));
        fonts = new FontRepositoryImpl(host, new FontDao(host, database));
        // the plug-in context creates this package-private repository by reflection too
        Constructor<?> profileRepository = Class.forName(ExportProfileDao.class.getPackageName() + ".ExportProfileRepositoryImpl")
                .getDeclaredConstructors()[0];
        // The class is package-private, so its constructor needs setAccessible. The arguments must
        // match the first declared constructor, which is assumed to take the host and the DAO.
        profileRepository.setAccessible(true);
        ExportProfileRepository storedProfiles = (ExportProfileRepository) profileRepository.newInstance(host,
                new ExportProfileDao(host, database));
        // every read of a profile also runs onProfileRead (the exporter reads it before each page)
        profiles = (ExportProfileRepository) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ExportProfileRepository.class}, (proxy, method, args) -> {
                    // The hook runs before the call is delegated, so it sees the state from just
                    // before each repository call.
                    onProfileRead.run();
                    try {
                        return method.invoke(storedProfiles, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the repository's own exception instead of the reflection
                        // wrapper. A checked exception that the interface method does not declare
                        // still reaches callers as UndeclaredThrowableException.
                        throw e.getCause();
                    }
                });
        // The writers get the proxied repository, so profile calls made while pages are written
        // also trigger onProfileRead.
        OutputWriterFactory writers = new OutputWriterFactory(fonts, profiles, new StandaloneResourceLoader(),
                new DocWriterDelegateServiceImpl());
        InstalledPlugins plugins = new InstalledPlugins();
        plugins.install(AppConsts.SERVER_PLUGIN_KEY, "1.0.0");
        // The same host object fills four of the factory's host-service parameters.
        factory = new ContentExporterFactory(profiles, stylesheets, writers, contentService, new ServerConnector(), host, host,
                host, host, new SiteDownloadResourceManager(store, ""), new SitePageManager(store), permissionManager,
                plugins);
        // The exporter renders page bodies through this renderer, so these macro names resolve
        // during export.
        renderer.register("export-custom-field", new CustomFieldMacro());
        renderer.register("page-bottom", new PageBottomMacro());
        renderer.register("page-break", new PageBreakMacro());
        // the request thread: the signed-in user and the request the host is serving
        AuthenticatedUserThreadLocal.set(store.getUserByName(userName));
        // The request proxy answers an empty string to getContextPath and null to every other
        // method. A method that returns a primitive would throw NullPointerException on that null.
        ActiveRequest.set((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getContextPath") ? "" : null));
    }

    /** A TREE export of the given pages below root. */
    static ExportParameters parameters(OutputFormat format, long root, Long... selected) {
        ExportParameters parameters = new ExportParameters(root, format);
        parameters.setExportType(ExportType.TREE);
        // Copied into an ArrayList so later code can change the selection. List.of throws on a
        // null id.
        parameters.setSelectedContentIdList(new ArrayList<>(List.of(selected)));
        return parameters;
    }

    /** The whole handbook with every option the writers read. */
    ExportParameters handbookWithOptions(OutputFormat format) throws IOException {
        // Root 100 and its five pages, which the format tests expect in this order.
        ExportParameters parameters = parameters(format, 100, 100L, 101L, 102L, 103L, 104L);
        // Site pages 200 and 201 serve as the covers, which is why the HTML archive holds
        // page200.html and page201.html.
        parameters.setFrontCover(200L);
        parameters.setBackCover(201L);
        parameters.setTableOfContents(true);
        parameters.setTocTitle("Contents of the handbook");
        parameters.setTocMode(TocMode.HIERARCHICAL);
        // The bracketed fields are filled at export time, for example [PAGE_NO] and
        // [TOTAL_PAGE_NO] become "Page 2 of 6" on the contents page of the six-page PDF.
        parameters.setHeaderFooters(new ArrayList<>(List.of(headerFooter("[DOCUMENT_TITLE] v[DOCUMENT_VERSION]",
                "Created [DOCUMENT_CREATED 'dd MMM yyyy'] by [CREATOR_FULL_NAME]", "Page [PAGE_NO] of [TOTAL_PAGE_NO]"))));
        parameters.setPageSettings(new PageSettings(PageSize.LETTER, PageOrientation.LANDSCAPE));
        parameters.setUnit(Unit.CM);
        Margin margin = new Margin();
        margin.setTop(3);
        margin.setRight(1);
        margin.setBottom(3);
        margin.setLeft(4);
        // Margins are in the unit set above. The DOC test finds them as "margin: 3.0cm 1.0cm 3.0cm
        // 4.0cm", in top, right, bottom, left order.
        parameters.setMargins(new ArrayList<>(List.of(margin)));
        Stylesheet stylesheet = new Stylesheet();
        stylesheet.setName("loud");
        stylesheet.setCss("h2 { text-transform: uppercase; color: #cc0000; }");
        // The stylesheet is saved first so its generated id exists. Its uppercase h2 rule is why
        // PDF text shows "OVERVIEW".
        parameters.setStylesheetId(stylesheets.save(stylesheet).getId());
        parameters.setSelectedFont(uploadFont("Tinos-Italic.ttf"));
        return parameters;
    }

    /**
     * Only the header's left slot and the footer's left and centre slots are set; the other slots
     * keep their default values.
     */
    static HeaderFooter headerFooter(String headerLeft, String footerLeft, String footerCenter) {
        HeaderFooter headerFooter = new HeaderFooter();
        headerFooter.setHeaderLeft(headerLeft);
        headerFooter.setFooterLeft(footerLeft);
        headerFooter.setFooterCenter(footerCenter);
        return headerFooter;
    }

    /** Stores one of the plug-in's own font files as an uploaded font. */
    long uploadFont(String fileName) throws IOException {
        FontFile file = new FontFile();
        file.setFileName(fileName);
        // The hash comes from String.hashCode of the file name, so uploading the same file name
        // twice yields the same hash.
        file.setHash("h" + fileName.hashCode());
        try (InputStream data = ExportFixture.class.getResourceAsStream("/fonts/" + fileName)) {
            // A missing font resource leaves data null, and readAllBytes then throws
            // NullPointerException.
            file.setFontData(data.readAllBytes());
        }
        Font font = new Font();
        font.setName(fileName);
        // Both names are the file name. The PDF test checks that the embedded fonts end with this
        // name.
        font.setCssName(fileName);
        font.addFile(file);
        return fonts.save(font).getId();
    }

    /** Creates the exporter as ExportController does once the licence check has passed. */
    ContentExporter create(ExportParameters parameters) {
        // No licence check runs here; the factory builds the exporter directly.
        return factory.createContentExporter(parameters, renderer);
    }

    /**
     * Queues the export, then finds it by its hash, extracts and executes it as ExportController
     * does, and waits for the finished future.
     */
    ContentExporter run(ContentExporter exporter) throws Exception {
        // The id is read before queueing because the executor looks the export up by it.
        String hash = exporter.getExportId();
        executor.queueExport(exporter, AuthenticatedUserThreadLocal.get());
        // The exporter is fetched back from the executor's future, so the rest of the run uses the
        // queued instance.
        ContentExporter queued = executor.getExportFuture(hash).getContentExporter();
        // Extraction must come before execute. A failed extraction is returned without executing,
        // and tests read its status and errors.
        queued.extract();
        if (!queued.getStatus().isSuccess()) {
            return queued;
        }
        // Waits at most two minutes for the export, otherwise get throws TimeoutException. The
        // future's value is the finished exporter.
        return executor.execute(hash).get(2, TimeUnit.MINUTES);
    }

    /** As {@link #run}, and the exported file, failing with the exporter's errors when there is none. */
    File export(ExportParameters parameters) throws Exception {
        ContentExporter exporter = run(create(parameters));
        // Both a failed status and a success without a file become an AssertionError that carries
        // the exporter's global error message and details.
        if (!exporter.getStatus().isSuccess() || exporter.getStatus().getData() == null) {
            throw new AssertionError(exporter.getStatus().getErrors().getGlobalErrorMessage() + "\n"
                    + exporter.getStatus().getErrors().getGlobalErrorDetails());
        }
        return exporter.getStatus().getData();
    }

    @Override
    public void close() throws Exception {
        // The executor stops before the database closes, and the thread-locals are reset so the
        // next test on this thread starts without a user or request.
        executor.destroy();
        database.close();
        AuthenticatedUserThreadLocal.set(null);
        ActiveRequest.clear();
    }
}
