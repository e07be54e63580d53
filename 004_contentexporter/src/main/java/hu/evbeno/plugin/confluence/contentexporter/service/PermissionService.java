/*
 * Declares the license and permission checks the plugin relies on, in two forms. The check methods
 * return nothing, while the has and is methods return a boolean answer. Checks are keyed either by
 * page id or by space key. Separate calls cover the license, export users and user ids.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportUserInfo;
import hu.evbeno.plugin.confluence.contentexporter.model.AddonLicense;

public interface PermissionService {

  void checkLicense();

  boolean isLicensed();

  void checkCurrentUserHasConfluenceAdminPermission();

  boolean hasUserConfluenceAdminPermission();

  void checkCurrentUserHasSpaceExportPermission(Long pageId);

  void checkCurrentUserHasSpaceExportOrPageViewPermission(Long pageId);

  boolean hasUserPageViewPermission(Long pageId);

  boolean hasUserSpaceExportPermission(Long pageId);

  void checkCurrentUserHasSpaceAdminPermission(String spaceKey);

  boolean hasUserSpaceAdminPermission(String spaceKey);

  void checkCurrentUserHasSpaceViewPermission(String spaceKey);

  boolean hasUserSpaceViewPermission(String spaceKey);
  
  AddonLicense getAddonLicense();

  void validateExportUser(ExportUserInfo exportUserInfo);

  void checkUserId();
}
