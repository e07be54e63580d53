/*
 * Runs single page processors on HTML parsed by HtmlCleaner and checks the changed tree: table
 * style cleanup, label lists, panels, section links shared between pages, and SVG images. Each run
 * gets a new ExportContext on a temporary working directory, with new Images, the given Bookmarks
 * and a new Statistics. The helpers return the same root the processor changed in place, so
 * assertions read the result straight from it.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evbeno.plugin.confluence.contentexporter.exporter.Bookmarks;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.Images;
import hu.evbeno.plugin.confluence.contentexporter.model.ConfluencePage;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;
import hu.evbeno.plugin.confluence.contentexporter.model.Statistics;
import hu.evbeno.plugin.confluence.contentexporter.util.TagUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The page processors, each run on a page as the exporter runs them: process(page, root, null, context, statistics).
 */
class PageProcessorsTest {

    /**
     * The page used when a test names none. Its URL plus a fragment is the key for bookmark
     * lookups.
     */
    private static final ConfluencePage PAGE = new ConfluencePage(2L, "Page", "/pages/2");

    @TempDir
    Path workingDirectory;

    private ExportContext context(Bookmarks bookmarks) {
        File directory = workingDirectory.toFile();
        // The base URL and both directories are fixed; only the bookmarks differ between tests.
        return new ExportContext("http://wiki.test", directory, directory, null, null, null, bookmarks, new Images(), null,
                OutputFormat.PDF);
    }

    private TagNode run(PageProcessor processor, ConfluencePage page, String body, Bookmarks bookmarks) {
        // HtmlCleaner wraps the fragment in html and body, so lookups below search recursively.
        TagNode root = new HtmlCleaner().clean(body);
        processor.process(page, root, null, context(bookmarks), new Statistics());
        return root;
    }

    private TagNode run(PageProcessor processor, String body) {
        return run(processor, PAGE, body, new Bookmarks());
    }

    // tables

    @Test
    void styleCleanerRemovesOnlyTheSizeDeclarations() {
        TagNode root = run(new StyleCleanerTablePageProcessor(), "<table class=\"confluenceTable\"><tbody>"
                + "<tr style=\"height: 20px; color: blue;\"><td style=\"width: 100px; color: red; text-align: center;\">x</td></tr>"
                + "</tbody></table>");

        String rowStyle = root.findElementByName("tr", true).getAttributeByName("style");
        String cellStyle = root.findElementByName("td", true).getAttributeByName("style");
        // Only height and width declarations go. The other declarations in the same style
        // attribute stay, on rows and cells alike.
        assertFalse(rowStyle.contains("height"), rowStyle);
        assertTrue(rowStyle.contains("color: blue"), rowStyle);
        assertFalse(cellStyle.contains("width"), cellStyle);
        assertTrue(cellStyle.contains("color: red") && cellStyle.contains("text-align: center"), cellStyle);
    }

    // macros

    @Test
    void contentByLabelItemWithOtherChildCountKeepsItsContent() {
        // The first item has the icon-and-details shape; the second has a details div as its only
        // child. The second item's text has to survive.
        TagNode root = run(new LabelsListProcessor(), "<ul class=\"content-by-label\">"
                + "<li><span class=\"icon\"></span><div class=\"details\"><a href=\"/pages/1\">One</a></div></li>"
                + "<li><div class=\"details\">Only child</div></li></ul>");

        assertTrue(root.getText().toString().contains("Only child"), root.getText().toString());
    }

    @Test
    void panelWithoutPanelContentIsSkippedAndLaterPanelsConverted() {
        // The first panel has no panelContent and is left as is. The second is still converted, so
        // one skipped panel does not stop the rest.
        TagNode root = run(new PanelProcessor(), "<div class=\"panel\"><p>plain</p></div>"
                + "<div class=\"panel\"><div class=\"panelContent\" style=\"background-color: #eeeeee;\"><p>Body</p></div></div>");

        assertEquals(1, TagUtil.getElementsHasClass(root, "confluence-information-macro-body").size());
        assertTrue(root.getText().toString().contains("plain"));
    }

    // links and images

    @Test
    void sectionIdSharedByTwoPagesTakesEachPagesOwnBookmark() {
        String body = "<h2 id=\"intro\">Intro</h2><p><a href=\"#intro\">to the intro</a></p>";
        ConfluencePage first = new ConfluencePage(1L, "First", "/pages/1");
        Bookmarks bookmarks = new Bookmarks();
        // Both pages register the same heading id. Each gets its own bookmark, found by page URL
        // plus #intro.
        bookmarks.generateBookmarks(first, new HtmlCleaner().clean(body));
        bookmarks.generateBookmarks(PAGE, new HtmlCleaner().clean(body));

        for (ConfluencePage page : new ConfluencePage[]{first, PAGE}) {
            TagNode root = run(new LinkProcessor(OutputFormat.PDF), page, body, bookmarks);
            String bookmark = bookmarks.getBookmarkByUrl(page.getUrl() + "#intro");
            // Both the heading id and the link href are rewritten to the page's own bookmark,
            // never the other page's.
            assertEquals(bookmark, root.findElementByName("h2", true).getAttributeByName("id"), page.getUrl());
            assertEquals("#" + bookmark, root.findElementByName("p", true).findElementByName("a", true).getAttributeByName("href"));
        }
    }

    @Test
    void missingSvgGetsThePlaceholderAndLaterSvgsAreConverted() throws IOException {
        // Only logo.svg is written to the working directory; missing.svg does not exist there.
        Files.writeString(workingDirectory.resolve("logo.svg"), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"80\" height=\"40\">"
                + "<rect width=\"80\" height=\"40\" fill=\"#0052cc\"/></svg>");

        TagNode root = run(new SvgPageProcessor(null), "<p><img id=\"missing\" src=\"missing.svg\"/><img id=\"logo\" src=\"logo.svg\"/></p>");

        // A missing file gets an empty src, and processing goes on to the next image. That image
        // becomes a PNG file in the working directory, and its src names that file.
        assertEquals("", root.findElementByAttValue("id", "missing", true, true).getAttributeByName("src"));
        String logo = root.findElementByAttValue("id", "logo", true, true).getAttributeByName("src");
        assertTrue(logo.endsWith(".png") && Files.exists(workingDirectory.resolve(logo)), logo);
    }
}
