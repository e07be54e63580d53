/*
 * Binds the generic ActiveObjects DAO to StylesheetEntity, giving stylesheet rows the base class's
 * queries and read-only write guard without adding methods.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import hu.evbeno.plugin.confluence.contentexporter.entity.StylesheetEntity;

public class StylesheetDao extends AbstractDao<StylesheetEntity> {
    
	public StylesheetDao(AccessModeService accessModeService, ActiveObjects ao) {
    	super(accessModeService, ao);
    }
    
    @Override
    protected Class<StylesheetEntity> getPersistentClass() {
        return StylesheetEntity.class;
    }
    
}
