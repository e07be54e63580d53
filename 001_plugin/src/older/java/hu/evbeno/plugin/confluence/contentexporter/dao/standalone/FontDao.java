/*
 * DAO for FontEntity rows that also creates and deletes the related FontFileEntity rows directly
 * through ActiveObjects. Those two calls do not run the base class's read-only check.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;

import hu.evbeno.plugin.confluence.contentexporter.entity.FontEntity;
import hu.evbeno.plugin.confluence.contentexporter.entity.FontFileEntity;

public class FontDao extends AbstractDao<FontEntity> {

    public FontDao(ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected Class<FontEntity> getPersistentClass() {
        return FontEntity.class;
    }

    public FontFileEntity createFontFileEntity() {
        return ao.create(FontFileEntity.class);
    }
    
    public void deleteFontFileEntity(FontFileEntity fontFile) {
        ao.delete(fontFile);
    }

}
