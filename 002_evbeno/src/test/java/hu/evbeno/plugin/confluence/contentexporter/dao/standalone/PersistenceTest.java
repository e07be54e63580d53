/*
 * Round-trips export profiles, stylesheets, fonts, last-used export parameters and configuration
 * through their repositories and DAOs on an in-memory H2 ActiveObjects. Each test opens its own
 * database. accessMode reads the readOnly field on every call, so setting that field switches DAOs
 * that are already built into read-only mode. Tests that set the authenticated user rely on
 * closeDatabase to clear it.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.h2.H2ActiveObjects;
import com.atlassian.activeobjects.h2.H2PluginSettingsFactory;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import hu.evbeno.plugin.confluence.contentexporter.dao.EntityPersistenceException;
import hu.evbeno.plugin.confluence.contentexporter.entity.FontFileEntity;
import hu.evbeno.plugin.confluence.contentexporter.entity.StylesheetEntity;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.Font;
import hu.evbeno.plugin.confluence.contentexporter.model.FontFile;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.Stylesheet;

import host.site.SiteUser;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Round trips through the DAOs and repositories on an in-memory H2 ActiveObjects. */
class PersistenceTest {

    /**
     * Gives each test its own in-memory database name, so rows saved by one test never show up in
     * another.
     */
    private static final AtomicInteger DATABASES = new AtomicInteger();

    private H2ActiveObjects ao;
    private boolean readOnly;
    /**
     * The lambda reads the field at call time, not when it is created, which is what lets
     * readOnlyModeRefusesEveryWrite flip the mode after building its DAO.
     */
    private final AccessModeService accessMode = () -> readOnly;

    @BeforeEach
    void openDatabase() {
        ao = new H2ActiveObjects("jdbc:h2:mem:persistence" + DATABASES.incrementAndGet());
    }

    @AfterEach
    void closeDatabase() throws Exception {
        // The authenticated user is a thread-local, so it is cleared before the next test runs on
        // this thread.
        AuthenticatedUserThreadLocal.set(null);
        ao.close();
    }

    @Test
    void exportProfilesAreSplitIntoGlobalAndSpaceAndSortedByName() {
        ExportProfileRepositoryImpl repository = new ExportProfileRepositoryImpl(accessMode, new ExportProfileDao(accessMode, ao));
        ExportProfile b = repository.save(profile(null, "b"));
        repository.save(profile(null, "a"));
        ExportProfile inSpace = repository.save(profile("DOC", "c"));
        inSpace.getFormatting().setStylesheetId(7L);
        inSpace.setName("renamed");
        inSpace.setSpace("OTHER");
        repository.save(inSpace);

        assertEquals(List.of("a", "b"), names(repository.findGlobals()));
        ExportProfile loaded = repository.getById(inSpace.getId());
        assertEquals("renamed", loaded.getName());
        assertEquals("DOC", loaded.getSpace());
        assertEquals(7L, loaded.getFormatting().getStylesheetId());
        assertEquals(List.of("renamed"), names(repository.findAllInSpace("DOC")));
        assertSame(ExportProfile.NO_PROFILE, repository.getById(-1L));

        repository.delete(b);
        assertNull(repository.getById(b.getId()));
        assertEquals(2, repository.findAll().size());
    }

    @Test
    void stylesheetKeepsCreatedDateAndStampsUpdates() {
        StylesheetDao dao = new StylesheetDao(accessMode, ao);
        StylesheetRepositoryImpl repository = new StylesheetRepositoryImpl(accessMode, dao);
        Stylesheet stylesheet = new Stylesheet();
        stylesheet.setName("Plain");
        stylesheet.setCss("body { color: red; }");
        long id = repository.save(stylesheet).getId();
        StylesheetEntity created = dao.getById(id);
        assertNotNull(created.getCreatedDate());
        assertNull(created.getUpdatedDate());

        stylesheet.setDescription("edited");
        repository.save(stylesheet);
        StylesheetEntity updated = dao.getById(id);
        assertEquals(created.getCreatedDate(), updated.getCreatedDate());
        assertNotNull(updated.getUpdatedDate());
        assertEquals("edited", repository.getById(id).getDescription());
        assertEquals("body { color: red; }", repository.findAll().get(0).getCss());

        repository.delete(stylesheet);
        assertNull(repository.getById(id));
    }

    @Test
    void fontIsStoredWithItsFilesAndDeletedWithThem() {
        FontDao dao = new FontDao(accessMode, ao);
        FontRepositoryImpl repository = new FontRepositoryImpl(accessMode, dao);
        Font font = new Font();
        font.setName("Sans");
        font.setCssName("sans");
        font.setFileNames("sans.ttf");
        font.addFile(file("sans.ttf", new byte[] {1, 2, 3}));
        long id = repository.save(font).getId();
        // a file row that holds its data in the stream column instead of Base64 text
        FontFileEntity streamed = dao.createFontFileEntity();
        streamed.setFileName("sans-bold.ttf");
        streamed.setContent(new ByteArrayInputStream(new byte[] {4, 5}));
        streamed.setFont(dao.getById(id));
        streamed.save();

        Font loaded = repository.getById(id);
        assertEquals("sans", loaded.getCssName());
        assertEquals(2, loaded.getFiles().size());
        assertArrayEquals(new byte[] {1, 2, 3}, loaded.getFiles().get(0).getFontData());
        assertEquals("hash-sans.ttf", loaded.getFiles().get(0).getHash());
        assertArrayEquals(new byte[] {4, 5}, loaded.getFiles().get(1).getFontData());
        assertTrue(repository.findAll().get(0).getFiles().isEmpty());

        repository.delete(id);
        assertNull(repository.getById(id));
        assertEquals(0, ao.find(FontFileEntity.class).length);
    }

    @Test
    void renamedFontKeepsOneRowPerFile() {
        FontRepositoryImpl repository = new FontRepositoryImpl(accessMode, new FontDao(accessMode, ao));
        Font font = new Font();
        font.setName("Sans");
        font.addFile(file("sans.ttf", new byte[] {1, 2, 3}));
        long id = repository.save(font).getId();

        Font loaded = repository.getById(id);
        loaded.setName("Renamed");
        repository.save(loaded);

        assertEquals("Renamed", repository.getById(id).getName());
        assertEquals(1, repository.getById(id).getFiles().size());
        assertEquals(1, ao.find(FontFileEntity.class).length);
    }

    @Test
    void newestExportParametersAreKeptPerPageAndUser() {
        ExportParametersRepositoryImpl repository = new ExportParametersRepositoryImpl(accessMode, new ContentExportDao(accessMode, ao));
        AuthenticatedUserThreadLocal.set(new SiteUser("key-anna", "anna", "Anna"));
        repository.save(new ExportParameters(5L, OutputFormat.PDF));
        repository.save(new ExportParameters(5L, OutputFormat.DOC));
        repository.save(new ExportParameters(6L, OutputFormat.HTML));

        assertEquals(OutputFormat.DOC, repository.loadLastExportParameters(5L).getOutputFormat());
        assertEquals(OutputFormat.HTML, repository.loadLastExportParameters(6L).getOutputFormat());
        assertNull(repository.loadLastExportParameters(7L));
        assertEquals(2, new ContentExportDao(accessMode, ao).findAll().size());
        AuthenticatedUserThreadLocal.set(new SiteUser("key-bob", "bob", "Bob"));
        assertNull(repository.loadLastExportParameters(5L));
    }

    @Test
    void configurationIsKeptAsJsonInPluginSettings() {
        H2PluginSettingsFactory settings = new H2PluginSettingsFactory(ao);
        ConfigurationRepositoryImpl repository = new ConfigurationRepositoryImpl(settings, accessMode, null, null);
        assertTrue(repository.load().isPdfExportEnabled());

        Configuration configuration = new Configuration();
        configuration.setDocExportEnabled(false);
        configuration.setPageBreakOptionEnabled(true);
        repository.save(configuration);
        assertTrue(((String) settings.createGlobalSettings().get("Configuration")).contains("\"docExportEnabled\":false"));
        Configuration loaded = repository.load();
        assertFalse(loaded.isDocExportEnabled());
        assertFalse(loaded.isPageBreakOptionEnabled());

        settings.createGlobalSettings().put("Configuration", "{not json");
        assertTrue(repository.load().isDocExportEnabled());
    }

    @Test
    void readOnlyModeRefusesEveryWrite() {
        StylesheetDao dao = new StylesheetDao(accessMode, ao);
        long id = dao.create().getID();
        readOnly = true;

        assertThrows(EntityPersistenceException.class, () -> new StylesheetRepositoryImpl(accessMode, dao).save(new Stylesheet()));
        assertThrows(EntityPersistenceException.class, () -> new ConfigurationRepositoryImpl(new H2PluginSettingsFactory(ao), accessMode, null, null).save(new Configuration()));
        assertThrows(EntityPersistenceException.class, () -> dao.create());
        assertThrows(EntityPersistenceException.class, () -> dao.delete((long) id));
        assertThrows(EntityPersistenceException.class, () -> dao.delete("ID = ?", id));
        assertEquals(1, dao.findAll().size());
    }

    private static ExportProfile profile(String space, String name) {
        ExportProfile profile = new ExportProfile(space);
        profile.setName(name);
        return profile;
    }

    /**
     * The hash is derived from the name so the font test can check that it survives the round
     * trip.
     */
    private static FontFile file(String name, byte[] data) {
        FontFile file = new FontFile();
        file.setFileName(name);
        file.setFontData(data);
        file.setHash("hash-" + name);
        return file;
    }

    /**
     * Keeps the repository's order, so the assertions also check sorting.
     */
    private static List<String> names(List<ExportProfile> profiles) {
        return profiles.stream().map(ExportProfile::getName).collect(Collectors.toList());
    }
}
