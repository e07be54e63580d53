/*
 * Web interface condition that decides whether the export menu item is shown for the current page.
 * It is shown only when the current user can access the page and also has space export permission
 * there. Both checks go through StandalonePermissionUtil. Because of && short-circuiting, the
 * export permission check runs only after the access check passes.
 */
package hu.evbeno.plugin.confluence.contentexporter.controllers;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;

import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandalonePermissionUtil;

/**
 * Its three collaborators are passed in through the constructor and only read by shouldDisplay.
 */
public class ExportMenuCondition extends BaseConfluenceCondition
{
    private SpacePermissionManager spacePermissionManager;
    private ConfigurationRepository configurationRepository;
    private PermissionManager permissionManager;

    public ExportMenuCondition(SpacePermissionManager spacePermissionManager, ConfigurationRepository configurationRepository,
                               PermissionManager permissionManager)
    {
        this.spacePermissionManager = spacePermissionManager;
        this.configurationRepository = configurationRepository;
        this.permissionManager = permissionManager;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webCtx)
    {
        return StandalonePermissionUtil.canUserAccessToPage(webCtx.getCurrentUser(),
                webCtx.getPage(),
                permissionManager) && StandalonePermissionUtil.hasSpaceExportPermission(webCtx.getCurrentUser(),
                webCtx.getPage(),
                spacePermissionManager,
                configurationRepository);
    }
}
