/*
 * Checks that three macros render differently depending on the output type of the
 * ConversionContext. Each context is a lambda that returns either "pdf" or "display".
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MacrosTest {

    private static final ConversionContext PDF = () -> "pdf";
    private static final ConversionContext DISPLAY = () -> "display";

    @Test
    void pageBreakBreaksOnlyInPdf() throws Exception {
        PageBreakMacro macro = new PageBreakMacro();
        // For PDF the macro emits a real CSS page break. On screen it shows only a grey, centred
        // marker.
        assertTrue(macro.execute(Map.of(), "", PDF).contains("page-break-after:always"));
        assertEquals("<div style='color:grey;text-align:center'>.....Page break.....</div>", macro.execute(Map.of(), "", DISPLAY));
    }

    @Test
    void pageBottomIsFramedOnlyOnScreen() throws Exception {
        PageBottomMacro macro = new PageBottomMacro();
        // In PDF output the body is wrapped unchanged, and an empty body becomes "&nbsp;" inside
        // the div.
        assertEquals("<div class=\"page-bottom\"><p>end</p></div>", macro.execute(Map.of(), "<p>end</p>", PDF));
        assertEquals("<div class=\"page-bottom\">&nbsp;</div>", macro.execute(Map.of(), "", PDF));
        // Only screen output adds inline border styling to the frame.
        assertTrue(macro.execute(Map.of(), "x", DISPLAY).startsWith("<div class=\"page-bottom\" style=\"border-radius: 3px;"));
    }

    @Test
    void customFieldWritesPlaceholderWithFormatForDatesOnly() throws Exception {
        CustomFieldMacro macro = new CustomFieldMacro();
        // Only EXPORT_DATE gets the quoted format appended. DOCUMENT_TITLE ignores its "x" format,
        // and with no parameters the macro renders "".
        assertEquals("<span class=\"export-custom-field\">[EXPORT_DATE 'yyyy-MM-dd']</span>",
                macro.execute(Map.of("fieldName", "EXPORT_DATE", "format", "yyyy-MM-dd"), "", PDF));
        assertEquals("<span class=\"export-custom-field\">[DOCUMENT_TITLE]</span>",
                macro.execute(Map.of("fieldName", "DOCUMENT_TITLE", "format", "x"), "", PDF));
        assertEquals("", macro.execute(Map.of(), "", PDF));
    }
}
