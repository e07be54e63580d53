/*
 * DAO for ExportProfileEntity rows. It supplies only the entity class, and the profile repository
 * uses the inherited queries, create, getById and delete.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;

import hu.evbeno.plugin.confluence.contentexporter.entity.ExportProfileEntity;

public class ExportProfileDao extends AbstractDao<ExportProfileEntity> {

    public ExportProfileDao(ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected Class<ExportProfileEntity> getPersistentClass() {
        return ExportProfileEntity.class;
    }

}
