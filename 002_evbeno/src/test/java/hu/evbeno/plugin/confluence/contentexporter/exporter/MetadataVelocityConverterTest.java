/*
 * Checks how MetadataVelocityConverter rewrites bracketed metadata fields into Velocity. Plain
 * fields become quiet $!{meta...} references, and the title and full names are wrapped in
 * esc.escapeHtml4. Page numbers become macro calls, and dates become #renderDateTime with a
 * format. One test evaluates the output with a real VelocityEngine to show the escaping takes
 * effect.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hu.evbeno.plugin.confluence.contentexporter.util.Escaper;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.junit.jupiter.api.Test;

class MetadataVelocityConverterTest {

    private final MetadataVelocityConverter converter = new MetadataVelocityConverter();

    @Test
    void fieldsBecomeQuietReferencesAndMacroCalls() {
        assertEquals("$!{esc.escapeHtml4($!{meta.documentTitle})} v$!{meta.documentVersion}",
                converter.convert("[DOCUMENT_TITLE] v[DOCUMENT_VERSION]"));
        assertEquals("Page #renderCurrentPageNo() of #renderTotalPageNo()",
                converter.convert("Page [PAGE_NO] of [TOTAL_PAGE_NO]"));
        // Only full names and the title get the escape wrapper. Usernames, version and output
        // format stay bare quiet references.
        assertEquals("$!{esc.escapeHtml4($!{meta.creatorFullName})}/$!{meta.creatorUsername}"
                        + "/$!{esc.escapeHtml4($!{meta.lastModifierFullName})}/$!{meta.lastModifierUsername}/$!{meta.outputFormat}",
                converter.convert("[CREATOR_FULL_NAME]/[CREATOR_USERNAME]/[LAST_MODIFIER_FULL_NAME]"
                        + "/[LAST_MODIFIER_USERNAME]/[OUTPUT_FORMAT]"));
    }

    @Test
    void fullNamesAreRenderedEscapedAsTheTitleIs() {
        VelocityContext context = new VelocityContext();
        context.put("esc", new Escaper());
        // A plain Map works as meta because Velocity resolves meta.creatorFullName as a map key.
        // Keys left out would render empty through the quiet references.
        context.put("meta", Map.of("creatorFullName", "Tom & Jerry", "lastModifierFullName", "Anna \"Ann\" Lee"));
        StringWriter out = new StringWriter();
        new VelocityEngine().evaluate(context, out, "names", converter.convert("[CREATOR_FULL_NAME]|[LAST_MODIFIER_FULL_NAME]"));
        assertEquals("Tom &amp; Jerry|Anna &quot;Ann&quot; Lee", out.toString());
    }

    @Test
    void dateFieldsTakeTheDefaultOrTheGivenFormat() {
        // Without a quoted format the default 'dd.MM.yyyy HH:mm' is used. A quoted format is
        // passed on as written, and one field may appear twice with different formats.
        assertEquals("#renderDateTime($!{meta.documentCreationDate} 'dd.MM.yyyy HH:mm')",
                converter.convert("[DOCUMENT_CREATED]"));
        assertEquals("#renderDateTime($!{meta.documentLastModificationDate} 'yyyy-MM-dd')",
                converter.convert("[DOCUMENT_LAST_MODIFIED 'yyyy-MM-dd']"));
        assertEquals("#renderDateTime($!{meta.exportDate} 'dd.MM.yyyy HH:mm') #renderDateTime($!{meta.exportDate} 'yyyy')",
                converter.convert("[EXPORT_DATE] [EXPORT_DATE 'yyyy']"));
    }

    @Test
    void otherTextAndUnknownFieldsStayAsTheyAre() {
        // Unknown names and lower-case spellings are left untouched, and % and markup are not
        // escaped.
        assertEquals("[UNKNOWN] [page_no] 100% <b>x</b>", converter.convert("[UNKNOWN] [page_no] 100% <b>x</b>"));
    }
}
