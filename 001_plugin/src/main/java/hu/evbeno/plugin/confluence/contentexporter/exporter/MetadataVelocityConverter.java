/*
 * Turns a template text written with bracketed placeholders such as [DOCUMENT_TITLE] into Velocity
 * markup, using a fixed series of regex replacements that each apply to every occurrence. Titles
 * and full names are wrapped in esc.escapeHtml4, while version, usernames and output format are
 * inserted as they are. Page numbers and dates become calls to the #renderCurrentPageNo,
 * #renderTotalPageNo and #renderDateTime macros.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class MetadataVelocityConverter {

    public String convert(String contentExporterFormat) {
        // In these replacement strings "\\$" yields a literal "$", so the output holds Velocity
        // quiet references such as $!{meta.documentVersion}. A quiet reference renders as empty
        // when its value is null.
        String converted = contentExporterFormat.replaceAll("\\[DOCUMENT_TITLE]", "\\$!{esc.escapeHtml4(\\$!{meta.documentTitle})}");
        converted = converted.replaceAll("\\[DOCUMENT_VERSION]", "\\$!{meta.documentVersion}");
        converted = converted.replaceAll("\\[PAGE_NO]", "#renderCurrentPageNo()");
        converted = converted.replaceAll("\\[DOCUMENT_CREATED]", "#renderDateTime(\\$!{meta.documentCreationDate} 'dd.MM.yyyy HH:mm')");
        // The bare tag above gets the default pattern 'dd.MM.yyyy HH:mm'. This form passes
        // whatever follows the space, up to the first ']', as the pattern argument. For example,
        // [DOCUMENT_CREATED 'yyyy'] becomes #renderDateTime($!{meta.documentCreationDate} 'yyyy').
        converted = converted.replaceAll("\\[DOCUMENT_CREATED ([^]]*)]", "#renderDateTime(\\$!{meta.documentCreationDate} $1)");
        converted = converted.replaceAll("\\[DOCUMENT_LAST_MODIFIED]", "#renderDateTime(\\$!{meta.documentLastModificationDate} 'dd.MM.yyyy HH:mm')");
        converted = converted.replaceAll("\\[DOCUMENT_LAST_MODIFIED ([^]]*)]", "#renderDateTime(\\$!{meta.documentLastModificationDate} $1)");
        converted = converted.replaceAll("\\[TOTAL_PAGE_NO]", "#renderTotalPageNo()");
        converted = converted.replaceAll("\\[CREATOR_FULL_NAME]", "\\$!{esc.escapeHtml4(\\$!{meta.creatorFullName})}");
        converted = converted.replaceAll("\\[CREATOR_USERNAME]", "\\$!{meta.creatorUsername}");
        converted = converted.replaceAll("\\[LAST_MODIFIER_FULL_NAME]", "\\$!{esc.escapeHtml4(\\$!{meta.lastModifierFullName})}");
        converted = converted.replaceAll("\\[LAST_MODIFIER_USERNAME]", "\\$!{meta.lastModifierUsername}");
        converted = converted.replaceAll("\\[EXPORT_DATE]", "#renderDateTime(\\$!{meta.exportDate} 'dd.MM.yyyy HH:mm')");
        converted = converted.replaceAll("\\[EXPORT_DATE ([^]]*)]", "#renderDateTime(\\$!{meta.exportDate} $1)");
        converted = converted.replaceAll("\\[OUTPUT_FORMAT]", "\\$!{meta.outputFormat}");
        return converted;
    }
}
