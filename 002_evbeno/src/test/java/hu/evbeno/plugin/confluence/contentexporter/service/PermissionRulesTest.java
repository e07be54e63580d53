/*
 * Runs the permission service, the export menu condition, the output-format condition and the
 * export action against an in-memory site store and an H2-backed configuration repository. JUnit
 * builds a fresh instance per test, and the constructor registers the DOC space, its grants and
 * both pages first. Tests set the current user through AuthenticatedUserThreadLocal and switch the
 * stored configuration to requiring the Confluence export permission. The after-each step clears
 * the user and closes the database.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.h2.H2ActiveObjects;
import com.atlassian.activeobjects.h2.H2PluginSettingsFactory;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.evbeno.plugin.confluence.contentexporter.controllers.ContentExporterFactory;
import hu.evbeno.plugin.confluence.contentexporter.controllers.ExportAction;
import hu.evbeno.plugin.confluence.contentexporter.controllers.ExportMenuCondition;
import hu.evbeno.plugin.confluence.contentexporter.controllers.OutputFormatCondition;
import hu.evbeno.plugin.confluence.contentexporter.dao.standalone.ConfigurationRepositoryImpl;
import hu.evbeno.plugin.confluence.contentexporter.exception.ForbiddenException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ContentExporter;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportPermissions;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;

import host.site.SitePageService;
import host.site.SitePermissionManager;
import host.site.SiteSpacePermissionManager;
import host.site.SiteSpaceService;
import host.site.SiteStore;
import host.site.SiteUser;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Who may export: space DOC is viewable by every signed-in user, only "exporter" may export it,
 * page 2 is restricted to "exporter".
 */
class PermissionRulesTest {

    private final SiteStore store = new SiteStore();
    private final SiteUser viewer = store.addUser("k-viewer", "viewer", "Viewer");
    private final SiteUser exporter = store.addUser("k-exporter", "exporter", "Exporter");
    /**
     * The nanoTime suffix gives each test instance its own in-memory database, so configuration
     * saved by one test cannot leak into another.
     */
    private final H2ActiveObjects ao = new H2ActiveObjects("jdbc:h2:mem:permissions" + System.nanoTime());
    private final ConfigurationRepositoryImpl configuration =
            new ConfigurationRepositoryImpl(new H2PluginSettingsFactory(ao), () -> false, null, null);
    /**
     * The service and the menu condition get separate manager objects over the same store, so the
     * grants made in the constructor reach both.
     */
    private final PermissionServiceImpl service = new PermissionServiceImpl(new SitePermissionManager(store), null,
            new SiteSpacePermissionManager(store), configuration, new SitePageService(store), new SiteSpaceService(store));
    private final ExportMenuCondition menu = new ExportMenuCondition(new SiteSpacePermissionManager(store), configuration,
            new SitePermissionManager(store));
    private final Page page = page(1);
    private final Page restricted = page(2);

    PermissionRulesTest() {
        // The space is attached to each page before addPage, so the store holds pages already
        // linked to DOC.
        page.setSpace(store.addSpace(0, "DOC", "Docs", ""));
        restricted.setSpace(page.getSpace());
        store.grantSpacePermission("DOC", SiteStore.VIEWSPACE, SiteStore.EVERY_USER);
        store.grantSpacePermission("DOC", SiteStore.EXPORTSPACE, "exporter");
        store.addPage(page);
        store.addPage(restricted);
        // Only page 2 gets a viewer restriction: viewer sees page 1 but not page 2, while exporter
        // sees both.
        store.restrictViewers(2, List.of("exporter"));
    }

    @AfterEach
    void signOut() throws Exception {
        // The user is cleared so that a signed-in user cannot carry over to the next test on the
        // same thread; closing ao releases this instance's database.
        AuthenticatedUserThreadLocal.set(null);
        ao.close();
    }

    @Test
    void anonymousIsRefusedBeforeAnyLookup() {
        // No user is set, so each check must refuse the anonymous caller whatever id or key it is
        // given.
        assertThrows(ForbiddenException.class, () -> service.checkCurrentUserHasSpaceExportPermission(1L));
        assertThrows(ForbiddenException.class, () -> service.checkCurrentUserHasSpaceExportOrPageViewPermission(1L));
        assertThrows(ForbiddenException.class, () -> service.checkCurrentUserHasSpaceViewPermission("DOC"));
    }

    @Test
    void viewOnlyUserMayExportUnlessExportPermissionIsRequired() {
        AuthenticatedUserThreadLocal.set(viewer);
        // Under the stored default, viewing the space is enough to export, so viewer passes and
        // the menu shows.
        assertDoesNotThrow(() -> service.checkCurrentUserHasSpaceExportPermission(1L));
        assertTrue(menu.shouldDisplay(Map.of(ExportMenuCondition.PAGE, page)));

        // After the switch to the Confluence export permission rule, the same checks turn against
        // viewer, who holds only VIEWSPACE.
        requireExportPermission();
        assertThrows(ForbiddenException.class, () -> service.checkCurrentUserHasSpaceExportPermission(1L));
        assertFalse(menu.shouldDisplay(Map.of(ExportMenuCondition.PAGE, page)));
        // export or page view: viewing the page is enough, a restricted page is not
        assertDoesNotThrow(() -> service.checkCurrentUserHasSpaceExportOrPageViewPermission(1L));
        assertThrows(ForbiddenException.class, () -> service.checkCurrentUserHasSpaceExportOrPageViewPermission(2L));
    }

    @Test
    void exportPermissionAllowsExportUnderEitherRule() {
        AuthenticatedUserThreadLocal.set(exporter);
        requireExportPermission();
        // Page 2 is restricted to exporter, who also holds EXPORTSPACE, so both the service check
        // and the menu accept it.
        assertDoesNotThrow(() -> service.checkCurrentUserHasSpaceExportPermission(2L));
        assertTrue(menu.shouldDisplay(Map.of(ExportMenuCondition.PAGE, restricted)));
        // an unknown page is refused like a forbidden one
        assertThrows(ForbiddenException.class, () -> service.checkCurrentUserHasSpaceExportPermission(99L));
    }

    @Test
    void exportDialogStartsNoJobWithoutExportPermission() throws Exception {
        AuthenticatedUserThreadLocal.set(viewer);
        requireExportPermission();
        // The factory override throws if it is reached, so the test fails should init create a job
        // before checking the export permission.
        ExportAction action = new ExportAction(null);
        action.setPage(page);
        action.setSpacePermissionManager(new SiteSpacePermissionManager(store));
        action.setConfigurationRepository(configuration);
        action.setExportParametersJson(new ObjectMapper().writeValueAsString(new ExportParameters(1L, OutputFormat.HTML)));
        // the job would be created here, then queued and its parameters saved
        action.setContentExporterFactory(new ContentExporterFactory(null, null, null, null, null, null, null, null, null,
                null, null, null, null) {
            @Override
            public ContentExporter createContentExporter(ExportParameters exportParameters, Renderer renderer) {
                throw new AssertionError("export job created without export permission");
            }
        });

        // "none" is what init returns when it refuses to start the export.
        assertEquals("none", action.init());
    }

    @Test
    void menuIsHiddenWhereThePageCannotBeViewed() {
        AuthenticatedUserThreadLocal.set(viewer);
        // Page 2 is hidden from viewer, and page 1 is hidden once no user is signed in, even
        // though every user may view DOC.
        assertFalse(menu.shouldDisplay(Map.of(ExportMenuCondition.PAGE, restricted)));
        AuthenticatedUserThreadLocal.set(null);
        assertFalse(menu.shouldDisplay(Map.of(ExportMenuCondition.PAGE, page)));
    }

    @Test
    void outputFormatConditionFollowsTheConfiguredFormats() {
        Configuration disabledPdf = configuration.load();
        disabledPdf.setPdfExportEnabled(false);
        configuration.save(disabledPdf);

        assertFalse(outputFormat("pdf").shouldDisplay(Map.of()));
        assertTrue(outputFormat("html").shouldDisplay(Map.of()));
        // An unknown format such as zip, and a condition never given a format through init, are
        // both hidden.
        assertFalse(outputFormat("zip").shouldDisplay(Map.of()));
        assertFalse(new OutputFormatCondition(configuration).shouldDisplay(Map.of()));
    }

    private OutputFormatCondition outputFormat(String format) {
        OutputFormatCondition condition = new OutputFormatCondition(configuration);
        // init has to run before shouldDisplay, because the format to check arrives as the
        // PROPERTY_FORMAT parameter.
        condition.init(Map.of(OutputFormatCondition.PROPERTY_FORMAT, format));
        return condition;
    }

    private void requireExportPermission() {
        Configuration c = configuration.load();
        // Loading, changing and saving keeps the other stored settings while only the export rule
        // changes.
        c.setExportPermission(ExportPermissions.CONFLUENCE_PERMISSION.toString());
        configuration.save(c);
    }

    private Page page(long id) {
        Page p = new Page();
        p.setId(id);
        p.setTitle("Page " + id);
        return p;
    }
}
