/*
 * Active Objects entity for the ContentExport table, with one row per export. Each row holds the
 * content id and user key, an unbounded parameter string, a name, the export time, and whether a
 * page or a blog post was exported.
 */
package hu.evbeno.plugin.confluence.contentexporter.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("ContentExport")
@Preload
public interface ContentExportEntity extends Entity {

    /**
     * The content id and user key columns are both indexed, so lookups by content or by user can
     * use an index.
     */
    @Indexed
    Long getContentId();

    void setContentId(Long contentId);

    @Indexed
    String getUserKey();

    void setUserKey(String userKey);

    /**
     * UNLIMITED lifts the default 255-character limit on String columns.
     */
    @StringLength(StringLength.UNLIMITED)
    String getExportParameters();

    void setExportParameters(String parameters);

    String getName();

    void setName(String name);

    Date getExportTime();

    void setExportTime(Date exportTime);

    ExportedContentType getExportedContentType();

    void setExportedContentType(ExportedContentType contentType);

    enum ExportedContentType {
        PAGE,
        BLOG
    }
}
