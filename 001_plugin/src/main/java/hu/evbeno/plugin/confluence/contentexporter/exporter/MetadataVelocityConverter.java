package hu.evbeno.plugin.confluence.contentexporter.exporter;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class MetadataVelocityConverter {

    /**
     * Turns bracket placeholders into Velocity references and macros. "\\$" puts a literal dollar
     * in the replacement. "$!" renders nothing for a null value instead of the reference text. A
     * bare pattern needs ']' directly after the name, so "[EXPORT_DATE 'yyyy']" falls to the
     * parameterised rule and becomes "#renderDateTime($!{meta.exportDate} 'yyyy')".
     */
    public String convert(String contentExporterFormat) {
        String s = contentExporterFormat.replaceAll("\\[DOCUMENT_TITLE]", "\\$!{esc.escapeHtml4(\\$!{meta.documentTitle})}");
        s = s.replaceAll("\\[DOCUMENT_VERSION]", "\\$!{meta.documentVersion}");
        s = s.replaceAll("\\[PAGE_NO]", "#renderCurrentPageNo()");
        s = s.replaceAll("\\[DOCUMENT_CREATED]", "#renderDateTime(\\$!{meta.documentCreationDate} 'dd.MM.yyyy HH:mm')");
        s = s.replaceAll("\\[DOCUMENT_CREATED ([^]]*)]", "#renderDateTime(\\$!{meta.documentCreationDate} $1)");
        s = s.replaceAll("\\[DOCUMENT_LAST_MODIFIED]", "#renderDateTime(\\$!{meta.documentLastModificationDate} 'dd.MM.yyyy HH:mm')");
        s = s.replaceAll("\\[DOCUMENT_LAST_MODIFIED ([^]]*)]", "#renderDateTime(\\$!{meta.documentLastModificationDate} $1)");
        s = s.replaceAll("\\[TOTAL_PAGE_NO]", "#renderTotalPageNo()");
        s = s.replaceAll("\\[CREATOR_FULL_NAME]", "\\$!{esc.escapeHtml4(\\$!{meta.creatorFullName})}");
        s = s.replaceAll("\\[CREATOR_USERNAME]", "\\$!{meta.creatorUsername}");
        s = s.replaceAll("\\[LAST_MODIFIER_FULL_NAME]", "\\$!{esc.escapeHtml4(\\$!{meta.lastModifierFullName})}");
        s = s.replaceAll("\\[LAST_MODIFIER_USERNAME]", "\\$!{meta.lastModifierUsername}");
        s = s.replaceAll("\\[EXPORT_DATE]", "#renderDateTime(\\$!{meta.exportDate} 'dd.MM.yyyy HH:mm')");
        s = s.replaceAll("\\[EXPORT_DATE ([^]]*)]", "#renderDateTime(\\$!{meta.exportDate} $1)");
        s = s.replaceAll("\\[OUTPUT_FORMAT]", "\\$!{meta.outputFormat}");
        return s;
    }
}
