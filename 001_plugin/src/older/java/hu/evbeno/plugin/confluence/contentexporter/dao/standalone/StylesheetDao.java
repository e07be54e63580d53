/*
 * DAO for StylesheetEntity rows. It supplies only the entity class; all queries, creation, updates
 * and deletes come from AbstractDao.
 */
package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;

import hu.evbeno.plugin.confluence.contentexporter.entity.StylesheetEntity;

public class StylesheetDao extends AbstractDao<StylesheetEntity> {

    public StylesheetDao(ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected Class<StylesheetEntity> getPersistentClass() {
        return StylesheetEntity.class;
    }
}
