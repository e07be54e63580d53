package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportPermissions;

public class StandalonePermissionUtil {

    private StandalonePermissionUtil() {
    }

    /**
     * CONFLUENCE_PERMISSION requires Export Space permission. Any other configured value only
     * requires View Space permission on the page's space.
     */
    public static boolean hasUserPermissionBasedOnConfiguration(ConfluenceUser user, AbstractPage page,
                                                                SpacePermissionManager spacePermissionManager,
                                                                ConfigurationRepository configurationRepository) {
        Configuration configuration = configurationRepository.load();
        boolean result;
        if (configuration.getExportPermission().equals(ExportPermissions.CONFLUENCE_PERMISSION.toString())) {
            result = hasUserSpaceExportPermission(user, page, spacePermissionManager);
        } else {
            result = hasUserSpaceViewPermission(user, page.getSpace(), spacePermissionManager);
        }
        return result;
    }

    /**
     * Check that user has Export Space permission in the space of the page
     *
     * @param user                  user we want to export
     * @param page                  Page to export
     * @param spacePermissionManager manager to collect permissions
     * @return true if user has Export Space permission
     */
    public static boolean hasUserSpaceExportPermission(ConfluenceUser user, AbstractPage page, SpacePermissionManager spacePermissionManager) {
        return spacePermissionManager.hasPermission("EXPORTSPACE", page.getSpace(), user);
    }

    /**
     * Check that user has permission to view Space in space level
     *
     * @param user                  user we want to export
     * @param space                 space to check view perm in
     * @param spacePermissionManager manager to collect permissions
     * @return true if user has view Space permission
     */
    public static boolean hasUserSpaceViewPermission(ConfluenceUser user, Space space, SpacePermissionManager spacePermissionManager) {
        return spacePermissionManager.hasPermission("VIEWSPACE", space, user);
    }

    /**
     * Check that user can view page
     */
    public static boolean canUserAccessToPage(ConfluenceUser user, AbstractPage page, PermissionManager permissionManager) {
        // Content that is not a Page always yields false, whatever the user's permissions.
        return (page instanceof Page) && permissionManager.hasPermission(user, Permission.VIEW, page);
    }

    /**
     * Check that user has Set Space Permission permission in the space
     *
     * @param user                  user we want to check
     * @param space                 space of page we want to export
     * @param spacePermissionManager manager to collect permissions
     * @return true if user has Set Space Permission permission
     */
    public static boolean hasUserSpaceAdminPermission(ConfluenceUser user, Space space, SpacePermissionManager spacePermissionManager) {
        return spacePermissionManager.hasPermission("SETSPACEPERMISSIONS", space, user);
    }

}
