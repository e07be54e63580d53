package hu.evbeno.plugin.confluence.contentexporter.dao.standalone;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;

import hu.evbeno.plugin.confluence.contentexporter.entity.ContentExportEntity;

public class ContentExportDao extends AbstractDao<ContentExportEntity> {
	
	public ContentExportDao(AccessModeService accessModeService, ActiveObjects ao) {
		super(accessModeService, ao);
	}
	
	@Override
	protected Class<ContentExportEntity> getPersistentClass() {
		return ContentExportEntity.class;
	}
	
    /**
     * Highest ID first, so the most recently created row for this content and user wins. Returns
     * null if there is none. A null user key is matched with IS NULL, since "= NULL" never matches.
     */
    public ContentExportEntity last(long contentId, String userKey) {
        return userKey != null
                ? first("CONTENT_ID = ? AND USER_KEY = ?", "ID DESC", contentId, userKey)
                : first("CONTENT_ID = ? AND USER_KEY IS NULL", "ID DESC", contentId);
    }
}
