/*
 * Active Objects entity for the export_profile table: a named profile tied to a space string, with
 * its formatting kept in an unbounded text column.
 */
package hu.evbeno.plugin.confluence.contentexporter.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("export_profile")
@Preload
public interface ExportProfileEntity extends Entity {

    String getName();

    void setName(String name);

    @StringLength(StringLength.UNLIMITED)
    String getFormatting();

    void setFormatting(String formatting);

    String getSpace();

    void setSpace(String space);
}
