package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;

import hu.evbeno.plugin.confluence.contentexporter.entity.ContentExportEntity;

public class ContentExportDao extends AbstractDao<ContentExportEntity> {

    public ContentExportDao(ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected Class<ContentExportEntity> getPersistentClass() {
        return ContentExportEntity.class;
    }

    /**
     * Newest export for this content and user, picked by highest ID. A null user key is matched
     * with IS NULL, since "= NULL" never matches.
     */
    public ContentExportEntity last(long contentId, String userKey) {
        return userKey != null
                ? first("CONTENT_ID = ? AND USER_KEY = ?", "ID DESC", contentId, userKey)
                : first("CONTENT_ID = ? AND USER_KEY IS NULL", "ID DESC", contentId);
    }
}
