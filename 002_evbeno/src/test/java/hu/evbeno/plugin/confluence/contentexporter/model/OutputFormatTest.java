/*
 * Exercises OutputFormat as a table of per-format behaviour: each constant builds its own output
 * writer, names the CSS resources it needs, derives a link prefix from a page id and can be found
 * by key. Writers are built with null collaborators, so the tests check only which class each
 * format picks, not that the writer works.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hu.evbeno.plugin.confluence.contentexporter.exporter.output.FileBasedOutputWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.HtmlWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.OutputWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.PdfMergeWriter;
import hu.evbeno.plugin.confluence.contentexporter.exporter.output.PdfWriter;
import hu.evbeno.plugin.confluence.contentexporter.service.DocWriterDelegateService;

import java.util.List;

import org.junit.jupiter.api.Test;

class OutputFormatTest {

    /**
     * One fixed writer instance lets the DOC case be checked by identity rather than by class.
     */
    private static final FileBasedOutputWriter DOC_WRITER = new PdfWriter(null, null, null, null, List.of(), null);

    private static OutputWriter writerOf(OutputFormat format) {
        // The delegate ignores its arguments and always hands back DOC_WRITER, so assertSame
        // proves that DOC returns what the delegate supplies instead of building a writer of its
        // own.
        DocWriterDelegateService delegate = (formatting, bookmarks, pages) -> DOC_WRITER;
        return format.getOutputWriterInstance(null, null, null, null, new Formatting(), null, 1L, List.of(), null, null, delegate);
    }

    @Test
    void eachFormatBuildsItsWriter() {
        assertInstanceOf(PdfWriter.class, writerOf(OutputFormat.PDF));
        assertInstanceOf(PdfMergeWriter.class, writerOf(OutputFormat.PDF_MERGE));
        assertInstanceOf(HtmlWriter.class, writerOf(OutputFormat.HTML));
        assertSame(DOC_WRITER, writerOf(OutputFormat.DOC));
    }

    @Test
    void eachFormatNamesItsCssFiles() {
        assertEquals(List.of("pdf.css", "icon-pdf.css"), OutputFormat.PDF.getCssFiles());
        assertEquals(List.of("pdf-merge.css.vm", "icon-pdf.css"), OutputFormat.PDF_MERGE.getCssFiles());
        assertEquals(List.of("html.css", "icon-html.css"), OutputFormat.HTML.getCssFiles());
        // DOC needs no style sheets of its own, so its list is empty rather than null.
        assertEquals(List.of(), OutputFormat.DOC.getCssFiles());
    }

    @Test
    void linkPrefixDependsOnFormat() {
        assertEquals("", OutputFormat.PDF.getLinkPrefix(42L));
        // For id 42, PDF_MERGE gives a fixed placeholder host, HTML a file name built from the id,
        // and PDF no prefix at all.
        assertEquals("http://unresolved.example/", OutputFormat.PDF_MERGE.getLinkPrefix(42L));
        assertEquals("page42.html", OutputFormat.HTML.getLinkPrefix(42L));
    }

    @Test
    void keyIsCaseInsensitiveAndUnknownKeyFails() {
        assertSame(OutputFormat.PDF_MERGE, OutputFormat.getByKey("pdf_merge"));
        assertSame(OutputFormat.HTML, OutputFormat.getByKey("Html"));
        // A key with no matching constant throws rather than returning null.
        assertThrows(IllegalArgumentException.class, () -> OutputFormat.getByKey("odt"));
    }
}
