/*
 * Active Objects entity for one file of a font. It holds a file name and a hash, both capped at
 * 255 characters, binary content as a stream, unbounded fontData text, and the owning FontEntity.
 * That owner link is the reverse side of FontEntity.getFiles.
 */
package hu.evbeno.plugin.confluence.contentexporter.entity;

import java.io.InputStream;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("FontFile")
@Preload
public interface FontFileEntity extends Entity {

    @StringLength(255)
    String getFileName();

    void setFileName(String fileName);

    InputStream getContent();

    void setContent(InputStream content);

    @StringLength(StringLength.UNLIMITED)
    String getFontData();

    void setFontData(String fontData);

    FontEntity getFont();

    void setFont(FontEntity font);

    @StringLength(255)
    String getHash();

    void setHash(String hash);

}
