/*
 * Checks the decisions an export rests on: the final format ExportController chooses, the pages
 * each export type and label filter select for users with different permissions, how an
 * unfetchable page fails extraction, how header and footer fields are filled, and which progress
 * phases a PDF_MERGE export passes. Each test opens its own fixture with try-with-resources. The
 * helpers call a private controller method by reflection, rebuild the controller's selection by
 * walking the page tree in pre-order, or export to HTML and read page ids back from the zip's file
 * names. Phases are sampled through the fixture's onProfileRead hook while the export runs.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import static hu.evbeno.plugin.confluence.contentexporter.exporter.ProgressData.ProgressPhase.CONVERTING_PAGES;
import static hu.evbeno.plugin.confluence.contentexporter.exporter.ProgressData.ProgressPhase.FETCHING_PAGES;
import static hu.evbeno.plugin.confluence.contentexporter.exporter.ProgressData.ProgressPhase.GENERATING_PAGES;
import static hu.evbeno.plugin.confluence.contentexporter.exporter.ProgressData.ProgressPhase.GENERATING_PAGES_WITH_FULL_PAGE_NUMBERS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.h2.H2PluginSettingsFactory;

import hu.evbeno.plugin.confluence.contentexporter.dao.standalone.ConfigurationRepositoryImpl;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluenceContent;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportProfile;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportType;
import hu.evbeno.plugin.confluence.contentexporter.model.Formatting;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.newcontrollers.ExportController;
import hu.evbeno.plugin.util.DataCenterHelper;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules an export rests on: the final output format, the pages each export type selects, the
 * header and footer fields, a stored profile's formatting and the progress of a running export.
 */
class ExportRulesTest {

    @TempDir
    Path home;

    @Test
    void pdfBecomesPdfMergeUnlessThePageBreakOptionAllowsOneDocument() throws Exception {
        try (ExportFixture fixture = new ExportFixture(home, "alice")) {
            // the stored configuration never enables the option, so a PDF is always merged
            assertEquals(OutputFormat.PDF_MERGE, finalFormat(fixture, OutputFormat.PDF, null, false, false));
            // HTML and DOC stay as they are even with a separate page on a cluster.
            assertEquals(OutputFormat.HTML, finalFormat(fixture, OutputFormat.HTML, null, true, true));
            assertEquals(OutputFormat.DOC, finalFormat(fixture, OutputFormat.DOC, null, true, true));
            // PDF survives only when the option is on, no separate page is asked for and the host
            // is not clustered. A separate page or a cluster each turns it into PDF_MERGE.
            assertEquals(OutputFormat.PDF, finalFormat(fixture, OutputFormat.PDF, true, false, false));
            assertEquals(OutputFormat.PDF_MERGE, finalFormat(fixture, OutputFormat.PDF, true, true, false));
            assertEquals(OutputFormat.PDF_MERGE, finalFormat(fixture, OutputFormat.PDF, true, false, true));
        }
    }

    /** ExportController's decision, on the host's cluster setting and the stored configuration. */
    private static OutputFormat finalFormat(ExportFixture fixture, OutputFormat format, Boolean pageBreakOption,
            boolean separatePage, boolean dataCenter) throws Exception {
        // The cluster flag is set on the shared host before DataCenterHelper reads it.
        fixture.host.setClustered(dataCenter);
        ConfigurationRepositoryImpl configurations = new ConfigurationRepositoryImpl(new H2PluginSettingsFactory(fixture.database),
                fixture.host, null, null) {
            @Override
            public Configuration load() {
                Configuration configuration = super.load();
                configuration.setPageBreakOptionEnabled(pageBreakOption == null ? configuration.isPageBreakOptionEnabled() : pageBreakOption);
                return configuration;
            }
        };
        // Only the configuration repository and DataCenterHelper are given, so
        // setFinalOutputFormat must not reach the constructor arguments left null.
        ExportController controller = new ExportController(null, null, null, configurations, new DataCenterHelper(fixture.host),
                null, null, null, null, null);
        // The method is private and is found by name, so renaming it or changing its parameter
        // breaks this lookup.
        Method decision = ExportController.class.getDeclaredMethod("setFinalOutputFormat", ExportParameters.class);
        decision.setAccessible(true);
        ExportParameters parameters = new ExportParameters(100L, format);
        parameters.setSeparatePage(separatePage);
        // The decision is written back into the parameters, which is where the result is read
        // from.
        decision.invoke(controller, parameters);
        return parameters.getOutputFormat();
    }

    @Test
    void exportTypesAndTheLabelFilterSelectOnlyPagesTheUserMaySee() throws Exception {
        // Separate homes under one temporary directory keep the two users' fixtures apart; they
        // run one after the other.
        try (ExportFixture alice = new ExportFixture(home.resolve("a"), "alice")) {
            assertEquals(List.of(100L, 101L, 102L, 103L, 104L), select(alice, ExportType.ALL_CHILD, 100));
            // A single label filter finds three pages below the root for this user.
            assertEquals(List.of(101L, 103L, 104L), ids(alice.contentService.getFilteredPageList(alice.store.getPage(100), "setup")));
        }
        try (ExportFixture bob = new ExportFixture(home.resolve("b"), "bob")) {
            // PAGE exports only the one page asked for.
            assertEquals(List.of(102L), exported(bob, select(bob, ExportType.PAGE, 102)));
            // ALL_CHILD: the root and every page below it in tree order, without the hidden page
            assertEquals(List.of(100L, 101L, 102L, 103L), exported(bob, select(bob, ExportType.ALL_CHILD, 100)));
            // TREE: the pages the label filter found
            List<Long> labelled = ids(bob.contentService.getFilteredPageList(bob.store.getPage(100), "setup"));
            // The same filter yields one page fewer for the second user than for the first.
            assertEquals(List.of(101L, 103L), exported(bob, labelled));
            // A comma-separated filter lists several labels at once.
            assertEquals(List.of(100L, 102L), ids(bob.contentService.getFilteredPageList(bob.store.getPage(100), "guide, intro")));
            // a selection that holds a page the user may not see exports nothing
            ContentExporter refused = bob.run(bob.create(ExportFixture.parameters(OutputFormat.HTML, 100, 101L, 104L)));
            // The refusal shows in the status, and no file is produced.
            assertFalse(refused.getStatus().isSuccess());
            assertNull(refused.getStatus().getData());
        }
    }

    @Test
    void aSelectedPageThatCannotBeFetchedFailsTheExtractionByItsId() throws Exception {
        try (ExportFixture fixture = new ExportFixture(home, "alice")) {
            ContentExporter exporter = fixture.run(fixture.create(ExportFixture.parameters(OutputFormat.HTML, 100, 100L, 999L)));
            // The error message names the id of the page that could not be fetched.
            assertEquals("Cannot extract content for page: 999", exporter.getStatus().getErrors().getGlobalErrorMessage());
        }
    }

    /** The selection that ExportController makes for the export type. */
    private static List<Long> select(ExportFixture fixture, ExportType type, long pageId) {
        List<Long> result = new ArrayList<>();
        // PAGE selects just the given id; every other type takes the whole tree from that page
        // down.
        if (type == ExportType.PAGE) {
            result.add(pageId);
        } else {
            preOrder(fixture.contentService.getPageTree(fixture.store.getPage(pageId)), result);
        }
        return result;
    }

    private static void preOrder(ConfluencePage page, List<Long> result) {
        // Pre-order: a page comes before its children, and the children follow in list order.
        result.add(page.getId());
        page.getChildren().forEach(child -> preOrder(child, result));
    }

    /** Exports the pages as a TREE in HTML and gives the ids of the page files in the zip. */
    private static List<Long> exported(ExportFixture fixture, List<Long> selection) throws Exception {
        List<Long> result = new ArrayList<>();
        // Root 100 with the selection passed as the varargs ids; no covers are set, so only the
        // selected pages produce page files.
        try (ZipFile zip = new ZipFile(fixture.export(ExportFixture.parameters(OutputFormat.HTML, 100, selection.toArray(new Long[0]))))) {
            zip.stream().map(entry -> entry.getName()).filter(name -> name.matches("page\\d+\\.html"))
                    .map(name -> Long.valueOf(name.replaceAll("\\D", ""))).sorted().forEach(result::add);
        }
        return result;
    }

    private static List<Long> ids(List<ConfluenceContent> pages) {
        List<Long> result = new ArrayList<>();
        pages.forEach(page -> result.add(page.getId()));
        return result;
    }

    @Test
    void headerAndFooterFieldsAreFilledFromTheFirstPage() throws Exception {
        try (ExportFixture fixture = new ExportFixture(home, "alice")) {
            ExportParameters parameters = ExportFixture.parameters(OutputFormat.DOC, 100, 100L, 101L);
            // The parameters' header-footer list must be mutable for this add.
            parameters.getHeaderFooters().add(ExportFixture.headerFooter("[DOCUMENT_TITLE]|[DOCUMENT_VERSION]|[CREATOR_FULL_NAME]|"
                            + "[CREATOR_USERNAME]|[LAST_MODIFIER_FULL_NAME]|[LAST_MODIFIER_USERNAME]|[OUTPUT_FORMAT]",
                    "[DOCUMENT_CREATED]|[DOCUMENT_LAST_MODIFIED 'yyyy-MM-dd']|[EXPORT_DATE 'yyyy']|[UNKNOWN]",
                    "[PAGE_NO] of [TOTAL_PAGE_NO]"));
            MimeMessage doc;
            try (FileInputStream in = new FileInputStream(fixture.export(parameters))) {
                doc = new MimeMessage(Session.getInstance(new java.util.Properties()), in);
            }
            String html = (String) ((MimeMultipart) doc.getContent()).getBodyPart(0).getContent();
            // Title, version, creator and last modifier come from the first selected page, and the
            // output format appears by name.
            assertTrue(html.contains(">Handbook|3|Alice Example|alice|Bob Example|bob|DOC<"));
            // DOCUMENT_CREATED without a pattern uses day.month.year hours:minutes. EXPORT_DATE
            // 'yyyy' gives the current year, and an unknown field stays as written.
            assertTrue(html.contains(">01.05.2024 00:00|2024-05-02|" + Calendar.getInstance().get(Calendar.YEAR) + "|[UNKNOWN]<"));
            // Page fields become document page fields with placeholder values.
            assertTrue(html.contains("<span style=\"mso-field-code: PAGE\">1</span> of <span style=\"mso-field-code: NUMPAGES\">1</span>"));
        }
    }

    @Test
    void aStoredProfileGivesTheFormattingAndTheTotalPageCountTakesASecondRound() throws Exception {
        try (ExportFixture fixture = new ExportFixture(home, "alice")) {
            // A footer with TOTAL_PAGE_NO needs a second generating round, once the total is
            // known.
            assertEquals(List.of(FETCHING_PAGES, GENERATING_PAGES, GENERATING_PAGES_WITH_FULL_PAGE_NUMBERS, CONVERTING_PAGES),
                    phases(fixture, "[PAGE_NO]/[TOTAL_PAGE_NO]", "1/3"));
            // Without TOTAL_PAGE_NO there is no second round; the last page's footer reads "- 3
            // -".
            assertEquals(List.of(FETCHING_PAGES, GENERATING_PAGES, CONVERTING_PAGES), phases(fixture, "- [PAGE_NO] -", "- 3 -"));
        }
    }

    /**
     * Exports three pages as PDF_MERGE with a profile whose footer is given, asks the footer's text
     * on the first and last page, and gives the phases the progress went through.
     */
    private static List<ProgressData.ProgressPhase> phases(ExportFixture fixture, String footer, String expectedText) throws Exception {
        Formatting formatting = new Formatting();
        formatting.setHeaderFooters(List.of(ExportFixture.headerFooter(null, null, footer)));
        ExportProfile profile = new ExportProfile();
        profile.setName(footer);
        profile.setFormatting(formatting);
        ExportParameters parameters = ExportFixture.parameters(OutputFormat.PDF_MERGE, 100, 100L, 102L, 103L);
        parameters.setTableOfContents(true); // the profile has none, so there is no contents page
        // Saving goes through the proxy too, and it runs the hook while the hook is still the
        // empty default.
        parameters.setProfileId(fixture.profiles.save(profile).getId());

        ContentExporter exporter = fixture.create(parameters);
        // The hook runs on the executor's thread while this thread reads the list afterwards, so
        // the list is a thread-safe copy-on-write list.
        List<ProgressData.ProgressPhase> phases = new CopyOnWriteArrayList<>();
        fixture.onProfileRead = () -> {
            ProgressData data = exporter.getProgress().getData();
            // A phase is recorded only when it differs from the last recorded one; calls made
            // before any progress data exists are skipped.
            if (data != null && (phases.isEmpty() || phases.get(phases.size() - 1) != data.getPhase())) {
                phases.add(data.getPhase());
            }
        };
        File pdf = fixture.run(exporter).getStatus().getData();
        // The hook is reset so later profile calls on this fixture record nothing.
        fixture.onProfileRead = () -> {
        };
        // The phase after completion is added separately, since the export may reach it without
        // another profile read.
        phases.add(exporter.getProgress().getData().getPhase());
        try (PDDocument document = PDDocument.load(pdf)) {
            // Three pages, one per selected page, because the profile has no contents page.
            assertEquals(3, document.getNumberOfPages());
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setSortByPosition(true);
            String text = stripper.getText(document).replaceAll(" +", " ");
            assertTrue(text.contains(expectedText), text);
        }
        // distinct drops a phase that came back later, for example A, B, A becomes A, B.
        return phases.stream().distinct().toList();
    }
}
