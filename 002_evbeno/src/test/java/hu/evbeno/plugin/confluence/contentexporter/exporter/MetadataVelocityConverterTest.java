package hu.evbeno.plugin.confluence.contentexporter.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MetadataVelocityConverterTest {

    private final MetadataVelocityConverter converter = new MetadataVelocityConverter();

    @Test
    void fieldsBecomeQuietReferencesAndMacroCalls() {
        assertEquals("$!{esc.escapeHtml4($!{meta.documentTitle})} v$!{meta.documentVersion}",
                converter.convert("[DOCUMENT_TITLE] v[DOCUMENT_VERSION]"));
        assertEquals("Page #renderCurrentPageNo() of #renderTotalPageNo()",
                converter.convert("Page [PAGE_NO] of [TOTAL_PAGE_NO]"));
        assertEquals("$!{meta.creatorFullName}/$!{meta.creatorUsername}/$!{meta.lastModifierFullName}"
                        + "/$!{meta.lastModifierUsername}/$!{meta.outputFormat}",
                converter.convert("[CREATOR_FULL_NAME]/[CREATOR_USERNAME]/[LAST_MODIFIER_FULL_NAME]"
                        + "/[LAST_MODIFIER_USERNAME]/[OUTPUT_FORMAT]"));
    }

    @Test
    void dateFieldsTakeTheDefaultOrTheGivenFormat() {
        assertEquals("#renderDateTime($!{meta.documentCreationDate} 'dd.MM.yyyy HH:mm')",
                converter.convert("[DOCUMENT_CREATED]"));
        assertEquals("#renderDateTime($!{meta.documentLastModificationDate} 'yyyy-MM-dd')",
                converter.convert("[DOCUMENT_LAST_MODIFIED 'yyyy-MM-dd']"));
        assertEquals("#renderDateTime($!{meta.exportDate} 'dd.MM.yyyy HH:mm') #renderDateTime($!{meta.exportDate} 'yyyy')",
                converter.convert("[EXPORT_DATE] [EXPORT_DATE 'yyyy']"));
    }

    @Test
    void otherTextAndUnknownFieldsStayAsTheyAre() {
        assertEquals("[UNKNOWN] [page_no] 100% <b>x</b>", converter.convert("[UNKNOWN] [page_no] 100% <b>x</b>"));
    }
}
