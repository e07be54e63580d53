// Stand-in for the host (Confluence): the base of the host's struts actions. It gives actions the
// space permissions, the access mode and translated texts.
package com.atlassian.confluence.core;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.opensymphony.xwork2.ActionSupport;

import host.BundleI18NBean;

public class ConfluenceActionSupport extends ActionSupport {

    protected SpacePermissionManager spacePermissionManager;
    protected AccessModeService accessModeService;
    private I18NBean i18n;

    public void setSpacePermissionManager(SpacePermissionManager spacePermissionManager) {
        this.spacePermissionManager = spacePermissionManager;
    }

    public void setAccessModeService(AccessModeService accessModeService) {
        this.accessModeService = accessModeService;
    }

    public void setI18NBean(I18NBean i18n) {
        this.i18n = i18n;
    }

    /**
     * @return the texts the host gave this action, else those of the action's own class path
     *         bundle {@link BundleI18NBean#DEFAULT_BUNDLE}
     */
    public I18NBean getI18n() {
        if (i18n == null) {
            i18n = new BundleI18NBean(BundleI18NBean.DEFAULT_BUNDLE, getClass().getClassLoader());
        }
        return i18n;
    }

    /**
     * Records a field error: the text (or the message key of one) with its {0}, {1}, ...
     * placeholders filled from args.
     */
    public void addFieldError(String fieldName, String text, Object[] args) {
        addFieldError(fieldName, getI18n().getText(text, args));
    }
}
