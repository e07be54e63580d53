/*
 * Active Objects entity for a named stylesheet with a description, unbounded CSS text, and created
 * and updated dates. Nothing here fills in the dates, so callers set them.
 */
package hu.evbeno.plugin.confluence.contentexporter.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("Stylesheet")
@Preload
public interface StylesheetEntity extends Entity {


    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    @StringLength(StringLength.UNLIMITED)
    String getCss();

    void setCss(String css);

    Date getCreatedDate();

    void setCreatedDate(Date createdDate);

    Date getUpdatedDate();

    void setUpdatedDate(Date updatedDate);

}
