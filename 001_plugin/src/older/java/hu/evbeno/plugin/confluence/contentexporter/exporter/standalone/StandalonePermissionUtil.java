/*
 * Static permission checks. hasSpaceExportPermission picks which space permission to require from
 * the stored configuration. canUserAccessToPage requires the content to be a Page and the user to
 * hold VIEW on it.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.standalone;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.user.User;

import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.model.Configuration;
import hu.evbeno.plugin.confluence.contentexporter.model.ExportPermissions;

public class StandalonePermissionUtil {

    public static boolean hasSpaceExportPermission(User user, AbstractPage page, SpacePermissionManager spacePermissionManager,
                                                   ConfigurationRepository configurationRepository) {
        // The configuration is loaded on every call, so a change to the export permission setting
        // applies to the next check.
        final Configuration configuration = configurationRepository.load();
        final boolean result;
        // EXPORTSPACE is required only when the configured value equals the CONFLUENCE_PERMISSION
        // name; any other value falls back to VIEWSPACE.
        if(configuration.getExportPermission().equals(ExportPermissions.CONFLUENCE_PERMISSION.toString())) {
            result = spacePermissionManager.hasPermission("EXPORTSPACE", page.getSpace(), user);
        } else {
            result = spacePermissionManager.hasPermission("VIEWSPACE", page.getSpace(), user);
        }
        return result;
    }

    public static boolean canUserAccessToPage(User user, AbstractPage page, PermissionManager permissionManager) {
        // The instanceof test runs first, so any other AbstractPage, such as a blog post, returns
        // false without a permission lookup.
        return page instanceof Page && permissionManager.hasPermission(user, Permission.VIEW, page);
    }
}
