/*
 * Exports the handbook once per output format and opens the result with the matching library:
 * PDFBox for the two PDF formats, ZipFile for HTML and Jakarta Mail for the MIME DOC. Each test
 * then checks page count, outline, contents entries, images, link targets, archive files or
 * embedded markup against what handbookWithOptions sets. Every test gets a fresh fixture over its
 * own temporary home, opened in start and closed in stop. The private helpers reduce a document to
 * comparable values: filtered outline titles, images per page, 0-based link destinations, the text
 * of a 1-based page range, and img sources.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jakarta.mail.BodyPart;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One export of the handbook (covers, hierarchical table of contents, header and footer, letter
 * landscape with its own margins, a stored stylesheet, an uploaded font) in each format.
 */
class ExportFormatsTest {

    /**
     * JUnit gives each test a new directory, used as the host's home.
     */
    @TempDir
    Path home;
    ExportFixture fixture;

    @BeforeEach
    void start() throws Exception {
        fixture = new ExportFixture(home, "alice");
    }

    @AfterEach
    void stop() throws Exception {
        fixture.close();
    }

    @Test
    void pdfIsOneDocumentWithBookmarksContentsAndTheOptions() throws Exception {
        try (PDDocument pdf = PDDocument.load(fixture.export(fixture.handbookWithOptions(OutputFormat.PDF)))) {
            // front cover, contents, Handbook (its page-bottom note ends the page), the other four pages
            // on two pages (no page break between pages, the page break macro splits Installation), back cover
            assertEquals(6, pdf.getNumberOfPages());
            // The outline helper keeps only these titles, so other bookmarks are ignored while
            // their order is still checked.
            assertEquals(List.of("Front Cover", "Contents of the handbook", "Handbook", "Installation", "Usage",
                    "Advanced Usage", "Internal Notes", "Back Cover"), outline(pdf));
            // Contents entries pair each title with a 1-based page number. Handbook on page 3 is
            // index 2 in the link targets below.
            assertCommonPdfContent(pdf, List.of("Handbook 3", "Installation 4", "Usage 5", "Advanced Usage 5"));
            // Pages at indexes 2 to 4 each hold one image; the covers and the contents page hold
            // none.
            assertEquals(List.of(0, 0, 1, 1, 1, 0), imagesPerPage(pdf));
            // the contents and the links between the exported pages lead to the pages (0-based)
            assertEquals(Set.of(2, 3, 4), linkTargets(pdf, 1));
            // Index 4 is the page that holds both Usage and Advanced Usage; its links lead back to
            // Handbook and Installation.
            assertEquals(Set.of(2, 3), linkTargets(pdf, 4));
        }
    }

    @Test
    void pdfMergeRendersEachPageAloneAndNumbersThemInASecondRound() throws Exception {
        try (PDDocument pdf = PDDocument.load(fixture.export(fixture.handbookWithOptions(OutputFormat.PDF_MERGE)))) {
            // every page starts a page of its own; the page break macro splits Installation in two
            assertEquals(9, pdf.getNumberOfPages());
            assertEquals(List.of("Front Cover", "Contents of the handbook", "Handbook", "Installation", "Usage",
                    "Advanced Usage", "Internal Notes", "Back Cover"), outline(pdf));
            // Page numbering is 1 front cover, 2 contents, 3 Handbook, 4 and 5 Installation, 6
            // Usage, 7 Advanced Usage, 8 Internal Notes and 9 back cover, for nine pages.
            assertCommonPdfContent(pdf, List.of("Handbook 3", "Installation 4", "Usage 6", "Advanced Usage 7", "Internal Notes 8"));
            // text takes 1-based pages, so this is the fourth page. Its footer already shows the
            // final total of 9.
            assertTrue(text(pdf, 4, 4).contains("Page 4 of 9"));
            assertEquals(List.of(0, 0, 1, 1, 1, 0, 0, 0, 0), imagesPerPage(pdf));
            // These are the 0-based indexes of Handbook, Installation, Usage, Advanced Usage and
            // Internal Notes, which are pages 3, 4, 6, 7 and 8 in the numbering above.
            assertEquals(Set.of(2, 3, 5, 6, 7), linkTargets(pdf, 1));
            // Index 6 is Advanced Usage; it links to Handbook and Installation.
            assertEquals(Set.of(2, 3), linkTargets(pdf, 6));
        }
    }

    @Test
    void pageBottomNoteStandsAtTheFootOfItsPage() throws Exception {
        // Both PDF formats go through the same check, and the format name in each message shows
        // which one failed.
        for (OutputFormat format : List.of(OutputFormat.PDF_MERGE, OutputFormat.PDF)) {
            try (PDDocument pdf = PDDocument.load(fixture.export(ExportFixture.parameters(format, 100, 100L)))) {
                // the top of each line of the one page, from the top of the page
                Map<String, Float> tops = new HashMap<>();
                new PDFTextStripper() {
                    @Override
                    protected void writeString(String text, List<TextPosition> positions) {
                        // getYDirAdj measures the baseline from the top of the page, so
                        // subtracting the glyph height gives the line's top. A larger value is
                        // lower on the page. A repeated text keeps only its last position.
                        tops.put(text, positions.get(0).getYDirAdj() - positions.get(0).getHeightDir());
                    }
                }.getText(pdf);
                float height = pdf.getPage(0).getMediaBox().getHeight();
                assertEquals(1, pdf.getNumberOfPages(), format.name());
                assertTrue(tops.get("Overview text of the handbook.") < height / 2, format + " " + tops);
                // Example: on a page 792 points high, the note's top must lie below 633.6 points,
                // in the lowest fifth of the page.
                assertTrue(tops.get("Bottom note of the handbook") > height * 4 / 5, format + " " + tops + " on a page of " + height);
            }
        }
    }

    @Test
    void linkWithALiteralPercentSignLeadsToTheWiki() throws Exception {
        // Only this fixture's loaded store changes, so page 100's body is replaced for this test
        // alone.
        fixture.store.getPage(100).setBodyAsString("<p><a href=\"/display/HB/Growth+50%\">Growth</a></p>");
        try (PDDocument pdf = PDDocument.load(fixture.export(ExportFixture.parameters(OutputFormat.PDF, 100, 100L)))) {
            // The first annotation on the first page is taken to be the link from the replaced
            // body.
            PDAnnotationLink link = (PDAnnotationLink) pdf.getPage(0).getAnnotations().get(0);
            // The relative href gains the base URL, and the percent sign stays literal instead of
            // being decoded or re-encoded.
            assertEquals(ExportFixture.BASE_URL + "/display/HB/Growth+50%", ((PDActionURI) link.getAction()).getURI());
        }
    }

    private static void assertCommonPdfContent(PDDocument pdf, List<String> contents) throws IOException {
        PDPage first = pdf.getPage(0);
        // Letter landscape in points at 72 per inch: 11 in is 792 wide and 8.5 in is 612 high,
        // with a tolerance of one point.
        assertEquals(792, first.getMediaBox().getWidth(), 1);
        assertEquals(612, first.getMediaBox().getHeight(), 1);
        String cover = text(pdf, 1, 1);
        assertTrue(cover.contains("Front cover of the handbook"));
        assertFalse(cover.contains("Page 1"), "no footer on the cover");
        // Strips numbering such as "1.2 - " and collapses runs of spaces. For example, "1 -
        // Handbook   3" becomes "Handbook 3".
        String toc = text(pdf, 2, 2).replaceAll("[\\d.]+ - ", "").replaceAll(" +", " ");
        assertTrue(toc.contains("Contents of the handbook"));
        contents.forEach(entry -> assertTrue(toc.contains(entry), entry + " in " + toc));
        assertTrue(toc.contains("Handbook v3"), "header");
        assertTrue(toc.contains("Created 01 May 2024 by Alice Example"), "footer");
        assertTrue(toc.contains("Page 2 of " + pdf.getNumberOfPages()), "page numbers");
        String all = text(pdf, 1, pdf.getNumberOfPages());
        // "OVERVIEW" is upper case because of the stored stylesheet's h2 rule.
        for (String expected : new String[]{"Welcome", "OVERVIEW", "Exported on Handbook", "Bottom note of the handbook",
                "Requirements", "Key Value", "Tuning", "Only Alice sees the internal notes.", "Back cover text"}) {
            assertTrue(all.contains(expected), expected);
        }
        // the uploaded font replaces the body font
        for (COSName font : pdf.getPage(2).getResources().getFontNames()) {
            // endsWith lets a subset prefix stand before the embedded font's name. The check
            // covers every font used on the Handbook page.
            assertTrue(pdf.getPage(2).getResources().getFont(font).getName().endsWith("Tinos-Italic"));
        }
    }

    @Test
    void htmlIsAZipWithAPageFilePerPageSearchAndAssets() throws Exception {
        File zip = fixture.export(fixture.handbookWithOptions(OutputFormat.HTML));
        Map<String, String> files = new HashMap<>();
        try (ZipFile archive = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(archive.entries())) {
                try (InputStream in = archive.getInputStream(entry)) {
                    // ISO-8859-1 maps every byte to one char, so binary entries such as fonts load
                    // without decoding errors.
                    files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
                }
            }
        }
        // Each exported page, covers included, becomes page<id>.html next to the search scripts
        // and the style and font assets.
        for (String name : new String[]{"index.html", "search.html", "page200.html", "page100.html", "page101.html", "page102.html",
                "page103.html", "page104.html", "page201.html", "combined.css", "custom.css", "tipuesearch/tipuesearch_content.js",
                "tipuesearch/tipuesearch.min.js", "tipuesearch/tipuesearch_set.js", "jquery/jquery-3.7.1.min.js",
                "split/split.min.js", "fonts/Atlassian-icons.ttf"}) {
            assertTrue(files.containsKey(name), name);
        }
        // index.html redirects to the front cover's page file.
        assertTrue(files.get("index.html").contains("URL=page200.html"));
        assertTrue(files.get("custom.css").contains("text-transform: uppercase"));
        String install = files.get("page101.html");
        assertTrue(install.contains("<h1>Requirements</h1>") && install.contains("<h1>Steps</h1>"));
        // the navigation is the exported tree between the covers, this page is not a link
        assertTrue(install.contains("<a href=\"page100.html\">Handbook</a>"));
        assertTrue(install.contains("<span>Installation</span>"));
        // The indexOf order shows that the navigation runs from the front cover through Advanced
        // Usage to the back cover.
        assertTrue(install.indexOf("page200.html") < install.indexOf("page103.html")
                && install.indexOf("page103.html") < install.indexOf("page201.html"));
        // the attachment (SVG turned into PNG) and the data: URL image are files of the archive
        List<String> images = sources(install);
        // Installation holds exactly two img tags, and both must point at PNG files inside the
        // archive.
        assertEquals(2, images.size());
        images.forEach(image -> assertTrue(image.endsWith(".png") && files.containsKey(image), image));
        // allMatch is also true when page100 has no images.
        assertTrue(sources(files.get("page100.html")).stream().allMatch(files::containsKey));
        assertTrue(files.get("tipuesearch/tipuesearch_content.js").contains("Advanced usage text."));
        // links to exported pages stay in the archive, other addresses as they are
        String advanced = files.get("page103.html");
        // Links to exported pages are rewritten to their page files with an anchor; a mail address
        // link is left unchanged.
        assertTrue(advanced.contains("href=\"page100.html#") && advanced.contains("href=\"page101.html#"), advanced);
        assertTrue(advanced.contains("href=\"mailto:docs@example.com\""));
        assertFalse(files.get("page201.html").contains("id='null'"), "the back cover has its bookmark");
    }

    @Test
    void docIsAMimeDocumentWithTheHtmlAndItsImages() throws Exception {
        MimeMessage doc;
        try (InputStream in = new FileInputStream(fixture.export(fixture.handbookWithOptions(OutputFormat.DOC)))) {
            // The DOC file is parsed as a MIME message; an empty session is enough to read it.
            doc = new MimeMessage(Session.getInstance(new java.util.Properties()), in);
        }
        // The first body part is the HTML and every later part is a resource referenced from it.
        MimeMultipart parts = (MimeMultipart) doc.getContent();
        assertTrue(doc.getContentType().startsWith("multipart/related"));
        BodyPart html = parts.getBodyPart(0);
        assertTrue(html.getContentType().startsWith("text/html"));
        List<String> locations = new ArrayList<>();
        for (int i = 1; i < parts.getCount(); i++) {
            locations.add(parts.getBodyPart(i).getHeader("Content-Location")[0].replace("file:///C:/", ""));
        }
        String content = (String) html.getContent();
        // Word's page setup, header and footer
        assertTrue(content.contains("size: 11in 8.5in;"));
        // Margin order is top, right, bottom, left, in the centimetres set by handbookWithOptions.
        assertTrue(content.contains("margin: 3.0cm 1.0cm 3.0cm 4.0cm;"));
        assertTrue(content.contains("mso-element: header"));
        assertTrue(content.contains("Handbook v3"));
        // The page fields carry placeholder values of 1 that the document's page and page-count
        // fields replace.
        assertTrue(content.contains("Page <span style=\"mso-field-code: PAGE\">1</span> of <span style=\"mso-field-code: NUMPAGES\">1</span>"));
        assertTrue(content.contains("Contents of the handbook") && content.contains("table-of-contents hierarchical"));
        assertFalse(content.contains("name='null'"), "the back cover has its bookmark");
        for (String expected : new String[]{"Front cover of the handbook", ">Overview</h2>", "Tuning", "Back cover text"}) {
            assertTrue(content.contains(expected), expected);
        }
        assertTrue(locations.contains("custom.css"));
        List<String> images = sources(content);
        assertEquals(3, images.size());
        assertTrue(locations.containsAll(images), locations + " holds " + images);
        // locations.get(i - 1) belongs to part i, because the list starts with part 1.
        for (int i = 1; i < parts.getCount(); i++) {
            if (images.contains(locations.get(i - 1))) {
                assertTrue(parts.getBodyPart(i).getContentType().startsWith("image/png"));
            }
        }
    }

    private static List<String> outline(PDDocument pdf) {
        List<String> titles = new ArrayList<>();
        // Only top-level outline items are read; nested bookmarks are not.
        for (PDOutlineItem item : pdf.getDocumentCatalog().getDocumentOutline().children()) {
            titles.add(item.getTitle());
        }
        titles.removeIf(title -> !List.of("Front Cover", "Contents of the handbook", "Handbook", "Installation", "Usage",
                "Advanced Usage", "Internal Notes", "Back Cover").contains(title));
        return titles;
    }

    private static List<Integer> imagesPerPage(PDDocument pdf) throws IOException {
        List<Integer> result = new ArrayList<>();
        for (PDPage page : pdf.getPages()) {
            int images = 0;
            for (COSName name : page.getResources().getXObjectNames()) {
                // Only image XObjects count, so form XObjects and images inside them do not.
                images += page.getResources().getXObject(name) instanceof PDImageXObject ? 1 : 0;
            }
            result.add(images);
        }
        return result;
    }

    private static Set<Integer> linkTargets(PDDocument pdf, int page) throws IOException {
        Set<Integer> result = new TreeSet<>();
        for (PDAnnotation annotation : pdf.getPage(page).getAnnotations()) {
            // Every annotation on the page is expected to be a link; another kind throws
            // ClassCastException. Only GoTo actions count, while URI links are skipped.
            if (((PDAnnotationLink) annotation).getAction() instanceof PDActionGoTo link) {
                // indexOf gives the 0-based page index, or -1 if the destination page is not in
                // the document.
                result.add(pdf.getPages().indexOf(((PDPageDestination) link.getDestination()).getPage()));
            }
        }
        return result;
    }

    private static String text(PDDocument pdf, int from, int to) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        // Sorting by position reads header, body and footer in visual order, which the contains
        // checks on joined text rely on.
        stripper.setSortByPosition(true);
        // Start and end pages are 1-based and inclusive.
        stripper.setStartPage(from);
        stripper.setEndPage(to);
        return stripper.getText(pdf).replace("\r", "");
    }

    private static List<String> sources(String html) {
        List<String> result = new ArrayList<>();
        // Matches only img tags whose first attribute is a double-quoted src.
        Matcher matcher = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        while (matcher.find()) {
            result.add(matcher.group(1));
        }
        return result;
    }
}
