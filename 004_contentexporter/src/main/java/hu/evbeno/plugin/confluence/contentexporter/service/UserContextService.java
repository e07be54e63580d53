/*
 * Declares how callers get the current user's context and, for a page id, whether that user may
 * export its space.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.model.SpaceExportPermission;
import hu.evbeno.plugin.confluence.contentexporter.model.UserContext;

public interface UserContextService {
  UserContext getCurrentUsersContext();

  SpaceExportPermission getCurrentUsersSpaceExportPermission(Long pageId);
}
