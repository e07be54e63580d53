/*
 * Checks the getBody that PdfWriter inherits. A tree cleaned by HtmlCleaner is serialized, and
 * only the inside of its body element is returned. Attributes come out quoted, void elements
 * closed and entities still escaped.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.output;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.HtmlCleanerFactory;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractOutputWriterTest {

    @TempDir
    Path dir;

    private String body(String html) throws IOException {
        // Most collaborators are null. getBody is called only after init with a PDF context on the
        // temporary directory.
        PdfWriter writer = new PdfWriter(null, null, null, null, List.of(), new ContentStore());
        writer.init(new ExportContext("", null, dir.toFile(), null, null, null, null, null, null, OutputFormat.PDF));
        return writer.getBody(HtmlCleanerFactory.getHtmlCleaner().clean(html));
    }

    @Test
    void bodyIsCutFromTheSerializedBodyElement() throws IOException {
        // The head and its title are left out, and <br> comes back as <br />.
        assertEquals("<p class=\"x\">A &amp; B<br />C</p><div>D</div>",
                body("<html><head><title>T</title></head><body><p class=x>A &amp; B<br>C</p><div>D</div></body></html>"));
    }

    @Test
    void emptyBodyGivesEmptyString() throws IOException {
        // An empty body gives an empty string, not null.
        assertEquals("", body("<html><body></body></html>"));
    }
}
