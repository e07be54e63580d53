/*
 * Checks the stylesheet CssBuilder writes for each output format. Shared fragments such as
 * reset.css come first, and the page template renders the A4 portrait default. PDF and HTML each
 * add their own fragment files, while DOC adds neither. Expected text is read through the same
 * StandaloneResourceLoader the builder uses, so the tests follow the shipped CSS files.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.css;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportContext;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandaloneResourceLoader;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportParameters;
import hu.evbeno.plugin.confluence.contentexporter.model.OutputFormat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CssBuilderTest {

    private static final StandaloneResourceLoader LOADER = new StandaloneResourceLoader();

    @TempDir
    Path dir;

    private String buildCss(OutputFormat format) throws IOException {
        // Only the working directory, loader and format are filled in. The page count of 7 is what
        // the PDF_MERGE output prints.
        ExportContext context = new ExportContext("", null, dir.toFile(), null, null, LOADER, null, null, null, format);
        context.setTotalPageCount(7);
        File css = dir.resolve(format + ".css").toFile();
        new CssBuilder(new ExportParameters(1L, format), context, null).buildCss(css);
        return Files.readString(css.toPath());
    }

    private static boolean contains(String css, String fragment) throws IOException {
        // The fragment is trimmed so blank lines at either end of the resource file do not decide
        // the match.
        return css.contains(LOADER.resolveCss(fragment).trim());
    }

    @Test
    void commonFragmentsComeFirstAndPageRuleIsRendered() throws IOException {
        String css = buildCss(OutputFormat.PDF);
        assertTrue(css.startsWith(LOADER.resolveCss("reset.css").trim()));
        assertTrue(css.contains("size: A4 portrait;"));
        // No unrendered Velocity variable may remain.
        assertFalse(css.contains("$size"));
        // The shared fragment comes before the format's own file, so format rules of equal
        // specificity win in the cascade.
        assertTrue(css.indexOf(LOADER.resolveCss("macro-labels.css").trim()) < css.indexOf(LOADER.resolveCss("pdf.css").trim()));
    }

    @Test
    void eachFormatAddsItsOwnCss() throws IOException {
        String pdf = buildCss(OutputFormat.PDF);
        assertTrue(contains(pdf, "pdf.css") && contains(pdf, "icon-pdf.css"));
        assertFalse(contains(pdf, "html.css"));

        String html = buildCss(OutputFormat.HTML);
        assertTrue(contains(html, "html.css") && contains(html, "icon-html.css"));
        assertFalse(contains(html, "pdf.css"));

        String doc = buildCss(OutputFormat.DOC);
        // DOC gets neither format file but still the @page rule.
        assertFalse(contains(doc, "pdf.css") || contains(doc, "html.css"));
        assertTrue(doc.contains("size: A4 portrait;"));
    }

    @Test
    void pdfMergeTemplateGetsTheTotalPageCount() throws IOException {
        String css = buildCss(OutputFormat.PDF_MERGE);
        assertTrue(css.contains(".cex-total-page-number:before { content: \"7\"; }"));
        assertTrue(contains(css, "pdf.css"));
    }
}
