/*
 * Active Objects entity for a named font with a CSS name and a fileNames string; getFiles returns
 * the FontFileEntity rows whose getFont points back at this font.
 */
package hu.evbeno.plugin.confluence.contentexporter.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Table("Font")
@Preload
public interface FontEntity extends Entity {

    String getName();

    void setName(String name);

    String getCssName();

    void setCssName(String cssName);

    @OneToMany(reverse = "getFont")
    FontFileEntity[] getFiles();

    String getFileNames();

    void setFileNames(String fileNames);

}
