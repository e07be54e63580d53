/*
 * Answers authorization questions about the user that AuthenticatedUserThreadLocal binds to the
 * current thread. Each check method throws ForbiddenException, or NotLicensedException for the
 * license, when its matching boolean query fails. Callers use the check form to abort a request
 * and the query form to branch. Page ids and space keys are resolved through Confluence's page and
 * space locators. The permission rules themselves are delegated to StandalonePermissionUtil
 * together with the relevant Confluence manager. The service holds only injected collaborators and
 * keeps no state between calls.
 */
package hu.evbeno.plugin.confluence.contentexporter.service;

import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import hu.evbeno.plugin.confluence.contentexporter.dao.ConfigurationRepository;
import hu.evbeno.plugin.confluence.contentexporter.exception.ForbiddenException;
import hu.evbeno.plugin.confluence.contentexporter.exception.NotLicensedException;
import hu.evbeno.plugin.confluence.contentexporter.exporter.ExportUserInfo;
import hu.evbeno.plugin.confluence.contentexporter.exporter.standalone.StandalonePermissionUtil;
import hu.evbeno.plugin.confluence.contentexporter.model.AddonLicense;
import hu.evbeno.plugin.license.LicenseInfo;
import hu.evbeno.plugin.license.PluginLicenseManager;

import java.util.Objects;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.stereotype.Service;

@Service
public class PermissionServiceImpl implements PermissionService {

    private final PermissionManager permissionManager;
    private final PluginLicenseManager pluginLicenseManager;
    private final SpacePermissionManager spacePermissionManager;
    private final ConfigurationRepository configurationRepository;
    private final PageService pageService;
    private final SpaceService spaceService;

    public PermissionServiceImpl(@ComponentImport PermissionManager permissionManager,
                                 PluginLicenseManager pluginLicenseManager,
                                 @ComponentImport SpacePermissionManager spacePermissionManager,
                                 ConfigurationRepository configurationRepository,
                                 @ComponentImport PageService pageService,
                                 @ComponentImport SpaceService spaceService) {
        this.permissionManager = permissionManager;
        this.pluginLicenseManager = pluginLicenseManager;
        this.spacePermissionManager = spacePermissionManager;
        this.configurationRepository = configurationRepository;
        this.pageService = pageService;
        this.spaceService = spaceService;
    }

    @Override
    public void checkLicense() {
        // Fails both when the license manager returns no info and when the info is marked invalid,
        // as isLicensed shows.
        if (!isLicensed()) {
            throw new NotLicensedException("cex.license.error");
        }
    }

    public boolean isLicensed() {
        LicenseInfo license = pluginLicenseManager.getLicenseInfo();
        return license != null && license.isValid();
    }

    @Override
    public void checkCurrentUserHasConfluenceAdminPermission() {
        checkUserId();
        if (!hasUserConfluenceAdminPermission()) {
            throw new ForbiddenException("cex.common.error.permission");
        }
    }

    /**
     * Unlike the other has-methods, this one throws ForbiddenException instead of returning false
     * when nobody is logged in; either Confluence administrator or system administrator rights are
     * enough.
     */
    public boolean hasUserConfluenceAdminPermission() {
        checkUserId();
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        return permissionManager.isConfluenceAdministrator(currentUser) || permissionManager.isSystemAdministrator(currentUser);
    }

    @Override
    public void checkCurrentUserHasSpaceExportPermission(Long pageId) {
        checkUserId();
        Page page = pageService.getIdPageLocator(pageId).getPage();
        // The page is resolved first, so an id with no page is rejected before the
        // configuration-based rule runs; that rule then loads the page again by id.
        if (page == null || !hasUserPermissionBasedOnConfiguration(pageId)) {
            throw new ForbiddenException("cex.common.error.permission");
        }
    }

    @Override
    public void checkCurrentUserHasSpaceExportOrPageViewPermission(Long pageId) {
        checkUserId();
        // Page view permission is consulted only when the space export check fails, and a missing
        // page fails the export check without throwing.
        if (!(hasUserSpaceExportPermission(pageId) || hasUserPageViewPermission(pageId))) {
            throw new ForbiddenException("cex.common.error.permission");
        }
    }

    public boolean hasUserSpaceExportPermission(Long pageId) {
        Page page = pageService.getIdPageLocator(pageId).getPage();
        // A page id that resolves to no page has no export permission, as in
        // checkCurrentUserHasSpaceExportPermission.
        return page != null && StandalonePermissionUtil.hasUserSpaceExportPermission(AuthenticatedUserThreadLocal.get(), page, spacePermissionManager);
    }

    @Override
    public void checkCurrentUserHasSpaceAdminPermission(String spaceKey) {
        checkUserId();
        if (!hasUserSpaceAdminPermission(spaceKey)) {
            throw new ForbiddenException("cex.common.error.permission");
        }
    }

    /**
     * There is no login check here; callers going through checkCurrentUserHasSpaceAdminPermission
     * have already passed checkUserId.
     */
    public boolean hasUserSpaceAdminPermission(String spaceKey) {
        Space space = spaceService.getKeySpaceLocator(spaceKey).getSpace();
        return StandalonePermissionUtil.hasUserSpaceAdminPermission(AuthenticatedUserThreadLocal.get(), space, spacePermissionManager);
    }

    @Override
    public void checkCurrentUserHasSpaceViewPermission(String spaceKey) {
        checkUserId();
        if (!hasUserSpaceViewPermission(spaceKey)) {
            throw new ForbiddenException("cex.common.error.permission");
        }
    }

    public boolean hasUserSpaceViewPermission(String spaceKey) {
        Space space = spaceService.getKeySpaceLocator(spaceKey).getSpace();
        return StandalonePermissionUtil.hasUserSpaceViewPermission(AuthenticatedUserThreadLocal.get(), space, spacePermissionManager);
    }

    /**
     * The page passed on may be null here, because this method does not guard it;
     * checkCurrentUserHasSpaceExportPermission rejects a missing page before calling it.
     */
    public boolean hasUserPermissionBasedOnConfiguration(Long pageId) {
        Page page = pageService.getIdPageLocator(pageId).getPage();
        return StandalonePermissionUtil.hasUserPermissionBasedOnConfiguration(AuthenticatedUserThreadLocal.get(), page, spacePermissionManager, configurationRepository);
    }

    public boolean hasUserPageViewPermission(Long pageId) {
        Page page = pageService.getIdPageLocator(pageId).getPage();
        return StandalonePermissionUtil.canUserAccessToPage(AuthenticatedUserThreadLocal.get(), page, permissionManager);
    }

    public AddonLicense getAddonLicense() {
        throw new NotImplementedException();
    }

    @Override
    public void validateExportUser(ExportUserInfo exportUserInfo) {
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        // Passes only when both objects exist and the stored userId equals the current user's key
        // in string form; for example, userId "abc" passes only while the current user's key
        // string is "abc".
        if (!(exportUserInfo != null && currentUser != null && Objects.equals(exportUserInfo.userId(), currentUser.getKey().getStringValue()))) {
            throw new ForbiddenException("cex.common.error.permission");
        }
    }

    /**
     * Each check method other than checkLicense calls this first, so an anonymous request fails
     * with ForbiddenException before any page or space lookup.
     */
    public void checkUserId() {
        if (AuthenticatedUserThreadLocal.get() == null) {
            throw new ForbiddenException("cex.common.error.permission");
        }
    }
}
