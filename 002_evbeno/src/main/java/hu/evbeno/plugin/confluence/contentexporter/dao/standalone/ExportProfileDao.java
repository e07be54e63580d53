/*
 * Binds the generic ActiveObjects DAO to ExportProfileEntity, so the base class's queries and
 * write guard apply to export profile rows. It adds no methods of its own.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import hu.evbeno.plugin.confluence.contentexporter.entity.ExportProfileEntity;

public class ExportProfileDao extends AbstractDao<ExportProfileEntity> {
    
    public ExportProfileDao(AccessModeService accessModeService, ActiveObjects ao) {
        super(accessModeService, ao);
    }

    @Override
    protected Class<ExportProfileEntity> getPersistentClass() {
        return ExportProfileEntity.class;
    }
}
