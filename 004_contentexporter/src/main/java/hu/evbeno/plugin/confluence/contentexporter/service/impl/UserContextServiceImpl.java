/*
 * Builds user-facing permission objects from PermissionService answers. The current user's context
 * carries admin and license flags, and the space export permission wraps one boolean for a page.
 * Spring creates it as a service and supplies PermissionService through the constructor.
 */
package hu.evbeno.plugin.confluence.contentexporter.service.impl;

import hu.evbeno.plugin.confluence.contentexporter.model.SpaceExportPermission;
import hu.evbeno.plugin.confluence.contentexporter.model.UserContext;
import hu.evbeno.plugin.confluence.contentexporter.service.PermissionService;
import hu.evbeno.plugin.confluence.contentexporter.service.UserContextService;

import org.springframework.stereotype.Service;

@Service
public class UserContextServiceImpl implements UserContextService {
  private final PermissionService permissionService;

  public UserContextServiceImpl(PermissionService permissionService) {
    this.permissionService = permissionService;
  }

  @Override
  public UserContext getCurrentUsersContext() {
    UserContext userContext = new UserContext();
    // Both flags are read from PermissionService on each call, and nothing is kept between calls.
    userContext.setAdmin(permissionService.hasUserConfluenceAdminPermission());
    userContext.setLicensed(permissionService.isLicensed());

    return userContext;
  }

  @Override
  public SpaceExportPermission getCurrentUsersSpaceExportPermission(Long pageId) {
    SpaceExportPermission exportPermission = new SpaceExportPermission();
    // Only the space export flag is set here; page view permission is not consulted.
    exportPermission.setSpaceExportPermission(permissionService.hasUserSpaceExportPermission(pageId));

    return exportPermission;
  }
}
