/*
 * Generic ActiveObjects DAO for font rows. It also creates and deletes the font file rows that
 * belong to a font, which have no DAO of their own.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import hu.evbeno.plugin.confluence.contentexporter.entity.FontEntity;
import hu.evbeno.plugin.confluence.contentexporter.entity.FontFileEntity;

public class FontDao extends AbstractDao<FontEntity> {
	
    public FontDao(AccessModeService accessModeService, ActiveObjects ao) {
        super(accessModeService, ao);
    }
    
    @Override
    protected Class<FontEntity> getPersistentClass() {
        return FontEntity.class;
    }
    
    /**
     * Returns a new, empty file row; the caller fills in its fields, links it to a font and saves
     * it.
     */
    public FontFileEntity createFontFileEntity() {
        return ao.create(FontFileEntity.class);
    }
    
    public void deleteFontFileEntity(FontFileEntity fontFile) {
        ao.delete(fontFile);
    }
}
